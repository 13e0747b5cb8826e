package com.cyratra.lightnetwork.protocols.http;

import com.s10.launcher.util.IoUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON on the calling thread and answers through a NetworkResponse.
 */
public class HttpManager
{
	private static final int TIMEOUT = 5000;

	public interface NetworkResponse
	{
		void onResponse(HttpResponse response);

		void onError(HttpError error);
	}

	public void post(String url, JSONObject body, NetworkResponse networkResponse)
	{
		HttpURLConnection connection = null;
		final int code;
		final String message;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			final OutputStream out = connection.getOutputStream();
			try
			{
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				IoUtils.closeQuietly(out);
			}
			code = connection.getResponseCode();
			message = connection.getResponseMessage();
		}
		catch (IOException e)
		{
			networkResponse.onError(new HttpError(-1, e.toString()));
			return;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		if (code >= 200 && code < 300)
		{
			networkResponse.onResponse(new HttpResponse(code, message));
		}
		else
		{
			networkResponse.onError(new HttpError(code, message));
		}
	}
}
