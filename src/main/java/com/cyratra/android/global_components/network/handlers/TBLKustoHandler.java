package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLKustoHandler
{
	// The Kusto endpoint is a setting: no address is built in, and with none set a send fails.
	private static String sUrl;

	private final HttpManager mHttpManager;

	public TBLKustoHandler(HttpManager httpManager)
	{
		mHttpManager = httpManager;
	}

	public static void setUrl(String url)
	{
		sUrl = url;
	}

	public void sendEventToKusto(TBLGlobalExceptionTBLKustoReport report, HttpManager.NetworkResponse networkResponse)
	{
		mHttpManager.post(sUrl, report.toJson(), networkResponse);
	}
}
