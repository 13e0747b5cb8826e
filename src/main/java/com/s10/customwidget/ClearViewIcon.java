/*
 * Shows free memory as a ball gauge with a percentage label, and runs a memory clean when it is
 * tapped. A click starts CleanTask, which snapshots the rocket logo into a copy on the DragLayer,
 * runs the clean off the UI thread, then drains the gauge to zero and refills it to the new free
 * level. When the gauge finishes, the rocket copy flies up and fades out, and a dialog reports how
 * much memory was freed. Three pieces of state tie this together: the static isCleaning flag, the
 * touch offsets captured in dispatchTouchEvent, and the lastAvailAngle baseline. The gauge is also
 * refreshed on attach, when the window becomes visible (throttled), and on the update broadcast,
 * and each reading is saved to FILE_PREF.
 */
package com.s10.customwidget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.s10.launcher.DeviceUtils;
import com.s10.launcher.DragLayer;
import com.s10.launcher.Launcher;
import com.s10.launcher.util.StoragePermissionChecker;
import com.s10.launcher.util.ThemeDirectories;
import com.s10.launcher.util.ThemePathHelper;
import com.s10.launcher.widget.ClearProgressTextView;
import com.s10launcher.galaxy.launcher.R;

import drag.DragViewPainter;

import dragpainter.DefaultDragViewPainter;

import prefs.CleanupPrefs;

import memory.MemoryUtils;

/**
 * Must be created with a Launcher context: the constructor casts the context to reach the
 * DragLayer, and onClickScaleAnimation and remoCopyIV cast it to Activity.
 */
public class ClearViewIcon extends ShortcutStyleWidgetView {
    private Context mContext;
    private ImageView mLogoIV;
    private Bitmap mLogoBitmap;

    private ImageView mCopyIV;
    private ClipDrawable mClipDrawable;
    private ImageView mProgressImageView;
    private ClearProgressTextView mProgressTextView;
    private float mProgressTextSize;
    private DragLayer mDragLayout;
    /**
     * Touch point in this view's coordinates, recorded on every ACTION_DOWN.
     */
    private int mDownX, mDownY;
    /**
     * Distance from the logo's top-left corner (logo offset plus its parent's offset) to the touch
     * point.
     */
    private int mPoint2ItemLeft, mPoint2ItemTop;
    /**
     * This view's position on screen, taken as the raw touch coordinate minus the local one.
     */
    private int mOffset2Left, mOffset2Top;

    public static final String FILE_PREF = "cleanup_widget_pref";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_REMAIN_MEMORY_SIZE = "RemainMemorySize";
    /**
     * Static, so it is shared by every instance: while one widget is cleaning, clicks on any of
     * them are ignored. It is set in onPreExecute and cleared in remoCopyIV.
     */
    private static boolean isCleaning;// 是否正在清理中

    public static final String ACTION_KK_BOOST_CLEAR_UPDATA = "com.s10.launcher.ACTION_KK_BOOST_CLEAR_UPDATA";// 清理结束的应用更新广播
    private Drawable mLoadMinDrawable;// 清理球图片
    private Drawable mLoadMidDrawable;// 清理球储存50%图片
    private Drawable mLoadMaxDrawable;// 清理球储存85%图片
    private Drawable mLoadBg;// 清理球背景图片
    private Drawable mRocketDrawable;// 小火箭图片
    private View mClearView;

