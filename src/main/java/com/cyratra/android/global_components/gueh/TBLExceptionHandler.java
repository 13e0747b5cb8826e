package com.cyratra.android.global_components.gueh;

/**
 * One of the handlers that the GUEH hands a crash to.
 */
public abstract class TBLExceptionHandler
{
	/**
	 * Whether this handler takes the crash.
	 */
	public abstract boolean isHandling(Throwable throwable);

	public abstract void handle(Throwable throwable);
}
