package com.cyratra.android.global_components;

import android.content.Context;

/**
 * Holds the application context that Taboola.init was given.
 */
public class TBLTaboolaContextManager
{
	private static final TBLTaboolaContextManager sInstance = new TBLTaboolaContextManager();

	private Context mApplicationContext;

	public static TBLTaboolaContextManager getInstance()
	{
		return sInstance;
	}

	public void setApplicationContext(Context applicationContext)
	{
		mApplicationContext = applicationContext;
	}

	/**
	 * Null before Taboola.init.
	 */
	public Context getApplicationContext()
	{
		return mApplicationContext;
	}
}
