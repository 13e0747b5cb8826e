/*
 * Sidebar panel that shows used and free memory with a progress bar and runs a memory clean on
 * demand. MemoryCleanTask drives it. onPreExecute loads the last stored usage and starts a
 * runnable that counts the bar down to zero, one step every 15 ms. doInBackground frees and
 * measures memory off the UI thread, and onPostExecute fills in the texts, sets the target and
 * restarts the runnable so the bar climbs to the new usage. When the climb finishes, a toast
 * reports the megabytes released compared with the used amount recorded by the previous clean.
 */
package com.s10.slidingmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import prefs.CleanupPrefs;
import format.SizeFormatter;
import memory.MemoryUtils;
import font.FontUtil;

import com.s10.launcher.Launcher;
import com.s10.launcher.DisplayUtils;
import com.s10launcher.galaxy.launcher.R;

public class CleanupToolView extends BaseContainer {
    private TextView usedMemView;
    private TextView freeMemView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Used share of memory, 0 to 1; reloaded from preferences while it is still zero.
     */
    float progress;
    /**
     * Used bytes recorded by the previous clean, the baseline for the released amount.
     */
    long remainMemory;
    /**
     * True from the start of a clean until its result toast is shown.
     */
    boolean cleaning;
    /**
     * Set to -1 while the new usage is unknown; until it is set, the runnable stops at zero
     * instead of climbing.
     */
    float targetProgress;
    Runnable progressRunnable;

