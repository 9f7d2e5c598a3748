/*
 * A countdown that forwards each tick and the finish to a SkipListener and, when a skip label is
 * attached, shows the whole seconds left on it.
 */
package com.nortavan.sdk.ads;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SkipCountDownTimer extends CountDownTimer {

    /**
     * Never set by the constructor; stays null, so no label updates, unless code in this package
     * assigns it.
     */
    TextView skipText;
    SkipListener callback;

    public static interface SkipListener{
        public void onTick2(long millisUntilFinished);
        public void onFinish2();
    }

    public SkipCountDownTimer(SkipListener callback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        callback.onFinish2();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onTick2(millisUntilFinished);
        if (skipText != null){
            // Integer division truncates, so 4500 ms left shows "跳过(4)".
            skipText.setText("跳过(" + millisUntilFinished / 1000 + ")");
        }
    }

}
