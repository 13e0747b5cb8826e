package com.cyratra.android.global_components.advertisingid;

import android.content.Context;

import com.charging.AdIdProvider;

public class TBLAdvertisingIdInfo
{
	private final Context mContext;

	public TBLAdvertisingIdInfo(Context context)
	{
		mContext = context;
	}

	/**
	 * Asked of Play services on each call; "" on the main thread or when they can't give it.
	 */
	public String getAdvertisingId()
	{
		return AdIdProvider.getAdvertisingId(mContext);
	}
}
