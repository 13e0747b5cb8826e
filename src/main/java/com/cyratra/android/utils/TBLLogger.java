package com.cyratra.android.utils;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public class TBLLogger
{
	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, message);
	}
}
