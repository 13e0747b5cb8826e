/*
 * Plays an animated GIF from a raw resource with android.graphics.Movie, scaled to fit and centred
 * in the view. The constructor decodes the resource named by the gif attribute. onMeasure computes
 * the scale and scaled size, onLayout turns them into centring offsets, and onDraw picks the frame
 * from elapsed uptime and asks for another frame. The visible flag, updated by layout, visibility
 * and screen-state callbacks, stops that redraw loop while the view cannot be seen.
 */
package com.garnolia.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.garnolia.ad.R;
import com.s10.launcher.util.IoUtils;

import java.io.InputStream;

public class GifView extends View {

    private int movieResId = 0;
    private Movie movie = null;
    private long movieStartTime = 0;
    private int movieTime = 0;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float scale = 0f;
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    private boolean visible = true;
    private boolean singleFrame = false;
    private boolean animationEnabled = true;

    public GifView(Context context) {
        this(context, null, 0);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Movie drawing is not supported on hardware-accelerated canvases, so the view renders in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        // -1 when the attribute is absent, leaving movie null; the view then measures to its
        // suggested minimum and draws nothing.
        movieResId = array.getResourceId(R.styleable.GifView_gif, -1);
        singleFrame = array.getBoolean(R.styleable.GifView_singleFrame, false);
        array.recycle();

        if(movieResId != -1) {
            InputStream stream = getResources().openRawResource(movieResId);
            // decodeStream can return null for data it cannot read, and onDraw then draws nothing.
            movie = Movie.decodeStream(stream);
            IoUtils.closeQuietly(stream);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if(visible) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // postInvalidateOnAnimation waits for the next display frame and exists only from
                // API 16.
                postInvalidateOnAnimation();
            }else {
                invalidate();
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // The canvas is already scaled, so offsets are divided by scale: 50 px at scale 2 becomes
        // 25 units, which draws back at 50 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(movie != null) {
            if(!singleFrame) {
                long now = SystemClock.uptimeMillis();
                if(movieStartTime == 0) {
                    movieStartTime = now;
                }
                long duration = movie.duration();
                // A zero duration, such as a single-image file, would make the modulo below divide
                // by zero, so one second is used.
                if(duration == 0) {
                    duration = 1000;
                }
                // Example: 2,500 ms since the first draw with a 1,000 ms duration gives frame time
                // 500.
                movieTime = (int) ((now - movieStartTime) % duration);
                drawFrame(canvas);
                scheduleRedraw();
            }else {
                // movieTime stays 0 here, so only the first frame is drawn and no redraw is asked
                // for.
                drawFrame(canvas);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Relies on scaledWidth from onMeasure: width 300 and scaledWidth 200 give an offset of
        // 50.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        if(movie != null) {
            width = movie.width();
            height = movie.height();
            float scaleW = 1.0F;
            float scaleH = 1.0F;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                // Movie size over available size; example, a 200x100 movie in 400x400 gives scaleW
                // 0.5 and scaleH 0.25.
                scaleW = width*1.0f / w;
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int h = MeasureSpec.getSize(heightMeasureSpec);
                scaleH = height*1.0f / h;
            }
            // The larger ratio decides, so the movie fits both sides and can grow: in the example
            // scale is 2 and the size 400x200.
            scale = 1.0F / Math.max(scaleW, scaleH);
            scaledWidth = (int) (width * scale);
            scaledHeight = (int) (height * scale);
            width = scaledWidth;
            height = scaledHeight;
        }else {
            width = getSuggestedMinimumWidth();
            height = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off stops the redraw loop; screen on restarts it through scheduleRedraw.
        visible = (screenState == SCREEN_STATE_ON);
        scheduleRedraw();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = (visibility == VISIBLE);
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
