package com.cyratra.android.global_components.network.requests.kusto;

import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A crash as sent to Kusto: its class, message and whole stack with the causes.
 */
public class TBLGlobalExceptionTBLKustoReport
{
	private final Map<String, Object> mFields = new LinkedHashMap<>();

	public TBLGlobalExceptionTBLKustoReport(Throwable throwable)
	{
		mFields.put("exception", throwable.getClass().getName());
		mFields.put("message", throwable.getMessage());
		mFields.put("stack", Log.getStackTraceString(throwable));
	}

	public JSONObject toJson()
	{
		return new JSONObject(mFields);
	}
}
