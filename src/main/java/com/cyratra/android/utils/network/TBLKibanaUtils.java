package com.cyratra.android.utils.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TBLKibanaUtils
{
	/**
	 * The current time in UTC, as 2020-01-31T23:59:59.999Z.
	 */
	public static String getISO8601currentTime()
	{
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
