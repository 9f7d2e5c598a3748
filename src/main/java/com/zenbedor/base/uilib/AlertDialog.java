/*
 * Builds the app's alert dialog on top of the platform AlertDialog. A Builder collects the title,
 * message, content view and up to three buttons, and create applies only the parts that were set.
 * Buttons are kept by slot (0 positive, 1 negative, 2 neutral) and matched to the platform button
 * constants through WHICH.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog: a title, a message or a view of the caller's, and up to three
 * buttons. A button calls its listener, if any, and closes the dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Reachable only from the Builder and from subclasses.
     */
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private View mView;
        /**
         * Index i of mButtonTexts, mListeners and WHICH describes the same button. A null text
         * means the button is absent.
         */
        private final String[] mButtonTexts = new String[3];
        private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];
        private static final int[] WHICH = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        /**
         * Setting a slot again replaces its text and listener. A null text removes the button from
         * later dialogs.
         */
        private Builder button(int i, String text, DialogInterface.OnClickListener listener) {
            mButtonTexts[i] = text;
            mListeners[i] = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            // Each call to create makes a new dialog from the current settings, so one Builder can
            // produce several dialogs.
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(WHICH[i], mButtonTexts[i], mListeners[i]);
                }
            }
            return dialog;
        }

        /**
         * Creates and shows in one step. The dialog is returned so the caller can dismiss it
         * later.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
