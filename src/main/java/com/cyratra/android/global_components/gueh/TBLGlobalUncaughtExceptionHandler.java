package com.cyratra.android.global_components.gueh;

import android.content.Context;
import android.text.TextUtils;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The global uncaught-exception handler (GUEH): installed as the default handler, it hands a crash
 * to each exception handler that takes it, and then to the handler that was there before.
 */
public abstract class TBLGlobalUncaughtExceptionHandler
{
	protected static final String TAG = TBLGlobalUncaughtExceptionHandler.class.getSimpleName();

	protected final Thread.UncaughtExceptionHandler mAndroidDefaultHandler;
	protected Throwable mLastThrownException;
	protected final List<TBLExceptionHandler> mTBLExceptionHandlerList = new ArrayList<>();

	public TBLGlobalUncaughtExceptionHandler(TBLNetworkManager tblNetworkManager, Context context)
	{
		this(Thread.getDefaultUncaughtExceptionHandler());
		mTBLExceptionHandlerList.add(new TBLSDKExceptionHandler(context, tblNetworkManager));
	}

	public TBLGlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler androidDefaultHandler)
	{
		mAndroidDefaultHandler = androidDefaultHandler;
	}

	/**
	 * The same crash: same class, message and stack.
	 */
	protected boolean checkSameException(Throwable exception, Throwable lastException)
	{
		return lastException != null
				&& exception.getClass() == lastException.getClass()
				&& TextUtils.equals(exception.getMessage(), lastException.getMessage())
				&& Arrays.equals(exception.getStackTrace(), lastException.getStackTrace());
	}

	protected abstract Thread.UncaughtExceptionHandler getGUEHBehaviour();

	public void start()
	{
		// A behaviour is declared inside a GUEH class; one already installed is not wrapped again.
		final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		final Class<?> owner = current != null ? current.getClass().getEnclosingClass() : null;
		if (owner != null && TBLGlobalUncaughtExceptionHandler.class.isAssignableFrom(owner))
		{
			TBLLogger.d(TAG, "start | the default handler already is a GUEH.");
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(getGUEHBehaviour());
	}
}
