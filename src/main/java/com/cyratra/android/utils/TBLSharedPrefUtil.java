package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The SDK's own preferences.
 */
public class TBLSharedPrefUtil
{
	private static final String PREFS_NAME = "taboola_shared_prefs";
	private static final String LAST_CRASH_MESSAGE = "last_crash_message";
	private static final String LAST_CRASH_STACK = "last_crash_stack";

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Written at once: it is called while the process is crashing.
	 */
	public static void setLastCrashDetected(Context context, String message, String stack)
	{
		getPrefs(context).edit().putString(LAST_CRASH_MESSAGE, message).putString(LAST_CRASH_STACK, stack).commit();
	}

	/**
	 * The message and the stack of the last crash reported to Kibana; nulls when there is none.
	 */
	public static Pair<String, String> getLastCrashDetected(Context context)
	{
		final SharedPreferences prefs = getPrefs(context);
		return new Pair<>(prefs.getString(LAST_CRASH_MESSAGE, null), prefs.getString(LAST_CRASH_STACK, null));
	}
}
