package com.zenbedor.base.uilib;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's progress dialog: a plain ProgressDialog (STYLE_HORIZONTAL and the rest come with it). */
public class BaseProgressDialog extends ProgressDialog {

    /**
     * Adds nothing to ProgressDialog; the context passes straight through.
     */
    public BaseProgressDialog(Context context) {
        super(context);
    }
}
