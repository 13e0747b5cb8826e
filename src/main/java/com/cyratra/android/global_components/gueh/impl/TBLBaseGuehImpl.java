/*
 * Supplies the process-wide uncaught-exception behaviour: each throwable is offered to every
 * registered exception handler that claims it, then it is either passed to the prior Android
 * handler or the process exits, as the subclass decides.
 */
package com.cyratra.android.global_components.gueh.impl;

import android.content.Context;

import com.cyratra.android.global_components.gueh.TBLExceptionHandler;
import com.cyratra.android.global_components.gueh.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;

/**
 * Base class for GUEH implementations.
 */


public abstract class TBLBaseGuehImpl extends TBLGlobalUncaughtExceptionHandler
{
	public TBLBaseGuehImpl(TBLNetworkManager tblNetworkManager, Context context)
	{
		super(tblNetworkManager, context);
	}

	public TBLBaseGuehImpl(Thread.UncaughtExceptionHandler androidDefaultHandler)
	{
		super(androidDefaultHandler);
	}

	@Override
	protected Thread.UncaughtExceptionHandler getGUEHBehaviour()
	{
		return new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(final Thread thread, final Throwable ex)
			{
				// A null throwable goes straight to the default handler, with no reporting.
				if (ex == null)
				{
					mAndroidDefaultHandler.uncaughtException(thread, ex);
					return;
				}
				// If the same exception arrives again, the process exits at once instead of
				// running the handlers a second time.
				if (checkSameException(ex, mLastThrownException))
				{
					TBLLogger.d(TAG, "taboolaExceptionHandler | GUEH.start() found current handler to be GUEH, avoiding looping error.");
					System.exit(0);
				}

				mLastThrownException = ex;

				for (final TBLExceptionHandler exceptionHandler : mTBLExceptionHandlerList)
				{
					if (exceptionHandler.isHandling(ex))
					{
						exceptionHandler.handle(ex);
					}
				}

				// Runs only after every claiming handler's handle has returned, so blocking report
				// sends have finished or timed out first.
				if (shouldReturnEventToSystem())
				{
					final String exceptionMessage = ex.getLocalizedMessage();
					TBLLogger.d(TAG, "Returning the following exception to prior exception handler: " + exceptionMessage);
					mAndroidDefaultHandler.uncaughtException(thread, ex);
				}
				else
				{
					System.exit(0);
				}
			}
		};
	}

	protected abstract boolean shouldReturnEventToSystem();
}