    public CleanupToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any failure while inflating or wiring the views is swallowed, which can leave the view
        // fields null; later code checks them before use.
        try {
            inflater.inflate(R.layout.cleaner_widget_sidebar_base, this);
            View cleanupPart = findViewById(R.id.part_fastclean);
            usedMemView = (TextView) findViewById(R.id.used_mem);
            freeMemView = (TextView) findViewById(R.id.last_mem);
            {
                Typeface typeFace = FontUtil.getTypeface(this.context);
                if (typeFace != null) {
                    int fontStyle = FontUtil.getTypefaceStyle(this.context);
                    usedMemView.setTypeface(typeFace, fontStyle);
                    freeMemView.setTypeface(typeFace, fontStyle);
                }
            }

            if (Launcher.screenSize != null) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                LinearLayout layout = (LinearLayout) findViewById(R.id.main_frame);
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
                int width = Launcher.screenSize.x;
                int iconSize = resources.getDimensionPixelSize(R.dimen.sidebar_app_icon_size) * 5;
                int padding = DisplayUtils.dpToPx(21.0f, dm);
                // Splits the width left over after five icons and 21 dp of padding into tenths and
                // adds one tenth to each side margin; e.g. a 1080 px width with 720 px of icons
                // and 63 px of padding gives (1080 - 783) / 10 = 29 px.
                int space = (int) ((width - (iconSize + padding)) / 10.0f);
                layoutParam.setMargins(layoutParam.leftMargin +  space, layoutParam.topMargin, 
                		layoutParam.rightMargin + space, layoutParam.bottomMargin);
                layout.setLayoutParams(layoutParam);
            }
            progressBar = (ProgressBar) findViewById(R.id.memory_progress);
            // The bar's tap listener is given the cleanup part, and the cleanup part's listener is
            // given this view.
            progressBar.setOnClickListener(new ProgressClickListener(cleanupPart));
            cleanupPart.setOnClickListener(new CleanupClickListener(this));
        } catch (Exception e) {}
    }

    final class MemoryCleanTask extends AsyncTask<Integer, Integer, Integer> {
        String usedText = "";
        String freeText = "";
        long totalMemory = 0;
        long usedMemory = 0;
        /**
         * Bar value on a 0 to 100 scale during the count-down.
         */
        int displayedProgress;
        /**
         * Bar value during the climb back up to the new usage.
         */
        int animStep;
        
        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs on a worker thread and only sets fields; the views are updated in
            // onPostExecute.
            MemoryUtils.cleanMemory(context);
            totalMemory = MemoryUtils.getTotalMemory();
            // Total minus available is the used amount.
            usedMemory = totalMemory - MemoryUtils.getAvailableMemory(context);
            usedText = SizeFormatter.formatSize(usedMemory);
            freeText = SizeFormatter.formatSize(MemoryUtils.getAvailableMemory(context));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (usedMemView != null) {
                usedMemView.setText(context.getString(R.string.cleaner_widget_memory_used, usedText));
            }

            if (freeMemView != null) {
                freeMemView.setText(context.getString(R.string.cleaner_widget_memory_free, freeText));
            }
            // Giving targetProgress a real value is what lets the runnable switch from stopping at
            // zero to climbing; e.g. 2 GB used of 4 GB gives 0.5, and the bar climbs to 50.
            progress = usedMemory / (float) totalMemory;
            targetProgress = progress;
            if (progressBar != null && progressRunnable != null) {
                // Restarts the animation runnable; if the countdown had already stopped because no
                // target was known, this lets it climb to the new value. A step still pending is
                // dropped first, so only one chain drives the bar.
                progressBar.removeCallbacks(progressRunnable);
                progressBar.postDelayed(progressRunnable, 15);
            }            
            CleanupPrefs preferences = CleanupPrefs.getInstance(context);
            preferences.putProgress(progress);
            preferences.putLong("cleanup_widget_pref", 
            		"RemainMemorySize", usedMemory);
            preferences.commit("cleanup_widget_pref");
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences defaultPreferences = context.getSharedPreferences(
            		"cleanup_widget_pref", Context.MODE_PRIVATE);
            // Zero means nothing has been measured in this view yet, so the stored value from the
            // last clean is used instead.
            if (progress == 0) {
                progress = defaultPreferences.getFloat("progress", 0f);
            }
            if (remainMemory == 0) {
                remainMemory = defaultPreferences.getLong(
                		"RemainMemorySize", 0);
            }
            cleaning = true;
            targetProgress = -1;
            // E.g. a stored 0.62 starts the bar at 62 and takes 62 steps of 15 ms, about 0.93 s,
            // to reach zero.
            displayedProgress = Math.round(progress * 100);
            animStep = 0;
            if (progressBar != null) {
                // Counts the bar down to zero, then up to the new usage once it is known
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With the bar at zero and no target yet, nothing is re-posted, and the
                        // chain ends until onPostExecute restarts it.
                        if (displayedProgress > 0 || targetProgress != -1) {
                            if (displayedProgress > 0) {
                                displayedProgress--;
                                progressBar.setProgress(displayedProgress);
                                progressBar.postDelayed(this, 15);
                            } else {
                                // The climb ends when it reaches the target percentage; a target
                                // that rounds to 0 ends it at once.
                                if (animStep >= Math.round(targetProgress * 100)) {
                                    float usedMb = usedMemory >> 20;
                                    // Released megabytes are the previous used amount minus the
                                    // new one, both shifted to MB; e.g. 3072 MB before and 2560 MB
                                    // now gives 512, while zero or a rise reports that nothing was
                                    // released.
                                    int releasedMb = (int)((remainMemory >> 20) - usedMb);
                                    Toast toast = releasedMb <= 0 ?
                                            Toast.makeText(
                                            		context, 
                                            		R.string.cleaner_widget_toast_have_nothing_to_release, 
                                            		Toast.LENGTH_SHORT) : 
                                            		Toast.makeText(
                                            				context, 
                                            				context.getString(
                                            						R.string.cleaner_widget_toast_have_release, 
                                            						releasedMb), 
                                            						Toast.LENGTH_SHORT);
                                    toast.show();
                                    // The used amount just measured becomes the baseline that
                                    // the next clean compares against.
                                    remainMemory = usedMemory;
                                    // Taps start a new clean only once the result is shown.
                                    cleaning = false;
                                    progressBar.removeCallbacks(this);
                                } else {
                                    animStep++;
                                    progressBar.setProgress(animStep);
                                    progressBar.postDelayed(this, 15);
                                }
                            }
                        }
                    }
                };
                progressBar.postDelayed(progressRunnable, 15);
            }
            super.onPreExecute();
        }
    }
}
