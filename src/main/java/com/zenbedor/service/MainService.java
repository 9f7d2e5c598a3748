/*
 * Keeps one process-wide connection to this service, which is both started and bound, and holds
 * its state in the static status field. connect() and disconnect() must run on the main thread and
 * act only from the states they check. The first bind that completes from BINDING runs init(),
 * which creates the download thread handler once and runs DownloadMgr.init on it. When the service
 * is destroyed, it either resets and deletes a directory if the app is exiting, or calls connect()
 * to come back.
 */
package com.zenbedor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.folkking.App;

public class MainService extends Service {

	private PowerManager.WakeLock mWakelock;

	/**
	 * Static so it outlives service instances; init() creates it once and hands it to DownloadMgr.
	 */
	private static ThreadMessageHandler downloadThreadHandler;

	private static enum ConnectStatus {
		NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING,
	}

	private static class KwServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			LogMgr.i(TAG, "ServiceConnected");
			// A REBINDING connection skips init, so the download setup runs only after the first
			// bind.
			if (status == ConnectStatus.BINDING) {
				init();
			}
			status = ConnectStatus.CONNECTED;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			status = ConnectStatus.DISCONNECTED;
		}
	}

	private static final String TAG = "MainService";

	private static KwServiceConnection connection = new KwServiceConnection();

	private static ConnectStatus status = ConnectStatus.NO_CONNECT;

	public static void connect() {
		KwDebug.mustMainThread();
		// Calls made while binding or already connected return here, so repeated connect() calls
		// do nothing.
		if (status != ConnectStatus.NO_CONNECT
				&& status != ConnectStatus.DISCONNECTED) {
			return;
		}
		Context context = App.getInstance().getApplicationContext();
		Intent intent = new Intent(context, MainService.class);
		context.startService(intent);
		boolean res = context.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		// On a failed bind, status is left as it was, so the next connect() tries again.
		if (res) {
			if (status == ConnectStatus.NO_CONNECT) {
				status = ConnectStatus.BINDING;
			} else {
				status = ConnectStatus.REBINDING;
			}
		}
	}

	public static void disconnect() {
		KwDebug.mustMainThread();
		if (status != ConnectStatus.CONNECTED) {
			return;
		}
		// Both the unbind and the stop are needed, since connect() both started and bound the
		// service.
		status = ConnectStatus.DISCONNECTED;
		Context context = App.getInstance().getApplicationContext();
		App.getInstance().getApplicationContext().unbindService(connection);
		Intent intent = new Intent(context, MainService.class);
		App.getInstance().getApplicationContext().stopService(intent);
	}

	public static boolean isConnected() {
		return status == ConnectStatus.CONNECTED;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return new Binder();
	}

	private static void init() {
		if (downloadThreadHandler == null) {
			downloadThreadHandler = new ThreadMessageHandler();
			MessageManager.getInstance().syncRunTargetHandler(
					downloadThreadHandler.getHandler(),
					new MessageManager.Runner() {
						@Override
						public void call() {
							DownloadMgr.init(downloadThreadHandler);
						}
					});
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		LogMgr.d("DENSITY", "onCreate--");
	}

	@Override
	public final void onDestroy() {
		stopForeground(true);
		// Any other destroy sets DISCONNECTED so connect() passes its guard and restarts the
		// service.
		if (App.isExiting()) {
			status = ConnectStatus.NO_CONNECT;
			KwFileUtils.deleteFile(KwDirs.getDir(6));
		} else {
			status = ConnectStatus.DISCONNECTED;
			connect();
		}
	}

	@Override
	public final void onLowMemory() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {
					@Override
					public void call() {
						ob.IAppObserver_OnLowMemory();
					}
				});
		super.onLowMemory();
		System.gc();
	}
}
