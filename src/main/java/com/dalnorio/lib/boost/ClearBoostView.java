/*
 * Shows memory usage as a percentage ring and runs a one-tap memory clean with a fan animation.
 * The ring's angle is 360 times the used share of total memory. It is recomputed on attach, when
 * the window becomes visible (at most once per five seconds, after a one-second delay), and
 * whenever the update broadcast arrives. A clean records the current angle in BoostTask, drains
 * the ring, frees memory off the UI thread and stores the new used amount. finishBoost then
 * compares the old and new angles and opens PopupBoostDialog with the free share and a
 * released-megabytes message, while the fan's show, rotate and hide animators are built on first
 * use and reused.
 */
package com.dalnorio.lib.boost;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import prefs.CleanupPrefs;
import memory.MemoryUtils;

import com.s10launcher.galaxy.launcher.R;
import com.s10.customwidget.PopupBoostDialog;
import com.s10.customwidget.ShortcutStyleWidgetView;

public class ClearBoostView extends ShortcutStyleWidgetView {
    public static final int DEFAULT_FLAG = 0;
    public LoadingCircle loadingCircle;
    public ImageView fanView;
    /**
     * Total memory in bytes, refreshed by computeSweepAngle and BoostTask; finishBoost scales the
     * cleaned angle by it to get the bytes released.
     */
    private long totalMemory;
    /**
     * Starts at -1 so the first time the window becomes visible always passes the five-second
     * throttle.
     */
    private long lastRefreshTime = -1;
    boolean animating = false;
    /**
     * Used share of memory in degrees, 0 to 360; e.g. 3 GB used of 4 GB gives 270.
     */
    float sweepAngle = 0;
    /**
     * Angle recorded just before a clean starts, so finishBoost can tell how far the clean lowered
     * usage.
     */
    private float lastSweepAngle = 0;
    private Handler handler = new Handler();
    /**
     * Built lazily by the static start methods and reused on every later run.
     */
    AnimatorSet showAnimator = null;
    AnimatorSet hideAnimator = null;
    ObjectAnimator rotateAnimator = null;

