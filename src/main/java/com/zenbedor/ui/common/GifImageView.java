/*
 * Shows either an animated GIF, decoded into an android.graphics.Movie, or an ordinary bitmap
 * through the ImageView base class. A movie comes from a layout attribute, a raw resource, a byte
 * array or a file path. onMeasure scales it to the available width, and onLayout centers it. While
 * it is not paused, onDraw advances the frame time, draws the frame and schedules the next frame.
 * The visibility callbacks keep mVisible current, and while it is false no further frames are
 * scheduled.
 */
package com.zenbedor.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbedor.base.image.Utils;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.folkking.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifImageView extends ImageView {

    /**
     * Fallback cycle length in milliseconds, used when Movie.duration() reports 0, so that the
     * modulo in updateAnimationTime never divides by zero.
     */
    private static final int DEFAULT_MOVIE_DURATION = 100;

    private int mMovieResourceId;

    private Movie mMovie;

    /**
     * Uptime in milliseconds that frame time is measured from. A value of 0 means it is not set
     * yet, so the next animated draw sets it to the current time.
     */
    private long mMovieStart;

    /**
     * Position within the movie in milliseconds that is passed to Movie.setTime. It keeps its
     * value while paused, so the same frame is redrawn.
     */
    private int mCurrentAnimationTime = 0;

    /**
     * mLeft and mTop are view-pixel offsets that center the scaled movie; onLayout computes them
     * from the measured movie size.
     */
    private float mLeft;

    private float mTop;

    /**
     * Ratio of view width to movie width, set in onMeasure and applied to the canvas in
     * drawMovieFrame.
     */
    private float mScale;

    private int mMeasuredMovieWidth;

    private int mMeasuredMovieHeight;

    /**
     * While false, invalidateView posts no redraw, so the self-sustaining draw loop in onDraw
     * stops until a visibility callback sets it true again.
     */
    private boolean mVisible = true;

    /**
     * When true, onDraw draws the frame at mCurrentAnimationTime without advancing it.
     */
    private volatile boolean mPaused = false;
    /**
     * Last bitmap given to setImageBitmap, kept so that getImage can return it and recyleBitmap
     * can recycle it.
     */
    private Bitmap imagebitmap;

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    public GifImageView(Context context) {
        this(context,null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the first attribute of the GifImageView styleable as a raw resource id, with -1 when
     * absent, and the second as the initial paused state.
     */
    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        // A software layer makes Movie frames draw through a software canvas whenever
        // Utils.hasHoneycomb() is true.
        if (Utils.hasHoneycomb()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GifImageView, defStyle, R.style.Widget_GifView);
        mMovieResourceId = array.getResourceId(
                0, -1);
        mPaused = array.getBoolean(1, false);
        array.recycle();

        // A resource id of -1 means no movie was declared, so the view behaves as a plain
        // ImageView until a movie is set.
        if (mMovieResourceId != -1) {
        	mMovie= Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
        }
    }

    public void setMovieResource(int movieResId) {
        mMovieResourceId = movieResId;
        mMovie= Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
        // requestLayout is needed because onMeasure sizes the view from the new movie's
        // dimensions.
        requestLayout();
    }

   
	public void setMovie(Movie movie) {
        mMovie = movie;
        requestLayout();
    }
	
    public void setMovieByte(byte[] bytes) {
        // Frame time restarts at 0, so a newly loaded GIF does not begin from the previous movie's
        // position.
        mCurrentAnimationTime=0;
        mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
        requestLayout();
    }
    public void setMoviePath( String gifPath) {
    	if(gifPath==null)return;
    	byte[] bytes=getBytesFromFile(new File(gifPath));
    	if(bytes==null)return;
    	setMovieByte(bytes);
        requestLayout();
    }
    /**
     * Picks a mode by file extension: "gif" in any case goes to setMoviePath, and anything else is
     * loaded as a bitmap. A null extension or a null bitmap leaves the view unchanged.
     */
    public void setImagePath(String picpath){
    	String extension= KwFileUtils.getFileExtension(picpath);
    	if(extension!=null){
    		if(extension.equalsIgnoreCase("gif")){
    			setMoviePath(picpath);
    		}else{
    			Bitmap bm=ImageManager.getBitmap(picpath, false);
    			if(bm!=null){
    				// Clearing mMovie makes onMeasure and onDraw fall back to ImageView behavior,
    				// so the bitmap is shown instead of the old GIF.
    				mMovie = null;
    				setImageBitmap(bm);
    				requestLayout();
    			}
    		}
    	}
    }
    public Bitmap getImage(){
    	return imagebitmap;
    }
    public void recyleBitmap(){
    	if(imagebitmap!=null){
			imagebitmap.recycle();
			setImageBitmap(null);
		}
    }
    @Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		imagebitmap=bm;
	}
	public boolean isGif(){
    	return mMovie!=null;
    }
	/**
	 * Reads the whole file in 1000-byte chunks into memory. It returns null for a null file or on
	 * any IOException.
	 */
	public byte[] getBytesFromFile(File f){
	        if (f == null){
	            return null;
	        }
	        try{
	            FileInputStream stream = new FileInputStream(f);
	            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
	            byte[] b = new byte[1000];
	            int n;
	            while ((n = stream.read(b)) != -1)
	                out.write(b, 0, n);
	            stream.close();
	            out.close();
	            return out.toByteArray();
	        }catch (IOException e){
	        	
	        }
	        return null;
	}
	
    public Movie getMovie() {
        return mMovie;
    }

    public void setMovieTime(int time) {
        mCurrentAnimationTime = time;
        invalidate();
    }
     
    /**
     * Sets the views to be paused
     * @param paused true if the gif should be paused, false if not
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;
        if (!paused) {
            // Moves the start time back by the paused position, so playback resumes at the frame
            // where it stopped. For example, paused at 300 ms and resumed at uptime 5000, the
            // start becomes 4700.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }
    
    /**
     * @return true if the animation is paused 
     */
    public boolean isPaused() {
        return this.mPaused;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The movie fills the width from the spec, and the height follows the aspect ratio. For
    	// example, a 200x100 movie with a 400-pixel width gives mScale 2 and a measured size of
    	// 400x200.
    	if (mMovie != null) {
            final int movieWidth = mMovie.width();
            final int movieHeight = mMovie.height();

            final int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

            final float scaleW = (float) movieWidth / (float) maximumWidth;
            mScale = 1f / scaleW;
            mMeasuredMovieWidth = maximumWidth;
            mMeasuredMovieHeight = (int) (movieHeight * mScale);

            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centers the movie when the final size differs from the measured one. For example, a
        // width of 500 against 400 gives mLeft 50.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            // Animated path: advance the time, draw, then request the next frame, which re-enters
            // onDraw and keeps the loop going.
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }

    }

    @SuppressLint("NewApi")
	private void invalidateView() {
        if (mVisible) {
            if (Utils.hasJellyBean()) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        // The first animated draw anchors the timeline at the current time.
        if (mMovieStart == 0) { 
        	mMovieStart = now;
        }

        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }

        // Wraps elapsed time into one cycle. For example, 2500 ms elapsed with a 1000 ms duration
        // gives frame time 500.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);

        // Saving the matrix and restoring it afterwards keeps the scale from affecting anything
        // drawn later on this canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
       
        canvas.scale(mScale, mScale);
        // The offsets are divided by mScale because the canvas is already scaled. For example,
        // mLeft 50 at scale 2 becomes 25, which lands at 50 view pixels.
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }
    
    @SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Any of these visibility callbacks can restart the draw loop through invalidateView once
		// the view becomes visible again.
		mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
	}


	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
        invalidateView();
	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
        invalidateView();
	}   
}
