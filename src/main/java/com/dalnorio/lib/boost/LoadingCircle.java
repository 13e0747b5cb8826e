/*
 * Draws a ring whose arc length is sweepAngle in degrees, with a filled track circle behind it and
 * the matching percentage as centred text. setProgress sets the angle and redraws. startAnimation
 * runs a 500 ms linear animator from the current angle down to zero, and callers attach their own
 * listeners to that animator through addAnimatorListener. Stroke and text sizes are fixed in the
 * constructor, while the centre, radius and arc bounds are recomputed in onSizeChanged.
 */
package com.dalnorio.lib.boost;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.s10launcher.galaxy.launcher.R;
import com.s10.customwidget.ShortcutStyleWidgetView;

public class LoadingCircle extends View {
    private float sweepAngle = 0;
    private float animStartAngle = 0;
    private float strokeWidth = 10;
    private Paint paint;
    private float textWidth = 0;
    private float textSize = 20;
    private float strokeBaseWidth = 3;
    private float radius = 0;
    private int trackColor = 0x99ffffff;
    private float centerX;
    private float centerY;
    private RectF arcRect;
    PaintFlagsDrawFilter drawFilter;
    ValueAnimator animator;
    private Context context;

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is one and a half times the clear_strokeWidth dimension.
        strokeWidth = getResources().getDimension(R.dimen.clear_strokeWidth) / 2.0f * 3;
        strokeBaseWidth = 0;
        textSize = ShortcutStyleWidgetView.getLabelTextSize();
        paint.setTextSize(textSize);
        // The paint keeps the full label size; the halved value serves only as the baseline offset
        // that centres the text vertically.
        textSize = textSize / 2.0f;
        // The initial range is replaced in startAnimation before every run.
        animator = ValueAnimator.ofFloat(0, 270);
        animator.addUpdateListener(new CircleUpdateListener(this));
        animator.setInterpolator(new LinearInterpolator());
    }

    public final void setProgress(float progress) {
        sweepAngle = progress;
        invalidate();
    }

    public final void addAnimatorListener(Animator.AnimatorListener l) {
    	animator.addListener(l);
    }

    public final void startAnimation() {
        animStartAngle = sweepAngle;
        // Cancelling first lets a new run restart from the current angle instead of overlapping a
        // run still in progress.
        animator.cancel();
        animator.setFloatValues(animStartAngle, 0);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Colour bands by angle: 280 degrees and up (77% by the text formula), 180 up to 280 (50%
        // to 77%), and below 180.
        if (sweepAngle >= 280) {
            paint.setColor(0xffff7366);
        } else if (sweepAngle >= 180) {
            paint.setColor(0xffffa800);
        } else {
            paint.setColor(0xff31bf00);
        }
        // Starting at -90 puts the arc's origin at the top of the ring, and the arc sweeps
        // clockwise.
        canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
        paint.setStrokeWidth(0);

        // Integer math on the truncated angle: 270 degrees gives 2700 / 36 = 75%, and 100 degrees
        // gives 27%.
        String s = (int) sweepAngle * 10 / 36 + "%";
        textWidth = paint.measureText(s) / 2.0f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);

        canvas.drawText(s, centerX - textWidth, centerY + textSize
                - context.getResources().getDimensionPixelOffset(R.dimen.widget_row_divider) / 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius uses integer halves and subtracts only the left padding.
        radius = Math.min(w / 2, h / 2) - getPaddingLeft();
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Insetting the arc bounds by half the stroke keeps the whole stroke inside the padded
        // view; strokeBaseWidth is zero after construction, so its terms add nothing.
        arcRect = new RectF(getPaddingLeft() + strokeBaseWidth / 2.0f + strokeWidth / 2.0f,
                getPaddingTop() + strokeBaseWidth / 2.0f + strokeWidth / 2.0f, w - getPaddingRight()
                        - strokeBaseWidth / 2.0f - strokeWidth / 2.0f, h - getPaddingBottom()
                        - strokeBaseWidth / 2.0f - strokeWidth / 2.0f);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
