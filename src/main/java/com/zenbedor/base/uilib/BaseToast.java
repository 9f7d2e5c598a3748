package com.zenbedor.base.uilib;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.folkking.App;

/**
 * The app's short notices. They may be asked for from any thread and are shown on the UI thread.
 */
public class BaseToast {

    public static void show(final String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the UI thread the call reposts itself and passes this check again when it runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    show(text);
                }
            });
            return;
        }
        // The application context lets a notice show without an activity.
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(App.getInstance().getString(resId));
    }
}
