package com.cyratra.lightnetwork.protocols.http;

/**
 * An answer other than 2xx (its code), or a request that failed (code -1).
 */
public class HttpError
{
	public final int mCode;
	public final String mMessage;

	public HttpError(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString()
	{
		return "HttpError{code=" + mCode + ", message=" + mMessage + "}";
	}
}