    /**
     * Picks the three gauge fill images, the ball background and the rocket. Themed files are read
     * only when hasPermission returns false and a theme root name is set; otherwise the bundled
     * resources are used for every image.
     */
    private void configImage(Context context) {
        String themeName = ThemePathHelper.getThemeRoot(context);
        if (!StoragePermissionChecker.hasPermission(context,
                ThemePathHelper.getPackageName(context)) && !TextUtils.isEmpty(themeName)) {
            // Each file is looked up in the primary directory first, then in the secondary one. If
            // a file is in neither, its field stays null and the bundled resource is used below.
            String primary = ThemeDirectories.getPrimaryDir();
            String secondary = ThemeDirectories.getSecondaryDir();
            String path = primary + themeName + "/clearing_progress_min.png";
            if (!ThemeDirectories.exists(path)) {
                path = secondary + themeName + "/clearing_progress_min.png";
            }
            if (ThemeDirectories.exists(path)) {
                mLoadMinDrawable = Drawable.createFromPath(path);
            }
            path = primary + themeName + "/clearing_progress_mid.png";
            if (!ThemeDirectories.exists(path)) {
                path = secondary + themeName + "/clearing_progress_mid.png";
            }
            if (ThemeDirectories.exists(path)) {
                mLoadMidDrawable = Drawable.createFromPath(path);
            }
            path = primary + themeName + "/clearing_progress_full.png";
            if (!ThemeDirectories.exists(path)) {
                path = secondary + themeName + "/clearing_progress_full.png";
            }
            if (ThemeDirectories.exists(path)) {
                mLoadMaxDrawable = Drawable.createFromPath(path);
            }
            path = primary + themeName + "/clearing_launcher.png";
            if (!ThemeDirectories.exists(path)) {
                path = secondary + themeName + "/clearing_launcher.png";
            }
            if (ThemeDirectories.exists(path)) {
                mRocketDrawable = Drawable.createFromPath(path);
            }
            path = primary + themeName + "/clearing_bg.png";
            if (!ThemeDirectories.exists(path)) {
                path = secondary + themeName + "/clearing_bg.png";
            }
            if (ThemeDirectories.exists(path)) {
                mLoadBg = Drawable.createFromPath(path);
            }
        }

        // The fill images must be ClipDrawables, because updateData and the gauge runnable cast
        // the ImageView's drawable to one. Theme PNGs are therefore wrapped with bottom gravity
        // and vertical clipping, so raising the level fills the ball from the bottom up. The
        // background and rocket are only set as backgrounds, so they stay unwrapped.
        mLoadMinDrawable = mLoadMinDrawable == null ? getResources().getDrawable(
                R.drawable.clip_loading_min) : new ClipDrawable(mLoadMinDrawable,
                Gravity.BOTTOM, ClipDrawable.VERTICAL);
        mLoadMidDrawable = mLoadMidDrawable == null ? getResources().getDrawable(
                R.drawable.clip_loading_mid) : new ClipDrawable(mLoadMidDrawable,
                Gravity.BOTTOM, ClipDrawable.VERTICAL);
        mLoadMaxDrawable = mLoadMaxDrawable == null ? getResources().getDrawable(
                R.drawable.clip_loading_full) : new ClipDrawable(mLoadMaxDrawable,
                Gravity.BOTTOM, ClipDrawable.VERTICAL);
        mLoadBg = mLoadBg == null ? getResources().getDrawable(
                R.drawable.clearing_bg) : mLoadBg;
        mRocketDrawable = mRocketDrawable == null ? getResources()
                .getDrawable(R.drawable.clearing_launcher)
                : mRocketDrawable;
    }

    public ClearViewIcon(Context context) {
        this(context, null);
    }

    public ClearViewIcon(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    public ClearViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        mContext = context;
        // Requires the context to be a Launcher; the DragLayer is where the flying rocket copy is
        // added.
        mDragLayout = ((Launcher) context).getDragLayer();
        init(context);
    }

