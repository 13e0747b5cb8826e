/*
 * Draws a resizable crop rectangle over the bitmap's area in the view and changes it from touch
 * input. The rectangle's coordinates live in the Edge enum constants, which are shared by every
 * instance of this view; setWindow is the only place here that writes them. A touch-down picks a
 * handle bitmask with findHandle and copies the window into startWindow. Each move rebuilds the
 * window in moveHandle from that copy plus the total drag, and up or cancel clears the handle.
 * onDraw reads the Edge values to dim the outside and to draw the guidelines and the border.
 */
package com.s10.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.s10.cropper.cropwindow.edge.Edge;

/**
 * The crop window over the image: the area outside it dimmed, its border and its thirds
 * guidelines. Dragging an edge or a corner resizes it, dragging inside moves it, always within the
 * bitmap rect and, when the aspect ratio is fixed, keeping it.
 */
public class CropOverlayView extends View {
    /**
     * Handle bits: left or right may combine with top or bottom into a corner, e.g. LEFT|TOP = 3,
     * while HANDLE_CENTER is only ever used alone.
     */
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_TOP = 2;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_BOTTOM = 8;
    private static final int HANDLE_CENTER = 16;

    /** Guidelines 0: never shown, 1: shown while the window is touched, 2: always shown. */
    private int guidelines = 1;
    /**
     * When true, resets and resizes keep width / height equal to aspectRatioX / aspectRatioY.
     */
    private boolean fixAspectRatio;
    /**
     * Ratio terms; only their quotient is used.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean overlayShown = true;

    /**
     * The bitmap's place in view coordinates, which bounds every move and resize; it stays empty,
     * and nothing is drawn, until setBitmapRect gives a non-empty rect.
     */
    private final Rect bitmapRect = new Rect();
    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Paint surroundingPaint = new Paint();
    /**
     * Smallest side a resize allows, 40 dp in pixels, capped at the bitmap's side in moveHandle.
     */
    private final float minLength;
    /**
     * How close in pixels (24 dp) a touch must be to an edge to grab it; it also sets how far
     * outside the window a touch still counts.
     */
    private final float touchRadius;

