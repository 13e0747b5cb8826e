/*
 * Picks a memory cache size in bytes as 15% of the memory the app may use. It uses the per-app
 * memory class from ActivityManager when an application context is available, and otherwise the
 * runtime's maximum heap.
 */
package com.cyratra.android.global_components.blicasso.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyratra.android.global_components.TBLTaboolaContextManager;

class CacheSize
{
	private static final float CACHE_PERCENT_OF_AVAILABLE_MEMORY = 0.15f;

	private static int androidRecommendedCacheSize()
	{
		final long maxMemory = Runtime.getRuntime().maxMemory();
		return (int) (CACHE_PERCENT_OF_AVAILABLE_MEMORY * maxMemory);
	}

	private static int calculateMemoryCacheSize(final Context context)
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

		long bytesInMb = 1024L * 1024L;
		// With android:largeHeap set, the larger memory class applies; a 256 MB class is
		// 268,435,456 bytes, giving a cache near 40 million bytes.
		long memoryClass = largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();

		long memoryClassBytes = memoryClass * bytesInMb;

		return (int) (CACHE_PERCENT_OF_AVAILABLE_MEMORY * memoryClassBytes);
	}

	static int getOptimalCacheSize()
	{
		final Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
		return context != null ? calculateMemoryCacheSize(context) : androidRecommendedCacheSize();
	}
}
