package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.gueh.impl.TBLDefaultGuehImpl;
import com.cyratra.android.global_components.network.TBLNetworkManager;

/**
 * The SDK's start.
 */
public class Taboola
{
	private static TaboolaImpl sTaboolaImpl;

	public static void init(Context context)
	{
		final Context applicationContext = context.getApplicationContext();
		TBLTaboolaContextManager.getInstance().setApplicationContext(applicationContext);
		final TBLNetworkManager networkManager = new TBLNetworkManager();
		sTaboolaImpl = new TaboolaImpl(new TBLAdvertisingIdInfo(applicationContext));
		new TBLDefaultGuehImpl(networkManager, applicationContext).start();
	}

	/**
	 * Null before init.
	 */
	public static TaboolaImpl getTaboolaImpl()
	{
		return sTaboolaImpl;
	}
}
