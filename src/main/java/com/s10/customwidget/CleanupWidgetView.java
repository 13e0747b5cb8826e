/*
 * Shows used and free RAM with a percentage bar inside the launcher, and runs a memory clean when
 * the fast-clean area is tapped. On attach, updateData measures memory, fills the labels and the
 * bar, and saves the used ratio and the used-byte count. A tap runs CleanTask. Its onPreExecute
 * reads the saved values and starts a bar animation, doInBackground cleans and measures off the UI
 * thread, and onPostExecute fills the labels, releases the animation toward the new level and
 * saves the new values.
 */
package com.s10.customwidget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import format.SizeFormatter;

import com.s10.launcher.LauncherItemView;
import com.s10launcher.galaxy.launcher.R;

import drag.DragViewPainter;

import dragpainter.DefaultDragViewPainter;

import memory.MemoryUtils;

import font.FontUtil;

import prefs.CleanupPrefs;

public class CleanupWidgetView extends LauncherItemView {

	private boolean isCleaning;
	private Context mContext;
	private ProgressBar mProgressBar;
	private TextView mUsedRam;
	private TextView mLastRam;
	/**
	 * Preference file and keys read when a clean starts and written after each measurement. The
	 * remain key holds used bytes, which is total minus available.
	 */
	public final static String FILE_PREF = "cleanup_widget_pref";
	public final static String KEY_PROGRESS = "progress";
	public final static String KEY_REMAIN_MEMORY_SIZE = "RemainMemorySize";

	public CleanupWidgetView(Context context) {
		this(context, null);
	}

