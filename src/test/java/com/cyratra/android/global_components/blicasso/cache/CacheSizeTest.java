/*
 * Robolectric tests of CacheSize.getOptimalCacheSize. With an application context set, the result
 * is 15 percent of the ActivityManager memory class in bytes. Without one, it falls back to 15
 * percent of the JVM's maximum heap.
 */
package com.cyratra.android.global_components.blicasso.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.cyratra.android.global_components.TBLTaboolaContextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheSizeTest
{
	@After
	public void tearDown()
	{
		// The context manager is a shared singleton, so it is cleared here to keep one test's
		// context out of the next test.
		TBLTaboolaContextManager.getInstance().setApplicationContext(null);
	}

	@Test
	public void fifteenPercentOfTheMemoryClassWithTheContext()
	{
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
		TBLTaboolaContextManager.getInstance().setApplicationContext(app);

		// A memory class of 256 MB is 268435456 bytes, and 268435456 × 15 / 100 = 40265318 bytes.
		// The result may be off by one.
		assertEquals(256L * 1024 * 1024 * 15 / 100, CacheSize.getOptimalCacheSize(), 1);
	}

	@Test
	public void fifteenPercentOfTheHeapWithoutTheContext()
	{
		TBLTaboolaContextManager.getInstance().setApplicationContext(null);

		// 0.15f is a float: the size is within a millionth.
		final long expected = Runtime.getRuntime().maxMemory() * 15 / 100;
		assertEquals(expected, CacheSize.getOptimalCacheSize(), expected / 1e6);
	}
}
