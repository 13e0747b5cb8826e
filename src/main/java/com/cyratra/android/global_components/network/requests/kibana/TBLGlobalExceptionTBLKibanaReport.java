package com.cyratra.android.global_components.network.requests.kibana;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A crash as sent to Kibana.
 */
public class TBLGlobalExceptionTBLKibanaReport
{
	private final Map<String, Object> mFields = new LinkedHashMap<>();

	public TBLGlobalExceptionTBLKibanaReport(String packageName, String message, String sdkVersion, String time, String advertisingId, String stack)
	{
		mFields.put("packageName", packageName);
		mFields.put("message", message);
		mFields.put("sdkVersion", sdkVersion);
		mFields.put("time", time);
		mFields.put("advertisingId", advertisingId);
		mFields.put("stack", stack);
	}

	public JSONObject toJson()
	{
		return new JSONObject(mFields);
	}
}
