/*
 * Reports uncaught throwables that pass through the SDK's own packages to two remote logging
 * handlers taken from the network manager. isHandling gathers the stack frames of the throwable
 * and its whole cause chain and matches their class names against the package constants. handle
 * then picks one action per destination, and handleCrashAction posts the matching sends to a
 * single background looper thread. The caller blocks on a latch until every action finishes or the
 * timeout passes, so reports get a chance to go out before the process moves on or ends.
 */
package com.cyratra.android.global_components.gueh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.android.utils.network.TBLKibanaUtils;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TBLSDKExceptionHandler extends TBLExceptionHandler
{
	private static final String TAG = TBLSDKExceptionHandler.class.getSimpleName();


	/**
	 * A frame counts as the SDK's when its class name contains this package but neither of the two
	 * sub-package names below; containment is tested, not a prefix.
	 */
	private static final String TABOOLA_SDK_PKG = "com.cyratra.android";

	private static final String TABOOLA_SDK_PLUS_PKG = "com.cyratra.android.plus";
	private static final String TABOOLA_SDK_VERTICAL_PKG = "com.cyratra.android.vertical";

	private static final int REPORT_TIMEOUT = 5; // in seconds

	private Context mContext;
	private TBLNetworkManager mTBLNetworkManager;

	/**
	 * Bound to the looper of a thread started in the constructor, so report sends run one at a
	 * time and off the crashing thread.
	 */
	private final Handler mHandler;
	private final TBLKustoHandler mTBLKustoHandler;
	private final TBLKibanaHandler mTBLKibanaHandler;

	public TBLSDKExceptionHandler(final Context context, final TBLNetworkManager networkManager)
	{
		super();
		mContext = context;
		mTBLNetworkManager = networkManager;

		final Looper looper = createReportLooper();
		mHandler = new Handler(looper);

		// The network manager must be non-null here; both handlers are captured once and reused
		// for every report.
		mTBLKustoHandler = mTBLNetworkManager.getKustoHandler();
		mTBLKibanaHandler = mTBLNetworkManager.getKibanaHandler();
	}

	/**
	 * Runs on the report thread inside the posted task, so the advertising ID lookup happens
	 * there; missing advertising info yields an empty ID rather than null.
	 */
	private TBLGlobalExceptionTBLKibanaReport buildGlobalExceptionReport(@NonNull Throwable throwable)
	{
		final String packageName = mContext.getPackageName();
		final String exceptionMessage = throwable.getLocalizedMessage();
		final String sdkVersion = "3.5.3";
		final String isoTimeNow = TBLKibanaUtils.getISO8601currentTime();

		TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();

		final String advertisingID = advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : "";

		final String exceptionStack = Arrays.toString(throwable.getStackTrace());

		return new TBLGlobalExceptionTBLKibanaReport(packageName,
				exceptionMessage,
				sdkVersion,
				isoTimeNow,
				advertisingID,
				exceptionStack);

	}

	private Looper createReportLooper()
	{

		final HandlerThread sdkExceptionHandlerThread = new HandlerThread("SDKExceptionHandler");
		sdkExceptionHandlerThread.start();
		return sdkExceptionHandlerThread.getLooper();
	}

	private void handleCrashAction(@NonNull Throwable throwable, @ACTIONS Integer... actions)
	{
		if (actions.length == 0)
		{
			return;
		}

		// The latch holds one count per action, whether or not the action sends anything, so the
		// wait ends only when every action has finished; for KUSTO and NOTHING the count is 2,
		// NOTHING drops it to 1 at once, and the Kusto callback drops it to 0.
		final CountDownLatch countDownLatch = new CountDownLatch(actions.length);
		for (final int action : actions)
		{
			switch (action)
			{
				case ACTIONS.NOTHING:
					break;
				case ACTIONS.KUSTO:
					sendExceptionToKusto(throwable, countDownLatch);
					break;
				case ACTIONS.KIBANA:
					sendExceptionToKibana(throwable, countDownLatch);
					break;
			}
			// Actions that send no report count down right away
			if (action != ACTIONS.KUSTO && action != ACTIONS.KIBANA)
			{
				countDownLatch.countDown();
			}
		}

		try
		{
			// Returns after the timeout even if no callback fires; the result is ignored, so
			// handling continues without the pending report.
			countDownLatch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			TBLLogger.e(TAG, "handleCrashAction thread interrupted while waiting for report.");
		}
	}

	private boolean searchElementsForPackageName(@NonNull ArrayList<StackTraceElement> stackTraceElementArrayList)
	{
		String className;
		for (final StackTraceElement stackTraceElement : stackTraceElementArrayList)
		{
			className = stackTraceElement.getClassName();
			if (!TextUtils.isEmpty(className))
			{
				if (className.contains(TABOOLA_SDK_PKG) && !className.contains(TABOOLA_SDK_PLUS_PKG) && !className.contains(TABOOLA_SDK_VERTICAL_PKG))
				{
					return true;
				}
			}
		}

		return false;
	}

	private void sendExceptionToKibana(@NonNull final Throwable throwable, @NonNull final CountDownLatch countDownLatch)
	{
		final String exceptionMessage = throwable.getLocalizedMessage();

		TBLLogger.e(TAG, "Sending exception to Kibana. Message: " + exceptionMessage);

		// Only the post happens here; the report is built and sent on the report thread, and the
		// latch is released from whichever callback runs.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mTBLKibanaHandler.sendGUEHExceptionToKibana(
						buildGlobalExceptionReport(throwable),
						new HttpManager.NetworkResponse()
						{
							@Override
							public void onError(HttpError error)
							{
								TBLLogger.e(TAG, "sendExceptionToKibana | Exception not reported, error: " + error);
								countDownLatch.countDown();
							}

							@Override
							public void onResponse(HttpResponse response)
							{
								TBLLogger.d(TAG, "sendExceptionToKibana | Exception reported, response: " + response);
								// Only a confirmed send records the crash, using getMessage and
								// the printed stack, which is what shouldSendCrashReportToKibana
								// compares against; a failed send leaves the old record, so the
								// same crash is tried again next time.
								TBLSharedPrefUtil.setLastCrashDetected(mContext, throwable.getMessage(), Arrays.toString(throwable.getStackTrace()));
								countDownLatch.countDown();
							}
						}
				);
			}
		});
	}

	private void sendExceptionToKusto(@NonNull final Throwable throwable, @NonNull final CountDownLatch countDownLatch)
	{
		final String exceptionMessage = throwable.getLocalizedMessage();

		TBLLogger.e(TAG, "Sending exception to Kusto.  Message: " + exceptionMessage);

		// Unlike the Kibana path, this report is built on the calling thread before posting.
		final TBLGlobalExceptionTBLKustoReport exceptionReport = new TBLGlobalExceptionTBLKustoReport(throwable);

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mTBLKustoHandler.sendEventToKusto(
						exceptionReport,
						new HttpManager.NetworkResponse()
						{
							@Override
							public void onError(HttpError error)
							{
								TBLLogger.e(TAG, "sendExceptionToKusto | Exception not reported, error: " + error);
								countDownLatch.countDown();
							}

							@Override
							public void onResponse(HttpResponse response)
							{
								TBLLogger.d(TAG, "sendExceptionToKusto | Exception reported, response: " + response);
								countDownLatch.countDown();
							}
						}
				);
			}
		});
	}

	@ACTIONS
	private int shouldSendCrashReportToKibana(@NonNull Throwable exception)
	{
		@ACTIONS
		int decision = ACTIONS.NOTHING;

		// Both the message and the stack string must match the stored pair to skip the send;
		// TextUtils.equals treats two nulls as equal, so a null message matches a stored null
		// message.
		final Pair<String, String> lastCrashDetected = TBLSharedPrefUtil.getLastCrashDetected(mContext);
		final String savedMessage = lastCrashDetected.first;
		final String savedStack = lastCrashDetected.second;

		final boolean isEqualMessage = TextUtils.equals(savedMessage, exception.getMessage());
		final boolean isEqualStack = TextUtils.equals(savedStack, Arrays.toString(exception.getStackTrace()));
		final boolean isCrashNotAlreadyReported = !(isEqualMessage && isEqualStack);
		if (isCrashNotAlreadyReported)
		{
			decision = ACTIONS.KIBANA;
		}

		return decision;
	}

	@ACTIONS
	private int shouldSendCrashReportToKusto()
	{
		return ACTIONS.KUSTO;
	}

	@Override
	public void handle(@NonNull final Throwable throwable)
	{
		final String throwableMessage = throwable.getLocalizedMessage();
		TBLLogger.e(TAG, "Exception message: " + throwableMessage);

		// Kusto is listed first, so its send is posted ahead of the Kibana one on the single
		// report thread.
		handleCrashAction(throwable, shouldSendCrashReportToKusto(), shouldSendCrashReportToKibana(throwable));
	}

	@Override
	public boolean isHandling(@NonNull final Throwable throwable)
	{
		// Copies into a mutable list because Arrays.asList is fixed-size and the cause frames are
		// appended below.
		final ArrayList<StackTraceElement> stackTraceElementArrayList = new ArrayList<>(Arrays.asList(throwable.getStackTrace()));
		Throwable exceptionCause;
		Throwable currentThrowable = throwable;

		// Walks getCause until it returns null, so a matching frame anywhere in a wrapped cause
		// also makes this handler claim the throwable.
		while ((exceptionCause = currentThrowable.getCause()) != null)
		{
			currentThrowable = exceptionCause;
			stackTraceElementArrayList.addAll(Arrays.asList(exceptionCause.getStackTrace()));
		}

		return searchElementsForPackageName(stackTraceElementArrayList);
	}

	/**
	 * Source-only retention means lint checks these constants but they are plain ints at runtime;
	 * NOTHING is -1, so it never collides with the two send actions.
	 */
	@IntDef({ACTIONS.NOTHING, ACTIONS.KUSTO, ACTIONS.KIBANA})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ACTIONS
	{
		int NOTHING = -1;
		int KUSTO = 0;
		int KIBANA = 1;
	}
}