    /**
     * Registered each time the window becomes visible and unregistered when it is hidden or the
     * view detaches, so broadcast refreshes only happen while the view is shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.s10.launcher.ACTION_KK_BOOST_CLEAR_UPDATA")) {
                refreshMemory();
            }
        }
    };

    /**
     * Posted with a delay from onWindowVisibilityChanged and removed again when the window is
     * hidden, so a pending refresh does not run for a hidden view.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMemory();
        }
    };

    public ClearBoostView(Context context, AttributeSet attrs) {
        super(context);
        // The inflated layout must contain a LoadingCircle with id clear_view, or the cast fails.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_clear_boost_layout, this);
        loadingCircle = (LoadingCircle) findViewById(R.id.clear_view);
        // The fan is created in code, kept hidden until a clean runs, and sized in onMeasure
        // relative to the ring.
        fanView = new ImageView(getContext());
        fanView.setBackgroundResource(R.drawable.lib_clear_fan);
        addView(fanView);
        fanView.setVisibility(View.GONE);
        setIconView(loadingCircle);
        // Taps on the ring and events from the ring's drain animator are handed to helper
        // listeners that hold this view.
        loadingCircle.setOnClickListener(new BoostClickListener(this));
        loadingCircle.addAnimatorListener(new BoostAnimatorListener(this));
    }

    static void startShowAnimation(ClearBoostView view) {
    	if (view.showAnimator == null) {
            // The fan grows from nothing to full size while fading in from 10% opacity, all three
            // in parallel over 300 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.fanView, View.SCALE_X, 0.0f, 1.0f).setDuration(
                    300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.fanView, View.SCALE_Y, 0.0f, 1.0f).setDuration(
                    300);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view.fanView, View.ALPHA, 0.1f, 1.0f).setDuration(
                    300);
            view.showAnimator = new AnimatorSet();
            view.showAnimator.play(scaleX).with(scaleY).with(alpha);
            view.showAnimator.addListener(new ShowAnimatorListener(view));
    	}
        view.showAnimator.start();
    }

    static void startRotateAnimation(ClearBoostView view) {
    	if (view.rotateAnimator == null) {
            // Spins a full turn forward and back again; a repeat count of 2 makes the animator
            // play three times in all, at constant speed.
            view.rotateAnimator = ObjectAnimator.ofFloat(view.fanView, View.ROTATION, 0.0f, 360.0f, 0.0f);
            view.rotateAnimator.setRepeatCount(2);
            view.rotateAnimator.setInterpolator(new LinearInterpolator());
            view.rotateAnimator.addListener(new RotateAnimatorListener(view));
    	}
        view.rotateAnimator.start();
    }

    static void startHideAnimation(ClearBoostView view) {
    	if (view.hideAnimator == null) {
            // Mirror of the show animation: the fan shrinks to nothing and fades out in 300 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.fanView, View.SCALE_X, 1.0f, 0.0f).setDuration(
                    300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.fanView, View.SCALE_Y, 1.0f, 0.0f).setDuration(
                    300);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view.fanView, View.ALPHA, 1.0f, 0.0f).setDuration(
                    300);
            view.hideAnimator = new AnimatorSet();
            view.hideAnimator.play(scaleX).with(scaleY).with(alpha);
            view.hideAnimator.addListener(new HideAnimatorListener(view));
    	}
        view.hideAnimator.start();
    }

    /**
     * Runs one clean: onPreExecute on the UI thread, doInBackground on a worker thread, then an
     * onPostExecute that adds nothing.
     */
    final class BoostTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
		    // A failure while freeing memory is printed and ignored, so usage is still measured
		    // and stored.
		    try {
                MemoryUtils.cleanMemory(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
            long totalMemSize = MemoryUtils.getTotalMemory();
            long usedMemSize = totalMemSize - MemoryUtils.getAvailableMemory(getContext());
            long availMemSize = MemoryUtils.getAvailableMemory(getContext());
            totalMemory = MemoryUtils.getTotalMemory();
            // 360 times the used share; finishBoost turns it into the free share for the dialog.
            sweepAngle = (totalMemory - availMemSize) / (float) totalMemory * 360;
            CleanupPrefs preferences = CleanupPrefs.getInstance(getContext());
            // The used amount is stored under the same keys as the sidebar cleaner.
            preferences.putProgress(usedMemSize / (float) totalMemSize);
            preferences.putLong("cleanup_widget_pref", 
            		"RemainMemorySize", usedMemSize);
            preferences.commit("cleanup_widget_pref");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            if (loadingCircle != null) {
                // Saves the pre-clean angle before doInBackground overwrites sweepAngle;
                // finishBoost later subtracts the new angle from it. Skipped when the ring is
                // missing.
                lastSweepAngle = sweepAngle;
                // Drains the ring from its current angle down to zero.
                loadingCircle.startAnimation();
            }
            super.onPreExecute();
        }
    }

    /**
     * Also refreshes the totalMemory field as a side effect, so finishBoost scales by the latest
     * total.
     */
    public final float computeSweepAngle() {
        totalMemory = MemoryUtils.getTotalMemory();
        long availSize = MemoryUtils.getAvailableMemory(getContext());
        // Float division gives the used share; e.g. a total of 4 GB with 1 GB available gives 0.75
        // × 360 = 270.
        return (float) (totalMemory - availSize) / totalMemory * 360;
    }

