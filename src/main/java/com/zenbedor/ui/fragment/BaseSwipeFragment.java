package com.zenbedor.ui.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A page that closes by back or, when FragmentControl shows it over the main screen, by a swipe
 * to the right. Such a page takes the touches that fall on it, so none reach the screen below.
 */
public class BaseSwipeFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!bInFragmentControl) {
            return;
        }
        final GestureDetector swipe = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be taken, or the detector never gets the rest of the gesture
                // and onFling never comes.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly rightward fling closes the page: horizontal travel must exceed
                // twice the vertical. For example, 100 px right with 40 px up passes. e1 may be
                // null.
                if (e1 != null && e2.getX() - e1.getX() > 2 * Math.abs(e2.getY() - e1.getY()) && velocityX > 0) {
                    close();
                    return true;
                }
                return false;
            }
        });
        // Being clickable, the view consumes touches, so they do not pass to the screen below.
        view.setClickable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipe.onTouchEvent(event);
            }
        });
    }
}
