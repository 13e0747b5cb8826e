package com.cyratra.android.global_components.gueh.impl;

import android.content.Context;

import com.cyratra.android.global_components.network.TBLNetworkManager;

/**
 * The GUEH that Taboola.init starts: after reporting, the crash goes back to the system.
 */
public class TBLDefaultGuehImpl extends TBLBaseGuehImpl
{
	public TBLDefaultGuehImpl(TBLNetworkManager tblNetworkManager, Context context)
	{
		super(tblNetworkManager, context);
	}

	@Override
	protected boolean shouldReturnEventToSystem()
	{
		return true;
	}
}
