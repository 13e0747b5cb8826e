package com.cyratra.lightnetwork.protocols.http;

/**
 * A 2xx answer.
 */
public class HttpResponse
{
	public final int mCode;
	public final String mMessage;

	public HttpResponse(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString()
	{
		return "HttpResponse{code=" + mCode + ", message=" + mMessage + "}";
	}
}
