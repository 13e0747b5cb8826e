package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLKibanaHandler
{
	// The Kibana endpoint is a setting: no address is built in, and with none set a send fails.
	private static String sUrl;

	private final HttpManager mHttpManager;

	public TBLKibanaHandler(HttpManager httpManager)
	{
		mHttpManager = httpManager;
	}

	public static void setUrl(String url)
	{
		sUrl = url;
	}

	public void sendGUEHExceptionToKibana(TBLGlobalExceptionTBLKibanaReport report, HttpManager.NetworkResponse networkResponse)
	{
		mHttpManager.post(sUrl, report.toJson(), networkResponse);
	}
}
