/*
 * UI helpers that show or hide the soft keyboard through the input method service of a view's
 * context.
 */
package com.zenbedor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = imm(view);
        // The service lookup may return null; with no service there is nothing to hide.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of whatever has the focus in the activity. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused the decor view still gives a window token, so the keyboard of the
        // activity's window can be hidden.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(View view) {
        // The view takes focus first, because showSoftInput opens the keyboard for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = imm(view);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
