package com.cyratra.android;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;

/**
 * What Taboola.init made.
 */
public class TaboolaImpl
{
	private final TBLAdvertisingIdInfo mAdvertisingIdInfo;

	TaboolaImpl(TBLAdvertisingIdInfo advertisingIdInfo)
	{
		mAdvertisingIdInfo = advertisingIdInfo;
	}

	public TBLAdvertisingIdInfo getAdvertisingIdInfo()
	{
		return mAdvertisingIdInfo;
	}
}