    /**
     * Bitmask of the handle being dragged, 0 when no drag is in progress; onDraw also reads it to
     * show the guidelines in mode 1.
     */
    private int pressedHandle;
    private float downX;
    private float downY;
    /**
     * Window as left, top, right, bottom at touch-down; each move applies the total drag from the
     * down point to this copy instead of adding increments to the current window.
     */
    private final float[] startWindow = new float[4];

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by the density, e.g. at density 3 minLength is 120 px
        // and touchRadius 72 px.
        float density = context.getResources().getDisplayMetrics().density;
        minLength = 40 * density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.parseColor("#AAFFFFFF"));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(1);
        guidelinePaint.setColor(Color.parseColor("#AAFFFFFF"));
        surroundingPaint.setColor(Color.parseColor("#B0000000"));
    }

    /**
     * Sets the guideline mode and the ratio without resetting the window, so call it before
     * setBitmapRect if the first reset should use them.
     */
    public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /**
     * The bitmap's place in the view; a new place resets the crop window.
     */
    public void setBitmapRect(Rect rect) {
        // An equal rect leaves the window untouched, so repeated layouts with the same rect keep
        // the user's crop.
        if (!bitmapRect.equals(rect)) {
            bitmapRect.set(rect);
            resetCropWindow();
        }
    }

    /**
     * The window becomes the bitmap rect, or the largest centred window of the ratio when it is
     * fixed.
     */
    public void resetCropWindow() {
        float left = bitmapRect.left;
        float top = bitmapRect.top;
        float right = bitmapRect.right;
        float bottom = bitmapRect.bottom;
        // With an empty rect the ratio branch is skipped and the window simply takes the rect's
        // coordinates.
        if (fixAspectRatio && !bitmapRect.isEmpty()) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            // Width is the smaller of the full width and the width that the full height allows,
            // e.g. a 400x300 rect at 16:9 gives min(400, 533.3) = 400, height 225, centred
            // vertically.
            float width = Math.min(bitmapRect.width(), bitmapRect.height() * ratio);
            float height = width / ratio;
            left = bitmapRect.exactCenterX() - width / 2;
            top = bitmapRect.exactCenterY() - height / 2;
            right = left + width;
            bottom = top + height;
        }
        setWindow(left, top, right, bottom);
    }

    /**
     * A new ratio term resets the window only when the ratio is fixed; otherwise it waits for the
     * next reset.
     */
    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        if (fixAspectRatio) {
            resetCropWindow();
        }
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        if (fixAspectRatio) {
            resetCropWindow();
        }
    }

    public void showOverlay() {
        overlayShown = true;
        invalidate();
    }

    public void hideOverlay() {
        overlayShown = false;
        invalidate();
    }

    /**
     * Writes all four Edge values and schedules a redraw; callers pass right and bottom already
     * derived from left, top and the size.
     */
    private void setWindow(float left, float top, float right, float bottom) {
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!overlayShown || bitmapRect.isEmpty()) {
            return;
        }
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Four rectangles dim the bitmap outside the window: full-width bands above and below it,
        // then side strips only between top and bottom, so no area is dimmed twice.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, top, surroundingPaint);
        canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, bitmapRect.bottom, surroundingPaint);
        canvas.drawRect(bitmapRect.left, top, left, bottom, surroundingPaint);
        canvas.drawRect(right, top, bitmapRect.right, bottom, surroundingPaint);
        // Mode 2 always shows the thirds, mode 1 only while a handle is held.
        if (guidelines == 2 || (guidelines == 1 && pressedHandle != 0)) {
            // E.g. a window 300 wide gets vertical lines at left + 100 and left + 200.
            float thirdWidth = Edge.getWidth() / 3;
            float thirdHeight = Edge.getHeight() / 3;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(left + thirdWidth * i, top, left + thirdWidth * i, bottom, guidelinePaint);
                canvas.drawLine(left, top + thirdHeight * i, right, top + thirdHeight * i, guidelinePaint);
            }
        }
        // The border is drawn last so it lies above the dimming and the guidelines.
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle(event.getX(), event.getY());
                // Returning false on a down that hits no handle leaves the gesture unconsumed, so
                // its later events do not reach this view.
                if (pressedHandle == 0) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                startWindow[0] = Edge.LEFT.getCoordinate();
                startWindow[1] = Edge.TOP.getCoordinate();
                startWindow[2] = Edge.RIGHT.getCoordinate();
                startWindow[3] = Edge.BOTTOM.getCoordinate();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle != 0) {
                    // Offsets are measured from the down point, not from the previous move.
                    moveHandle(event.getX() - downX, event.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle ends the drag and, in mode 1, hides the guidelines on the
                // redraw.
                pressedHandle = 0;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /**
     * The edges near the touch (two for a corner), the centre inside the window, else none (0).
     */
    private int findHandle(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // The test box is the window grown by touchRadius on every side, so an edge can be grabbed
        // from just outside it.
        boolean inX = x > left - touchRadius && x < right + touchRadius;
        boolean inY = y > top - touchRadius && y < bottom + touchRadius;
        if (!inX || !inY) {
            return 0;
        }
        int handle = 0;
        // Left is tested before right, so when the window is narrower than twice touchRadius a
        // touch near both edges grabs the left one; top wins over bottom the same way.
        if (Math.abs(x - left) < touchRadius) {
            handle |= HANDLE_LEFT;
        } else if (Math.abs(x - right) < touchRadius) {
            handle |= HANDLE_RIGHT;
        }
        if (Math.abs(y - top) < touchRadius) {
            handle |= HANDLE_TOP;
        } else if (Math.abs(y - bottom) < touchRadius) {
            handle |= HANDLE_BOTTOM;
        }
        // Only a touch inside the window and away from every edge moves the whole window.
        if (handle == 0 && x > left && x < right && y > top && y < bottom) {
            handle = HANDLE_CENTER;
        }
        return handle;
    }

    /**
     * Rebuilds the window from the startWindow copy and the total drag dx, dy: a centre drag moves
     * it without resizing, and an edge or corner drag resizes it while the opposite edge stays
     * put.
     */
    private void moveHandle(float dx, float dy) {
        float left = startWindow[0];
        float top = startWindow[1];
        float right = startWindow[2];
        float bottom = startWindow[3];
        float width = right - left;
        float height = bottom - top;
        if (pressedHandle == HANDLE_CENTER) {
            // Clamping left to [bitmap left, bitmap right - width] keeps the whole window inside,
            // e.g. bitmap 0..500, width 200, left 250 dragged by +100 stops at 300.
            left = clamp(left + dx, bitmapRect.left, bitmapRect.right - width);
            top = clamp(top + dy, bitmapRect.top, bitmapRect.bottom - height);
            setWindow(left, top, left + width, top + height);
            return;
        }
        boolean moveLeft = (pressedHandle & HANDLE_LEFT) != 0;
        boolean moveTop = (pressedHandle & HANDLE_TOP) != 0;
        boolean horizontal = moveLeft || (pressedHandle & HANDLE_RIGHT) != 0;
        boolean vertical = moveTop || (pressedHandle & HANDLE_BOTTOM) != 0;
        // The minimum side is capped at the bitmap's side so that a bitmap smaller than minLength
        // can still hold the window.
        float minWidth = Math.min(minLength, bitmapRect.width());
        float minHeight = Math.min(minLength, bitmapRect.height());
        if (!fixAspectRatio) {
            if (horizontal) {
                // Dragging the left edge grows the width as dx goes negative; the cap is the room
                // between the fixed opposite edge and the bitmap border, e.g. right 400, bitmap
                // left 0, width 300, dx -150 wants 450 but gets 400.
                width = clamp(moveLeft ? width - dx : width + dx, minWidth,
                        moveLeft ? right - bitmapRect.left : bitmapRect.right - left);
            }
            if (vertical) {
                height = clamp(moveTop ? height - dy : height + dy, minHeight,
                        moveTop ? bottom - bitmapRect.top : bitmapRect.bottom - top);
            }
        } else {
            // With a fixed ratio each drag becomes a wanted width, the vertical one converted
            // through the ratio, and a corner takes the larger of the two.
            float ratio = aspectRatioX / (float) aspectRatioY;
            float wantedX = moveLeft ? width - dx : width + dx;
            float wantedY = (moveTop ? height - dy : height + dy) * ratio;
            float wanted = horizontal && vertical ? Math.max(wantedX, wantedY) : horizontal ? wantedX : wantedY;
            // An axis that is not dragged may use the bitmap's full extent because its edges are
            // recentred below; a dragged axis only has the room from its fixed edge to the bitmap
            // border.
            float roomX = !horizontal ? bitmapRect.width() : moveLeft ? right - bitmapRect.left : bitmapRect.right - left;
            float roomY = !vertical ? bitmapRect.height() : moveTop ? bottom - bitmapRect.top : bitmapRect.bottom - top;
            // The widest window that fits both rooms, e.g. roomX 300, roomY 150 and ratio 2 give
            // min(300, 300) = 300.
            float maxWidth = Math.min(roomX, roomY * ratio);
            // The lower bound is the minimum side of both axes expressed as a width, held at or
            // below maxWidth because clamp lets min win and would otherwise push past the room.
            width = clamp(wanted, Math.min(Math.max(minWidth, minHeight * ratio), maxWidth), maxWidth);
            height = width / ratio;
        }
        // The dragged edges move; an edge pair not dragged keeps its centre, shifted into the bitmap.
        if (horizontal) {
            // A dragged left edge is placed from the fixed right edge; when the right edge is
            // dragged, left stays and right follows from left + width in setWindow.
            left = moveLeft ? right - width : left;
        } else {
            // The axis not dragged keeps its old centre, e.g. left 100, right 300 and new width
            // 300 give left 50, then shifted into the bitmap.
            left = clamp((left + right - width) / 2, bitmapRect.left, bitmapRect.right - width);
        }
        if (vertical) {
            top = moveTop ? bottom - height : top;
        } else {
            top = clamp((top + bottom - height) / 2, bitmapRect.top, bitmapRect.bottom - height);
        }
        setWindow(left, top, left + width, top + height);
    }

    /**
     * When min exceeds max the result is min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