	public CleanupWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CleanupWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {

			inflater.inflate(R.layout.cleaner_widget_sidebar_base,
					this);

			final View fastClean = findViewById(R.id.part_fastclean);
			mUsedRam = (TextView) findViewById(R.id.used_mem);
			mLastRam = (TextView) findViewById(R.id.last_mem);
			setTypeface();

			mProgressBar = (ProgressBar) findViewById(R.id.memory_progress);

			fastClean.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while isCleaning is set. It becomes true in onPreExecute
					// and becomes false only when the bar animation reaches the new level.
					if (!isCleaning) {
						doClean();
					}
				}
			});

		} catch (Exception e) {
			;
		}
	}

	private void setTypeface() {
		Typeface tf = FontUtil.getTypeface(mContext);
		if (tf != null) {
			int style = FontUtil.getTypefaceStyle(mContext);
			mUsedRam.setTypeface(tf, style);
			mLastRam.setTypeface(tf, style);
		}
	}

	protected void doClean() {
		new CleanTask().execute();
	}

	/**
	 * Runs one clean. onPreExecute and onPostExecute run on the UI thread around doInBackground,
	 * and the runnable they share animates the bar in two phases: first down to zero, then up to
	 * the new level.
	 */
	class CleanTask extends AsyncTask<Integer, Integer, Integer> {

		int remainingWarmupSteps;
		int animatedSteps;
		float mProgress;
		Runnable mRunnable;
		/**
		 * Used bytes saved at the last measurement. They are compared with the new used size to
		 * report how much was freed.
		 */
		long mOldRemain;

		String AvailMemory = "";
		String UsedMemory = "";
		long TotalMemorySize = 0;
		long UsedMemorySize = 0;
		float newProgress;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Cleaning and measuring run off the UI thread. The formatted strings are kept in
			// fields so that onPostExecute can show them.
			MemoryUtils.cleanMemory(mContext);
			TotalMemorySize = MemoryUtils.getTotalMemory();
			UsedMemorySize = TotalMemorySize
					- MemoryUtils.getAvailableMemory(mContext);

			UsedMemory = SizeFormatter.formatSize(UsedMemorySize);
			AvailMemory = SizeFormatter.formatSize(MemoryUtils
					.getAvailableMemory(mContext));

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			if (mUsedRam != null) {
				mUsedRam.setText(mContext.getString(
						R.string.cleaner_widget_memory_used, UsedMemory));
			}

			if (mLastRam != null) {
				mLastRam.setText(mContext.getString(
						R.string.cleaner_widget_memory_free, AvailMemory));
			}

			// Used fraction, for example 2 GiB used of 4 GiB gives 0.5. Setting it ends the
			// runnable's wait for a result.
			newProgress = (float) UsedMemorySize / (float) TotalMemorySize;

			if (mProgressBar != null && mRunnable != null) {
				// Restarts the animation in case it already stopped while waiting for newProgress;
				// a step still pending is dropped first, so only one chain drives the bar.
				mProgressBar.removeCallbacks(mRunnable);
				mProgressBar.postDelayed(mRunnable, 15);
			}

			CleanupPrefs config = CleanupPrefs
					.getInstance(mContext);
			config.putProgress(newProgress);
			config.putLong(FILE_PREF, KEY_REMAIN_MEMORY_SIZE,
					UsedMemorySize);
			config.commit(FILE_PREF);
		}

		@Override
		protected void onPreExecute() {
			SharedPreferences pref = mContext.getSharedPreferences(FILE_PREF,
					Context.MODE_PRIVATE);
			mProgress = pref.getFloat(KEY_PROGRESS, 0);
			mOldRemain = pref.getLong(KEY_REMAIN_MEMORY_SIZE, 0);

			isCleaning = true;
			// The warm-up length in 15 ms steps equals the saved percent. For example, a saved
			// 0.62 gives 62 steps that count the bar down from 61 to 0.
			remainingWarmupSteps = Math.round(mProgress * 100);
			animatedSteps = 0;
			// A value of -1 marks that the background result has not arrived yet.
			newProgress = -1f;

			if (mProgressBar != null) {
				mRunnable = new Runnable() {

					@Override
					public void run() {
						if (remainingWarmupSteps > 0) {
							remainingWarmupSteps--;
							mProgressBar
									.setProgress(remainingWarmupSteps);
							mProgressBar.postDelayed(
									mRunnable, 15);
							return;
						}

						// If warm-up is done but no result has arrived, the runnable stops posting
						// itself, and onPostExecute posts it again.
						if (newProgress == -1f) {
							return;
						}
						final int newPerProgress = Math.round(newProgress * 100);
						if (animatedSteps >= newPerProgress) {
							// Shifting right by 20 turns bytes into MiB. For example, 3072 MiB
							// saved before and 2560 MiB used now puts 512 in the toast, while zero
							// or a rise shows the nothing-to-release message.
							int memoryClean = (int) ((mOldRemain >> 20) - (float) (UsedMemorySize >> 20));
							Toast toast;

							if (memoryClean <= 0) {
								toast = Toast
										.makeText(
												mContext,
												R.string.cleaner_widget_toast_have_nothing_to_release,
												Toast.LENGTH_SHORT);
							} else {
								toast = Toast
										.makeText(
												mContext,
												mContext.getString(R.string.cleaner_widget_toast_have_release,
														memoryClean),
												Toast.LENGTH_SHORT);
							}

							toast.show();
							isCleaning = false;
							mProgressBar.removeCallbacks(mRunnable);
							return;
						}

						// Climbs one percent per 15 ms step from zero up to the rounded new level.
						animatedSteps++;
						mProgressBar
								.setProgress(animatedSteps);
						mProgressBar.postDelayed(mRunnable, 15);
					}
				};
				// The first step waits 300 ms before the warm-up begins.
				mProgressBar.postDelayed(mRunnable, 300);
			}
			super.onPreExecute();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Refreshes the figures each time the view is attached, so that the next clean's warm-up
		// starts from a recent level.
		updateData();
		super.onAttachedToWindow();
	}

	private void updateData() {
		long totalMemory = MemoryUtils.getTotalMemory();
		long remainMemory = totalMemory
				- MemoryUtils.getAvailableMemory(mContext);
		String usedUserMemory = SizeFormatter.formatSize(remainMemory);
		String remainUserMemory = SizeFormatter
				.formatSize(MemoryUtils.getAvailableMemory(mContext));
		if (mUsedRam != null) {
			mUsedRam.setText(mContext.getString(
					R.string.cleaner_widget_memory_used, usedUserMemory));
		}
		if (mLastRam != null) {
			mLastRam.setText(mContext.getString(
					R.string.cleaner_widget_memory_free, remainUserMemory));
		}
		if (mProgressBar != null) {
			// For example, 2.5 GiB used of 4 GiB gives 0.625, which the bar shows as 63 after
			// rounding.
			float progress = (float) remainMemory / (float) totalMemory;
			mProgressBar.setProgress(Math.round(progress * 100));

			CleanupPrefs config = CleanupPrefs
					.getInstance(mContext);
			config.putProgress(progress);
			config.putLong(FILE_PREF, KEY_REMAIN_MEMORY_SIZE, remainMemory);
			config.commit(FILE_PREF);
		}
	}

	@Override
	public float getScaleToResize() {
		return 1;
	}

	@Override
	public void getSourceVisualDragBounds(Rect bounds) {
		// Bounds while the view is being picked up are the same as those used on the workspace.
		getWorkspaceVisualDragBounds(bounds);
	}

	/**
	 * The view draws no separate icon or label, so these hooks return null or false or do nothing.
	 */
	@Override
	public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
		return null;
	}

	@Override
	public void stopBounce() {

	}

	public void startBounce() {

	}

	@Override
	public void setIconVisible(boolean visible) {

	}

	@Override
	public boolean shouldTextBeVisible() {
		return false;
	}

	@Override
	public void setTextVisibility(boolean visible) {

	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.cleaner_widget);
	}

	@Override
	public void setForceHideDot(boolean isForceHide) {

	}

	@NonNull
	@Override
	public DragViewPainter prepareDrawDragView() {
		return new DefaultDragViewPainter();
	}
}