    /**
     * Places a copy of the logo bitmap on the DragLayer, exactly over the on-screen logo, and
     * keeps it invisible until sendAnimation shows it. The ImageView is reused across cleans and
     * added to the layer only once.
     */
    private void createDragImage(Bitmap icon, int downX, int downY) {
        if (mCopyIV == null) {
            mCopyIV = new ImageView(mContext.getApplicationContext());
        }
        mCopyIV.setImageBitmap(icon);
        DragLayer.LayoutParams params = new DragLayer.LayoutParams(0, 0);
        params.width = icon.getWidth();
        params.height = icon.getHeight();
        // Touch minus its distance into the logo gives the logo's left edge in view coordinates;
        // adding the view's screen offset gives screen x. Example: downX 60, logo left 10, parent
        // left 20 gives mPoint2ItemLeft 30; rawX 560 gives offset 500; x = 60 - 30 + 500 = 530 =
        // 500 + 20 + 10.
        params.x = downX - mPoint2ItemLeft + mOffset2Left;
        params.y = downY - mPoint2ItemTop + mOffset2Top;
        params.customPosition = true;
        mCopyIV.setLayoutParams(params);
        if (mCopyIV.getParent() == null)
            mDragLayout.addView(mCopyIV);
        mCopyIV.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the layout and gathers its parts. configImage must run before the two
     * setBackgroundDrawable calls, because it is what fills mRocketDrawable and mLoadBg.
     * mClipDrawable starts as the layout's drawable, and updateData replaces it later.
     */
    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.clear_loading, null);
        addView(v);
        mDrawableView = v;
        mClearView = mDrawableView.findViewById(R.id.clear_view);
        mProgressImageView = (ImageView) v.findViewById(R.id.iv_progress);
        mClipDrawable = (ClipDrawable) mProgressImageView.getDrawable();
        mProgressTextView = (ClearProgressTextView) findViewById(R.id.clear_progress);
        mProgressTextSize = mProgressTextView.getTextSize();
        mLogoIV = (ImageView) findViewById(R.id.plane_logo);
        mLogoIV.setVisibility(View.VISIBLE);
        configImage(context);
        mLogoIV.setBackgroundDrawable(mRocketDrawable);
        mProgressImageView.setBackgroundDrawable(mLoadBg);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag stops a second clean from starting until remoCopyIV clears it.
                if (!isCleaning) {
                    onClickScaleAnimation();
                    doClean();
                }
            }
        });

    }

    public static boolean isCleaning() {
        return isCleaning;
    }
    
    /**
     * Plays a press-down animation on the clear view after Launcher.CLICK_FEEDBACK_DELAY, then
     * chains the press-up animation from onAnimationEnd. fillAfter keeps the pressed state between
     * the two.
     */
    private void onClickScaleAnimation() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils
                        .loadAnimation(mContext, R.anim.menu_customize_icon_down);
                animation.setFillAfter(true);
                
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animation2 = AnimationUtils.loadAnimation(mContext,
                                R.anim.menu_customize_icon_up);
                        animation2.setFillAfter(true);
                        mClearView.startAnimation(animation2);
                    }
                });
                mClearView.startAnimation(animation);
            }
        };
        // Uses the decor view's handler; any exception, such as the view having no handler yet, is
        // swallowed and only the feedback animation is lost.
        try {
            ((Activity) mContext).getWindow().getDecorView().getHandler()
                    .removeCallbacks(r);
            ((Activity) mContext).getWindow().getDecorView().getHandler()
                    .postDelayed(r, Launcher.CLICK_FEEDBACK_DELAY);
        } catch (Exception e) {
        }
    }

    public static void setCleaningState(boolean state) {
        isCleaning = state;
    }

    /**
     * Measures a view at exactly its layout-param size times the scale factor, and 10% larger on
     * large screens. Example: a width of 100 with factor 0.9 on a large screen gives 100 × 0.99 =
     * 99.
     */
    private void measureScaled(View view, float scaleFactor) {
        if (DeviceUtils.isLargeScreen(this.getContext())) {
            scaleFactor *= 1.1f;
        }
        
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = (int) (params.width * scaleFactor);
        int height = (int) (params.height * scaleFactor);

        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Only records coordinates; the event is still passed on, so clicks and long presses work as
     * usual. CleanTask uses these values when it places the rocket copy.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = (int) ev.getX();
            mDownY = (int) ev.getY();
            mPoint2ItemTop = mDownY
                    - mLogoIV.getTop()
                    - ((FrameLayout) mLogoIV.getParent())
                    .getTop();
            mPoint2ItemLeft = mDownX
                    - mLogoIV.getLeft()
                    - ((FrameLayout) mLogoIV.getParent())
                    .getLeft();
            mOffset2Left = (int) (ev.getRawX() - mDownX);
            mOffset2Top = (int) (ev.getRawY() - mDownY);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses the thread pool executor so the clean does not wait behind other AsyncTasks on the
     * serial executor.
     */
    protected void doClean() {
        new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One clean cycle. onPreExecute runs on the UI thread and starts the drain animation;
     * doInBackground cleans and measures memory; onPostExecute supplies the target level and saves
     * it.
     */
    class CleanTask extends AsyncTask<Integer, Integer, Integer> {
        String AvailMemory = "";
        String RemainMemory = "";
        long TotalMemorySize = 0;
        long RemainMemorySize = 0;
        float mProgress;
        Runnable mRunnable;
        int stepCount;
        float newProgress;
        long mOldRemain;
        int percentLeft;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs on the worker thread; the free size is total memory minus used memory after the
            // clean.
            MemoryUtils.cleanMemory(mContext);
            TotalMemorySize = MemoryUtils.getTotalMemory();
            RemainMemorySize = TotalMemorySize - MemoryUtils.getUsedMemory(mContext);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Setting newProgress away from -1 is what lets the runnable move from draining to
            // refilling.
            newProgress = RemainMemorySize / (float) TotalMemorySize;
            // mRunnable is only created when mClipDrawable was non-null in onPreExecute. Without
            // it no animation runs and no broadcast is sent. A step still pending is dropped
            // first, so only one chain drives the gauge.
            if (mClipDrawable != null && mRunnable != null) {
                mProgressImageView.removeCallbacks(mRunnable);
                mProgressImageView.postDelayed(mRunnable, 20);
            }
            // Saves the post-clean reading, so the next clean's drain starts from this level.
            CleanupPrefs prefs = CleanupPrefs.getInstance(mContext);
            prefs.putProgress(newProgress);
            prefs.putLong(FILE_PREF,
                    KEY_REMAIN_MEMORY_SIZE, RemainMemorySize);
            prefs.commit(FILE_PREF);
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences prefs = mContext.getSharedPreferences(FILE_PREF,
                    Context.MODE_PRIVATE);
            // The last saved free fraction, for example 0.62, sets where the drain starts.
            mProgress = prefs.getFloat(KEY_PROGRESS, 0);
            mOldRemain = prefs.getLong(KEY_REMAIN_MEMORY_SIZE, 0);

            // Set before the animation starts, so clicks are blocked for the whole cycle.
            ClearViewIcon.setCleaningState(true);

            // Snapshots the logo through the drawing cache and places the invisible copy at the
            // last touch-derived position. The copy must exist before the runnable can call
            // sendAnimation.
            mLogoIV.setDrawingCacheEnabled(true);
            mLogoBitmap = Bitmap.createBitmap(mLogoIV.getDrawingCache());
            mLogoIV.destroyDrawingCache();
            createDragImage(mLogoBitmap, mDownX, mDownY);

            // The drain counts percentLeft down from the saved percentage; the refill counts
            // stepCount up from 0. newProgress stays -1 until onPostExecute sets it.
            percentLeft = Math.round(mProgress * 100);
            stepCount = 0;
            newProgress = -1;
            // Gauge state machine, one step every 20 ms. Example: saved 62% and new 40%. The drain
            // goes 62→0, and at 50 it swaps to the min image. The refill then goes 1→40, calls
            // sendAnimation, sends the broadcast and stops. A refill past 50 or 85 swaps to the
            // mid or full image.
            if (mClipDrawable != null) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int targetPercentage;
                        if (percentLeft > 0) {
                            // These checks run before the decrement, so the swap happens as the
                            // level drops from 50 to 49, or from 85 to 84.
                            if (percentLeft == 50) {
                                mProgressImageView
                                        .setImageDrawable(mLoadMinDrawable);
                                mClipDrawable = (ClipDrawable) mProgressImageView
                                        .getDrawable();
                            }
                            if (percentLeft == 85) {
                                mProgressImageView
                                        .setImageDrawable(mLoadMidDrawable);
                                mClipDrawable = (ClipDrawable) mProgressImageView
                                        .getDrawable();
                            }
                            // The ClipDrawable level runs from 0 to 10000, so each percent is 100
                            // level units.
                            mProgress = --percentLeft;
                            mClipDrawable.setLevel(percentLeft * 100);
                            mProgressTextView.setProgress(percentLeft);
                        } else {
                            // If the background work has not finished, the chain stops here
                            // without reposting; onPostExecute posts the runnable again to resume
                            // it.
                            if (newProgress == -1) {
                                return;
                            }
                            targetPercentage = Math.round(newProgress * 100); // 计算目标百分比值
                            // A target of 0 ends the cycle on the first refill step, with no
                            // growth.
                            if (stepCount >= targetPercentage) {
                                ClearViewIcon.this.sendAnimation();
                                mContext.sendBroadcast(new Intent(
                                        ACTION_KK_BOOST_CLEAR_UPDATA)
                                        .setPackage("com.s10launcher.galaxy.launcher"));
                                // Sending the broadcast makes every registered widget run
                                // updateData. isCleaning is still true at that point, so the
                                // lastAvailAngle baseline survives for remoCopyIV.
                                mProgressImageView.removeCallbacks(this);
                                return;
                            } else {
                                stepCount++;
                            }
                            mProgress = stepCount;
                            if (stepCount == 50) {
                                mProgressImageView
                                        .setImageDrawable(mLoadMidDrawable);
                                mClipDrawable = (ClipDrawable) mProgressImageView
                                        .getDrawable();
                            }
                            if (stepCount == 85) {
                                mProgressImageView
                                        .setImageDrawable(mLoadMaxDrawable);
                                mClipDrawable = (ClipDrawable) mProgressImageView
                                        .getDrawable();
                            }
                            mClipDrawable.setLevel(stepCount * 100);
                            mProgressTextView.setProgress(stepCount);
                        }

                        // Reposting itself is what drives the next step; the returns above are the
                        // only exits.
                        mProgressImageView.postDelayed(this, 20);
                    }
                };
                // The 600 ms delay lets the press animation play before the gauge starts draining.
                mProgressImageView.postDelayed(mRunnable, 600);
            }
            super.onPreExecute();
        }
    }

    /**
     * totalmemory is filled by getAvailMemory and read by remoCopyIV. lastAvailAngle holds the
     * free-memory angle from before the clean.
     */
    float totalmemory = 0;
    float lastAvailAngle = 0.0f;

    /**
     * Returns free memory as degrees of a full circle: free/total × 360. For example, 25% free
     * gives 90. It also updates totalmemory as a side effect.
     */
    public float getAvailMemory() {
        totalmemory = MemoryUtils.getTotalMemory();
        long usedmemory = MemoryUtils.getUsedMemory(getContext());
        return ((totalmemory - usedmemory) / totalmemory) * 360;
    }

    /**
     * Runs at the end of the fly-away animation: hides the copy, clears the cleaning flag and
     * reports the memory freed since the baseline.
     */
    public void remoCopyIV() {
        if ((mCopyIV != null) && (mCopyIV.getParent() != null)) {
            mCopyIV.setVisibility(View.GONE);
        }
        ClearViewIcon.setCleaningState(false);
        // getAvailMemory must run before totalmemory is used below, because it refreshes that
        // field.
        float currentAngle = getAvailMemory();
        float maxRelease = currentAngle - lastAvailAngle;
        lastAvailAngle = currentAngle;
        // Turns the angle gain back into a size and shifts by 20 to divide by 2^20. Example: a
        // gain of 36 degrees with a total of 4294967296 gives 429496729, and shifting by 20 gives
        // 409.
        int size = (int) ((maxRelease / 360f) * totalmemory) >> 20;
        String text;
        // A drop in free memory, or less than one unit after the shift, shows the "nothing to
        // release" message instead.
        if (maxRelease > 0.0f && size > 0) {
            text = getContext().getString(
                    R.string.cleaner_widget_toast_have_release,
                    size);
        } else {
            text = getResources().getString(
                    R.string.cleaner_widget_toast_have_nothing_to_release);
        }
        PopupBoostDialog.startBoost((Activity) mContext, text, currentAngle);
    }

    /**
     * Kept as a field so other code can reach the running fly-away animation.
     */
    public AnimationSet mSendAnimationSet;

    /**
     * Precondition: createDragImage has already created mCopyIV, which onPreExecute does before
     * the runnable that calls this.
     */
    public void sendAnimation() {
        mCopyIV.setVisibility(View.VISIBLE);
        mCopyIV.setAlpha(1.0f);
        // The copy rises 400 px while fading to fully transparent; both parts share the 1000 ms
        // duration.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -400);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mSendAnimationSet = new AnimationSet(true);
        mSendAnimationSet.addAnimation(translateAnimation);
        mSendAnimationSet.addAnimation(alphaAnimation);
        mSendAnimationSet.setDuration(1000);
        mSendAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // remoCopyIV already clears the flag, so the second call only repeats that reset.
                remoCopyIV();
                ClearViewIcon.setCleaningState(false);
            }
        });
        mCopyIV.startAnimation(mSendAnimationSet);
    }

    /**
     * Drag bounds taken from the source are the same as the bounds on the workspace.
     */
    @Override
    public void getSourceVisualDragBounds(Rect bounds) {
        getWorkspaceVisualDragBounds(bounds);
    }


    /**
     * These hooks have no effect for this widget, which shows no label, dot, bounce or icon
     * drawable of its own.
     */
    @Override
    public void setIconVisible(boolean visible) {
    }

    @Override
    public String getTitle() {
        return this.getResources().getString(R.string.boost);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    /**
     * Posted through mHandler when the window becomes visible; it refreshes the gauge.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateData();
        }
    };
    /**
     * Starting at -1 lets the first visibility change always pass the interval check.
     */
    private long mUpdateTime = -1;
    private Handler mHandler = new Handler();
    /**
     * A refresh on visibility is scheduled at most once every 5 s, and runs 1 s after the window
     * becomes visible.
     */
    private final static long mUpdateInterval = 5000;
    private final static long mUpdateDelay = 1000;

    /**
     * Draws the gauge right away, so it never shows the layout's default level.
     */
    @Override
    protected void onAttachedToWindow() {
        updateData();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // unregisterReceiver throws if the receiver is not registered, for example when the window
        // was never visible; the exception is swallowed.
        try {
            mContext.unregisterReceiver(mClearUpdataReceiver);
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    /**
     * The update receiver is live only while the window is visible. Becoming visible registers it
     * and may schedule a refresh; becoming hidden cancels any pending refresh and unregisters.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE) {
            long currentTime = System.currentTimeMillis();
            // Example: a return 3 s after the last refresh schedules nothing; a return 6 s after
            // schedules one and resets the timestamp.
            if (currentTime - mUpdateTime > mUpdateInterval) {
                if (mHandler != null && mUpdateRunnable != null) {
                    mHandler.postDelayed(mUpdateRunnable, mUpdateDelay);
                }
                mUpdateTime = currentTime;
            }
            // Each visible transition registers again; a failure here is swallowed.
            try {
                mContext.registerReceiver(mClearUpdataReceiver, new IntentFilter(
                        ACTION_KK_BOOST_CLEAR_UPDATA));
            } catch (Exception e) {
            }
        } else {
            // A refresh still pending is cancelled, so no work is done while the window is hidden.
            if (mHandler != null && mUpdateRunnable != null) {
                mHandler.removeCallbacks(mUpdateRunnable);
            }
            try {
                mContext.unregisterReceiver(mClearUpdataReceiver);
            } catch (Exception e) {
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Reacts only to the action sent when a clean's gauge animation finishes.
     */
    private BroadcastReceiver mClearUpdataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_KK_BOOST_CLEAR_UPDATA)) {
                updateData();
            }
        }

    };

    /**
     * Reads free memory, picks the fill image for the band, sets its level and text, and saves the
     * reading. Bands: 50% or less uses the min image, 51–85% the mid image, above 85% the full
     * image. Example: 0.62 rounds to 62, selects the mid image and sets level 6200.
     */
    public void updateData() {
        final long totalSize = MemoryUtils.getTotalMemory();
        final long remainSize = totalSize - MemoryUtils.getUsedMemory(mContext);
        // A total of 0 would make this fraction not a number.
        float progress = (float) remainSize / (float) totalSize;
        // A running clean keeps its baseline until remoCopyIV has reported what it freed.
        if (!isCleaning) {
            lastAvailAngle = getAvailMemory();
        }
        mProgressTextView.setProgress(Math.round(progress * 100));
        if (Math.round(progress * 100) <= 50) {
            mProgressImageView.setImageDrawable(mLoadMinDrawable);
            mClipDrawable = (ClipDrawable) mProgressImageView
                    .getDrawable();

        } else if (Math.round(progress * 100) > 50
                && Math.round(progress * 100) <= 85) {
            mProgressImageView.setImageDrawable(mLoadMidDrawable);
            mClipDrawable = (ClipDrawable) mProgressImageView
                    .getDrawable();
        } else if (Math.round(progress * 100) > 85) {
            mProgressImageView.setImageDrawable(mLoadMaxDrawable);
            mClipDrawable = (ClipDrawable) mProgressImageView
                    .getDrawable();
        }
        // The reading is saved only when the shown drawable is a ClipDrawable, as the three fill
        // images are.
        if (mClipDrawable != null) {
            mClipDrawable.setLevel(Math.round(progress * 100) * 100);
            CleanupPrefs prefs = CleanupPrefs.getInstance(mContext);
            prefs.putProgress(progress);
            prefs.putLong(FILE_PREF,
                    KEY_REMAIN_MEMORY_SIZE, remainSize);
            prefs.commit(FILE_PREF);
        }
    }

    /**
     * After the normal pass, the progress image and the text view are re-measured at the
     * container's measured size times mBitmapIconSize divided by 0.953. The logo is re-measured at
     * its layout size times the theme scale factor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float scaleFactor = ThemePathHelper.getScaleFactor(getContext());
        if (mProgressImageView != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec((int) (mDrawableView
                    .getMeasuredWidth() * mBitmapIconSize / 0.953),
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) (mDrawableView
                    .getMeasuredHeight() * mBitmapIconSize / 0.953),
                    MeasureSpec.EXACTLY);
            mProgressImageView.measure(widthSpec, heightSpec);
        }
        // measureScaled reads layout params, so the logo's layout width and height decide its size
        // here.
        if (mLogoIV != null) {
            measureScaled(mLogoIV, scaleFactor);
        }
        if (mProgressTextView != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec((int) (mDrawableView
            .getMeasuredWidth() * mBitmapIconSize / 0.953),
            MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) (mDrawableView.getMeasuredHeight() * mBitmapIconSize / 0.953),
                       MeasureSpec.EXACTLY);
            mProgressTextView.measure(widthSpec, heightSpec);
            // The theme scale factor is applied to the layout's text size, so passes don't compound.
            float textSize = mProgressTextSize * scaleFactor;
            mProgressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        }
    }

    /**
     * Dragging uses the default painter, and the widget is not resized while it is dragged.
     */
    @Override
    @NonNull
    public DragViewPainter prepareDrawDragView() {
        return new DefaultDragViewPainter();
    }

    @Override
    public float getScaleToResize() {
        return 1;
    }
    @Override
    public boolean shouldTextBeVisible() {
        return false;
    }
    @Override
    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        return null;
    }
    @Override
    public void setTextVisibility(boolean visible) {
        // no-op
    }
    @Override
    public void setForceHideDot(boolean forceHide) {
        //Ignore
    }
    @Override
    public void startBounce() {
    }
    @Override
    public void stopBounce() {
    }
}