    /**
     * Stores the used fraction and used bytes in the shared cleanup preferences, then queries
     * memory again through computeSweepAngle to set the ring.
     */
    public final void refreshMemory() {
        long totalMemory = MemoryUtils.getTotalMemory();
        long usedMemSize = totalMemory - MemoryUtils.getAvailableMemory(getContext());
        CleanupPrefs preferences = CleanupPrefs.getInstance(getContext());
        preferences.putProgress(usedMemSize / (float) totalMemory);
        preferences.putLong("cleanup_widget_pref", 
        		"RemainMemorySize", usedMemSize);
        preferences.commit("cleanup_widget_pref");
        sweepAngle = computeSweepAngle();
        if (loadingCircle != null) {
        	loadingCircle.setProgress(sweepAngle);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.lib_boost);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stores current values and draws current usage as soon as the view joins a window.
        refreshMemory();
        sweepAngle = computeSweepAngle();
        loadingCircle.setProgress(sweepAngle);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed; a visibility change may already have removed it.
            getContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {}
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fanView != null) {
            // Both casts require the ring and the fan to carry FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getIconView().getLayoutParams();
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) fanView.getLayoutParams();
            params2.gravity = Gravity.CENTER_HORIZONTAL;
            // The fan is larger than the ring by clear_fan_width on each axis; e.g. a 100 px ring
            // with a 20 px dimension gives a 120 px fan.
            params2.width = (int) (getIconView().getMeasuredWidth() + getResources().getDimension(
                    R.dimen.clear_fan_width));
            params2.height = (int) (getIconView().getMeasuredHeight() + getResources().getDimension(
                    R.dimen.clear_fan_width));
            // The same params object is changed further below, so the margins set after this call
            // still apply at the next layout pass.
            fanView.setLayoutParams(params2);
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float dp = getResources().getDisplayMetrics().density;
                params2.gravity = Gravity.CENTER_VERTICAL;
                // Landscape shifts the fan 4 dp to the left, rounded to the nearest pixel.
                params2.leftMargin = (int) ((-4 * dp) + 0.5f);
            } else {
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                // Portrait raises the fan by half its extra size so it overhangs the ring equally
                // above and below; with a 20 px dimension the fan sits 10 px above the ring's top
                // margin.
                params2.topMargin = params.topMargin
                        - (int) getResources().getDimension(R.dimen.clear_fan_width) / 2;
            }
            int widthSpec = MeasureSpec.makeMeasureSpec(params2.width,
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(params2.height,
                    MeasureSpec.EXACTLY);
            // super.onMeasure has already measured the children, so the fan is measured again at
            // its exact computed size.
            fanView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            long now = System.currentTimeMillis();
            // Refreshes at most once per five seconds of visibility changes, and posts the refresh
            // one second later instead of running it now.
            if (now - lastRefreshTime > 5000) {
                if (handler != null && refreshRunnable != null) {
                    handler.postDelayed(refreshRunnable, 1000);
                }
                lastRefreshTime = now;
            }
            // The receiver is registered on every change to visible, while the throttle above
            // limits only the delayed refresh.
            getContext().registerReceiver(refreshReceiver, new IntentFilter("com.s10.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
        } else {
            if (handler != null && refreshRunnable != null) {
                // A hidden window drops any pending refresh and stops listening for update
                // broadcasts.
                handler.removeCallbacks(refreshRunnable);
            }
            try {
                getContext().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {}
        }
        super.onWindowVisibilityChanged(visibility);
    }

    static void finishBoost(ClearBoostView view) {
        // Degrees of the ring freed by the clean: the pre-clean angle from BoostTask minus the new
        // angle.
        float hasCleaned = view.lastSweepAngle - view.sweepAngle;
        // Resetting the baseline stops a second finish from counting the same drop again.
        view.lastSweepAngle = view.sweepAngle;
        Intent intent = new Intent();
        // The dialog shows the free share, so it gets the angle left over from the used one.
        intent.putExtra("sweepAngle", 360 - view.sweepAngle);
        
        // Converts the freed degrees to bytes of total memory, then shifts right by 20 to get
        // megabytes; e.g. 54 degrees of 4 GB is 0.15 × 4,294,967,296 ≈ 644,245,094 bytes, which is
        // 614 MB.
        int releasedMb = (int) (hasCleaned / 360.0f * view.totalMemory) >> 20;
        // A drop of less than one degree, or of less than one megabyte, reports that nothing was
        // released.
        String toastMessage = hasCleaned < 1 || releasedMb <= 0 ?
        		view.getResources().getString(
        				R.string.cleaner_widget_toast_have_nothing_to_release) : 
        		view.getContext().getString(
        				R.string.cleaner_widget_toast_have_release, 
        				releasedMb);
        intent.putExtra("message", toastMessage);
        // Needed to start an activity from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(view.getContext(), PopupBoostDialog.class);
        view.getContext().startActivity(intent);
        // Clears the in-progress flag once the dialog has been launched.
        view.animating = false;
    }
}
