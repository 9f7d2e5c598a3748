/*
 * Listens for the sdk.INIT_DEBUG broadcast and, when the core reports ready, makes sure debug
 * support is initialised and registers DebugReceiver. A status line is returned as the broadcast
 * result. register installs one shared receiver, and onReceive does the work for each broadcast.
 */
package com.nortavan.sdk.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nortavan.sdk.ads.AdIdentity;
import com.nortavan.s.sdk.client.AdClientContext;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.view.strategy.SIndexNative;
import com.nortavan.s.sdk.view.strategy.StrategyHelper;

public class DebugOpener extends BroadcastReceiver {
    static DebugOpener receiver;
    public static void register(Context context) {
        try{
            // The static field turns repeat calls into no-ops, so at most one receiver is
            // registered.
            if(receiver == null) {
                receiver = new DebugOpener();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("sdk.INIT_DEBUG");
                context.registerReceiver(receiver, intentFilter, AdIdentity.getBroadcastPermission(), AdIdentity.getHandler());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = null;
        if(intent != null){
            if("sdk.INIT_DEBUG".equals(intent.getAction())){
                boolean result = false;
                boolean isCore = AdClientContext.isCoreRealy();
                if(isCore){
                    // A nonzero sDebugPtr counts as already initialised, so initd runs only when
                    // it is zero.
                    result = SIndexNative.sDebugPtr != 0;
                    if(!result){
                        result = AdClientContext.getSdkCore().initd(context);
                    }
                    // These run whenever the core is ready, even if initd returned false.
                    StrategyHelper.onDebugInit();
                    DebugReceiver.register(context);
                }
                msg = "isCoreRealy = "+isCore+", initDebugResult = "+result+", debugPtr = "+ SIndexNative.sDebugPtr;
                Logger.d("DebugOpener", msg);
            }else{
                msg = "what happend!!";
            }
            // The result only reaches a sender that used an ordered broadcast. An unexpected
            // action gets a fixed message.
            setResultData(msg);
        }
    }
}
