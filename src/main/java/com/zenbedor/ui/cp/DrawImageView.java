/*
 * Gives an ImageView that shows images through a Fresco DraweeHolder rather than managing its own
 * drawable. The holder is created in the constructor and is told of every attach and detach,
 * temporary ones included, so it can start and release loads; it also gets the first look at
 * touches. setImageUri sends a request straight to the pipeline and, for the same request, puts a
 * controller on the holder; the view then displays the holder's top-level drawable. mDataSource
 * tracks the latest direct fetch so the next call can close it.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.folkking.App;

public class DrawImageView extends ImageView {
    /**
     * Holds the hierarchy and controller; it is non-null once a constructor has run, which every
     * override below relies on.
     */
    private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    /**
     * The last non-empty uri given to setImageUri.
     */
    public String url;
    /**
     * The fetch from the latest setImageUri call; it is closed when replaced or when the listener
     * finishes.
     */
    private DataSource<CloseableReference<CloseableImage>> mDataSource;

    public DrawImageView(Context context) {
        this(context, null);
    }

    public DrawImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawImageView(Context context, AttributeSet attrs, int defSyyle) {
        super(context, attrs, defSyyle);
        selfInit();
    }

    private void selfInit() {
        // The null check builds the hierarchy only once, even if selfInit runs again.
        if (null == mDraweeHolder) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .build();
            mDraweeHolder = DraweeHolder.create(hierarchy, getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and attach must reach the holder in pairs so it can release and restart its image
        // load.
        mDraweeHolder.onDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        super.verifyDrawable(who);
        // Returns true only for the holder's top-level drawable, so the view redraws when that
        // drawable invalidates itself; super's result does not change the answer.
        return (who == mDraweeHolder.getHierarchy().getTopLevelDrawable());
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is handled the same way as a full detach, and the finish handler
        // below reattaches.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The holder handles the touch first, for example a tap-to-retry; the ImageView sees it
        // only if the holder does not consume it.
        return mDraweeHolder.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    public void setImageUri(String uri, ResizeOptions resizeOptions) {
        // A null or empty uri returns without touching url or the current image.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        url = uri;
        // Clears whatever is shown before the new load starts.
        setImageBitmap(null);
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                        .setResizeOptions(resizeOptions)
                        .setAutoRotateEnabled(true)
                        .build();
        ImagePipeline imagePipeline = null;
        try {
            imagePipeline = Fresco.getImagePipeline();
        } catch (NullPointerException e) {
            // Fresco not initialized yet: initialize it and skip this load
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(getContext()));
        }

        // imagePipeline is null only when the getter threw, so this call loads nothing; a later
        // call will find the pipeline ready.
        if( null == imagePipeline)
            return;

        if (mDataSource != null) {
            // Closing the earlier fetch releases it before mDataSource is replaced.
            mDataSource.close();
        }
        final DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, App.getInstance());
        mDataSource = dataSource;

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mDraweeHolder.getController())
                .setImageRequest(imageRequest)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // Releases the direct fetch when the controller's load fails.
                        dataSource.close();
                    }

                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id,imageInfo,animatable);
                        Bitmap bitmap = null;
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            // getResult hands back a reference of its own, so the finally block
                            // closes it along with the data source; closeSafely tolerates null.
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                // Only static bitmaps are unwrapped; an animated image leaves
                                // bitmap null.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                }
                            }
                        } finally {
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                 })
                .build();
        // The holder starts the controller's load once the view is attached.
        mDraweeHolder.setController(controller);
        // the view shows the holder's drawable, which shows the picture once it is in
        setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }
}
