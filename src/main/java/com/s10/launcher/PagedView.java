/*
 * Lays its children out as pages in a horizontal strip, page i starting at i × (page width +
 * spacing), and moves between pages by scrolling the view itself. On touch, a horizontal move past
 * the slop becomes a drag that scrolls with the finger. On release, a page is picked by position
 * or fling, and scrollX is animated to it. Subclasses fill pages through syncPages and
 * syncPageItems, which run only after setDataIsReady. The hierarchy listener keeps the
 * PageIndicator's marker row in step with added and removed pages.
 */
package com.s10.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages standing side by side, each one view wide (less the padding), apart by the page spacing. A
 * horizontal swipe moves between them and settles on one page; the PageIndicator beside this view in
 * its parent shows one marker a page.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    private static final int SNAP_DURATION = 300;
    private static final float FLING_VELOCITY_DP = 500f;

    /**
     * Scroll animation toward a snapped page; null until the first snap.
     */
    private ObjectAnimator settling;
    private final int touchSlop;
    /**
     * Minimum fling speed in pixels per second, converted from 500 dp.
     */
    private final int flingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * True while the finger drives the scroll; layout then leaves scrollX alone.
     */
    private boolean dragging;
    private float downX;
    private float lastX;
    /**
     * The page the view rests on or is settling toward; layout scrolls back to it.
     */
    private int currentPage;
    private int pageSpacing;
    /**
     * Set once by the subclass when its data has loaded; until then invalidatePageData does
     * nothing.
     */
    private boolean dataIsReady;
    private PageIndicator pageIndicator;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = DisplayUtils.dpToPx(FLING_VELOCITY_DP, getResources().getDisplayMetrics());
        // Listens to its own child changes so that each added or removed page updates the
        // indicator.
        setOnHierarchyChangeListener(this);
    }

    public abstract void syncPages();

    public abstract void syncPageItems(int page, boolean immediate);

    protected abstract PageIndicator.PageIndicatorMarker getPageIndicatorMarker(int pageIndex);

    public void setPageSpacing(int spacing) {
        pageSpacing = spacing;
        requestLayout();
    }

    protected void setDataIsReady() {
        dataIsReady = true;
    }

    /** Rebuilds the pages and their items, once the data is ready. */
    protected void invalidatePageData() {
        // Calls made before the data is ready are dropped, not queued.
        if (!dataIsReady) {
            return;
        }
        // Stops a running snap so it does not keep scrolling toward a page index chosen before the
        // rebuild.
        stopSettling();
        syncPages();
        for (int i = 0; i < getChildCount(); i++) {
            syncPageItems(i, true);
        }
        // Keeps the current page in range after pages change. With 5 pages and currentPage 6 it
        // becomes 4; with no pages it becomes 0.
        setCurrentPage(Math.min(currentPage, Math.max(getChildCount() - 1, 0)));
        requestLayout();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /** The PageIndicator next to this view in its parent, if there is one. */
    protected PageIndicator getPageIndicator() {
        // The search runs on each call until a PageIndicator is found, then the result is cached.
        // The loop does not stop early, so if several siblings are indicators, the last one wins.
        if (pageIndicator == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof PageIndicator) {
                    pageIndicator = (PageIndicator) parent.getChildAt(i);
                }
            }
        }
        return pageIndicator;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Views added through the hierarchy listener go to the three-argument hook with animations
        // allowed.
        onChildViewAdded(parent, child, true);
    }

    protected void onChildViewAdded(View parent, View child, boolean allowAnimations) {
        PageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            // The marker goes at the page's own index, so a page inserted mid-strip gets its
            // marker at the same place.
            int index = indexOfChild(child);
            indicator.addMarker(index, getPageIndicatorMarker(index));
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        PageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.removeMarker();
        }
    }

    private int getPageWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getScrollForPage(int page) {
        // Example: page width 1000 and spacing 20 put page 2 at scroll 2040.
        return page * (getPageWidth() + pageSpacing);
    }

    private void setCurrentPage(int page) {
        currentPage = page;
        PageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setActiveMarker(page);
        }
    }

    /** Scrolls to the page, kept within the pages there are. */
    private void snapToPage(int page) {
        // Clamps the target: page -1 becomes 0, and on a strip of 3 pages page 5 becomes 2.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        setCurrentPage(page);
        stopSettling();
        // Animates the view's scrollX property through setScrollX for 300 ms, replacing any
        // earlier animation.
        settling = ObjectAnimator.ofInt(this, "scrollX", getScrollForPage(page)).setDuration(SNAP_DURATION);
        settling.start();
    }

    private boolean isSettling() {
        return settling != null && settling.isRunning();
    }

    private void stopSettling() {
        if (settling != null) {
            settling.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pageWidth = width - getPaddingLeft() - getPaddingRight();
        int pageHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A child sized WRAP_CONTENT may be up to one page in each direction. Any other value,
            // a fixed size included, is forced to exactly the page size.
            child.measure(MeasureSpec.makeMeasureSpec(pageWidth, lp.width == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, lp.height == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
        }
        // Takes the full spec sizes, whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child narrower than the page is centred in it and sits at the top padding.
            // Example: a 900-wide child on page 1, with 1000-wide pages and spacing 20, starts at
            // left padding + 1020 + 50.
            int left = getPaddingLeft() + getScrollForPage(i) + (pageWidth - child.getMeasuredWidth()) / 2;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        // Outside a drag or snap, each layout, for example after a size change, realigns the
        // scroll to the current page.
        if (!isSettling() && !dragging) {
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    /**
     * One tracker serves both the interception and touch phases. It is cleared on a new down and
     * recycled on release in onTouchEvent.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A down during a snap is intercepted at once, so the gesture comes to this view
                // and its down handling stops the animation under the finger.
                dragging = isSettling();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel beyond the touch slop starts a drag. lastX restarts at
                // that point, so the scroll does not jump by the slop distance.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child page.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any snap so the pages stay where the finger caught them.
                stopSettling();
                downX = lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    lastX = x;
                }
                if (dragging) {
                    int max = getScrollForPage(Math.max(getChildCount() - 1, 0));
                    // The scroll follows the finger, clamped between the first and last page:
                    // moving the finger 30 px to the left adds 30 to scrollX.
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Without a fling, the nearest page by position is chosen: scroll 1530 with 1020
                // per page rounds 1.5 to page 2.
                int page = Math.round((float) getScrollX() / (getPageWidth() + pageSpacing));
                // A fling overrides the position and moves one page from currentPage: negative
                // velocity, a finger moving left, goes forward. snapToPage clamps the ends.
                if (Math.abs(velocity) > flingVelocity) {
                    page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                }
                dragging = false;
                snapToPage(page);
                // The tracker is released at the end of each gesture, and trackVelocity obtains a
                // new one on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always consumes the event, so a down on empty space still starts a gesture here.
        return true;
    }

    public static class PagedViewLayoutParams extends ViewGroup.LayoutParams {
        public PagedViewLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
