package com.cyratra.android.global_components.network;

import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

/**
 * The SDK's report senders, sharing one HttpManager.
 */
public class TBLNetworkManager
{
	private final TBLKustoHandler mKustoHandler;
	private final TBLKibanaHandler mKibanaHandler;

	public TBLNetworkManager()
	{
		final HttpManager httpManager = new HttpManager();
		mKustoHandler = new TBLKustoHandler(httpManager);
		mKibanaHandler = new TBLKibanaHandler(httpManager);
	}

	public TBLKustoHandler getKustoHandler()
	{
		return mKustoHandler;
	}

	public TBLKibanaHandler getKibanaHandler()
	{
		return mKibanaHandler;
	}
}
