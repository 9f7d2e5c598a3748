/*
 * Starts and binds a service whose creation builds a Wi-Fi lock and a partial CPU wake lock, kept
 * in static fields so that the static acquire and release calls can hold and free both locks while
 * downloads run. init both starts and binds the service with BIND_AUTO_CREATE. The connection
 * callbacks keep a static alive flag that checkAlive reads to decide whether to call init again.
 * The locks exist only once onCreate has run, and neither lock counts references, so one release
 * undoes any number of acquires.
 */
package com.zenbedor.mod.local;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.folkking.App;

/**
 * Description 保持后台服务
 * 
 */
public class KeepAliveService extends Service {
   
    private static final String TAG = "KeepAliveService";
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static KeepAliveService instance = null;
    /**
     * Null until onCreate creates it, and stays null if creation threw.
     */
    private static WifiManager.WifiLock wifiLock = null;
    private static PowerManager.WakeLock cpuLock = null;
    
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy.
     */
    private static boolean isServiceAlive = false;
    private static boolean alarmRunning = false;
    /**
     * Set on the first init call so that acquire starts the service through its own path only
     * once; checkAlive can still call init again.
     */
    private static boolean binit = false;
    
    /**
     * startService keeps the service running on its own, while the binding with BIND_AUTO_CREATE
     * lets the connection callbacks report when it comes up or goes away.
     */
    public static void init(Context context) {
        binit = true;
        // start the service
        Intent serviceIntent = new Intent(context, KeepAliveService.class);
        context.startService(serviceIntent);
    
        // bind the service
        context.bindService(new Intent(context, KeepAliveService.class), new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    	isServiceAlive = true;
                    }
                    public void onServiceDisconnected(ComponentName name) {
                    	isServiceAlive = false;
                    }
                }, Context.BIND_AUTO_CREATE);
    }
    
   
    /**
     * On the first call init only asks for the service to start, and onCreate runs later, so until
     * then both locks are null and are skipped. A lock that is already held is left alone.
     */
    public static void acquire(){
    	if(!binit)
    		init(App.getInstance());
    	
    	if (wifiLock != null && !wifiLock.isHeld()) {
            try {
            	wifiLock.acquire();
        		LogMgr.i(TAG, "wifiLock");
            } 
            catch (Throwable th) {
            	LogMgr.e(TAG, th);
            }
        }
    	if(cpuLock != null && !cpuLock.isHeld()){
    		try {
	    		cpuLock.acquire();
	    		LogMgr.i(TAG, "cpuLock");
			} catch (Throwable th) {
				th.printStackTrace();
				LogMgr.e(TAG, th);
			}
    	}
    }

    /**
     * Each lock is released only while held, and because reference counting is off a single
     * release frees it fully.
     */
    public static void release() {
    	 if (wifiLock != null && wifiLock.isHeld()) {
             try {
            	 wifiLock.release();
         		 LogMgr.i(TAG, "wifiLock release");
             }
             catch (Throwable th) {
            	 LogMgr.e(TAG, th);
             }
         }
    	 
    	 if(cpuLock != null && cpuLock.isHeld()){
    		 try {
         		cpuLock.release();
     			LogMgr.i(TAG, "cpuLock release");
 			} catch (Throwable th) {
 		    	LogMgr.e(TAG, th);
 			}
     	}
    }
    
	/**
	 * Called from onCreate and creates the lock only once per process, using the class name as its
	 * tag.
	 */
	private void createWifiLock() {
		if (wifiLock == null) {
			try {
				WifiManager manager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
			    wifiLock = manager.createWifiLock(this.getClass().getName());
			    // Without reference counting, repeated acquire calls need only one release.
			    wifiLock.setReferenceCounted(false);
			}
			catch (Throwable th) {
				LogMgr.e(TAG, th);
			}
		}
	}
	
	/**
	 * A partial wake lock keeps the CPU running while the screen may be off.
	 */
	private void createWakeLock(){
		if(cpuLock == null){
			try {
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				cpuLock.setReferenceCounted(false);
			} catch (Throwable th) {
				LogMgr.e(TAG, th);
			}
		}
	}
    
    @Override
    public final void onCreate() {
        super.onCreate();   
        // The locks are created before instance is set, so the static acquire finds them as soon
        // as the service exists.
        createWifiLock();
        createWakeLock();
        instance = this;
    }
    
    @Override
    public final void onDestroy() {
    	// Clearing the flag here makes a later checkAlive start and bind the service again.
    	isServiceAlive = false;
    	instance = null;
    	super.onDestroy();
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding yields a plain binder; the connection exists only to create the service and track
        // its lifetime.
        return new Binder();
    }
    
    /**
     * Description Starts and binds the service again if it is not
     * known to be running.
     * 
     */
    protected static void checkAlive() {
        if(!isServiceAlive)
        	init(App.getInstance().getApplicationContext());
    }
}
