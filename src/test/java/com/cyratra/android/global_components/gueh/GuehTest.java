/*
 * Robolectric tests of the SDK's crash reporting. A local HttpServer on a free port records every
 * body posted to /kusto and /kibana, and both handler URLs point at it. Each test feeds crafted
 * exceptions either to TBLSDKExceptionHandler or to the default handler that init installs. The
 * tests check which crashes are claimed, that an SDK crash reaches both endpoints and then the
 * previous handler, and that only a successful /kibana send is remembered, so a repeat goes to
 * /kusto alone.
 */
package com.cyratra.android.global_components.gueh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuehTest
{
	/**
	 * These lists are copy-on-write because the server thread appends to them while the test
	 * thread reads them.
	 */
	private final List<String> mKusto = new CopyOnWriteArrayList<>();
	private final List<String> mKibana = new CopyOnWriteArrayList<>();
	/**
	 * The field is volatile so a status set on the test thread is seen by the server thread. A
	 * test sets 500 here to make /kibana fail.
	 */
	private volatile int mKibanaStatus = 200;
	private HttpServer mServer;
	private Thread.UncaughtExceptionHandler mSavedHandler;
	private Application mApp;

	@Before
	public void setUp() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/kusto", exchange -> answer(exchange, mKusto, 200));
		mServer.createContext("/kibana", exchange -> answer(exchange, mKibana, mKibanaStatus));
		mServer.start();
		final String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		TBLKustoHandler.setUrl(base + "/kusto");
		TBLKibanaHandler.setUrl(base + "/kibana");
		// init replaces the default handler, so the current one is saved here and tearDown
		// restores it. Later tests then run without the SDK's handler.
		mSavedHandler = Thread.getDefaultUncaughtExceptionHandler();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		Thread.setDefaultUncaughtExceptionHandler(mSavedHandler);
		TBLKustoHandler.setUrl(null);
		TBLKibanaHandler.setUrl(null);
		mServer.stop(0);
	}

	private static void answer(HttpExchange exchange, List<String> bodies, int status) throws IOException
	{
		bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	private static StackTraceElement[] frames(String className)
	{
		return new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 7)};
	}

	/** A crash whose own stack is the app's, and whose cause's stack holds causeClass. */
	private static RuntimeException crash(String message, String causeClass)
	{
		final IllegalStateException cause = new IllegalStateException("cause");
		cause.setStackTrace(frames(causeClass));
		final RuntimeException crash = new RuntimeException(message, cause);
		// The outer stack names a launcher class, so only the cause's single frame can tie the
		// crash to the SDK package.
		crash.setStackTrace(frames("com.s10.launcher.Launcher"));
		return crash;
	}

	@Test
	public void initReportsAnSdkCrashToBothEndpointsThenToThePriorHandler() throws Exception
	{
		final List<Throwable> prior = new CopyOnWriteArrayList<>();
		final Thread.UncaughtExceptionHandler priorHandler = (thread, ex) -> prior.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(priorHandler);
		Taboola.init(mApp);
		final Thread.UncaughtExceptionHandler gueh = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not put another wrapper in front of the first. The handler read after
		// the first call must still be the one in place.
		Taboola.init(mApp);
		assertSame("a second start does not wrap the GUEH", gueh, Thread.getDefaultUncaughtExceptionHandler());

		final RuntimeException crash = crash("boom", "com.cyratra.android.Widget");
		// The handler is called directly on the test thread, and both sends have finished by the
		// time the asserts below run.
		gueh.uncaughtException(Thread.currentThread(), crash);

		assertEquals(1, mKusto.size());
		assertEquals("boom", new JSONObject(mKusto.get(0)).getString("message"));
		assertEquals(1, mKibana.size());
		final JSONObject kibana = new JSONObject(mKibana.get(0));
		assertEquals("boom", kibana.getString("message"));
		assertEquals(mApp.getPackageName(), kibana.getString("packageName"));
		// The prior handler receives the very same throwable after the reports are sent, so the
		// app's own crash handling still runs.
		assertEquals(1, prior.size());
		assertSame(crash, prior.get(0));
	}

	@Test
	public void takesOnlyCrashesThroughTheSdkPackage()
	{
		final TBLSDKExceptionHandler handler = new TBLSDKExceptionHandler(mApp, new TBLNetworkManager());

		// A cause frame only counts when it is in com.cyratra.android itself. Frames from the
		// launcher's classes and from the plus and vertical subpackages are refused.
		assertTrue(handler.isHandling(crash("m", "com.cyratra.android.Widget")));
		assertFalse(handler.isHandling(crash("m", "com.s10.launcher.Workspace")));
		assertFalse(handler.isHandling(crash("m", "com.cyratra.android.plus.Feed")));
		assertFalse(handler.isHandling(crash("m", "com.cyratra.android.vertical.Feed")));
	}

	@Test
	public void theSameCrashAgainGoesToKustoOnly()
	{
		Taboola.init(mApp);
		final TBLSDKExceptionHandler handler = new TBLSDKExceptionHandler(mApp, new TBLNetworkManager());
		final RuntimeException crash = crash("again", "com.cyratra.android.Widget");

		handler.handle(crash);
		// The second handle of the same crash still posts to /kusto, but it is recognised as
		// already sent to /kibana.
		handler.handle(crash);

		assertEquals(2, mKusto.size());
		assertEquals(1, mKibana.size());
	}

	@Test
	public void aFailedKibanaSendIsNotRemembered()
	{
		Taboola.init(mApp);
		// While /kibana answers 500, the crash is not saved as the last one detected. After the
		// status returns to 200, the second attempt posts to /kibana again, and /kusto receives
		// both attempts.
		mKibanaStatus = 500;
		final TBLSDKExceptionHandler handler = new TBLSDKExceptionHandler(mApp, new TBLNetworkManager());
		final RuntimeException crash = crash("lost", "com.cyratra.android.Widget");

		handler.handle(crash);
		assertNull(TBLSharedPrefUtil.getLastCrashDetected(mApp).first);
		mKibanaStatus = 200;
		handler.handle(crash);

		assertEquals(2, mKibana.size());
		assertEquals(2, mKusto.size());
	}
}
