package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable view of the picture preview dialog: a PhotoView. */
public class MyPhotoView extends PhotoView {

    /**
     * Adds nothing to PhotoView; both constructors pass straight through.
     */
    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
