/*
 * Base for Robolectric tests. Before each test a new stub company server starts and both API base
 * URLs point at it. After each test, background threads the test started are joined, queued
 * main-thread work runs and the server stops. The helpers poll the main looper, because work
 * posted back from background threads runs only when the test idles it.
 */
package com.dalnomex.ac_mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import acserver.CompanyServer;

import com.dalnomex.ac_mobile.api.AC_Api_Base;
import com.dalnomex.ac_mobile.page.AC_Application;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Runs each test against a fresh stub server that AC_Api_Base points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected CompanyServer server;
	protected AC_Application app;
	private Set<Thread> threadsBefore;

	@Before
	public void startServer() throws Exception {
		server = new CompanyServer();
		AC_Api_Base.API_SERVER_URL = server.url();
		AC_Api_Base.SERVER_URL = server.url();
		app = (AC_Application) RuntimeEnvironment.getApplication();
		// This snapshot of live threads lets stopServer tell which threads the test created.
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/** The app's background work (update checks, downloads) ends and posts back within its own test. */
	@After
	public void stopServer() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Unnamed threads get default names of the form Thread-N, which is what the app's new
			// Thread(...) calls create. Each one gets up to 10 s to end.
			if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	protected ShadowApplication shadowApp() {
		return shadowOf(app);
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	protected boolean within(int millis, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms. A condition still false at the deadline returns false instead of
		// failing.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", within(10000, condition));
	}

	/** Waits for the next activity the app starts and takes it off the list. */
	protected Intent nextStarted() throws InterruptedException {
		waitFor(() -> shadowApp().peekNextStartedActivity() != null);
		// peek only looks and get removes the intent, so each call uses up exactly one started
		// activity.
		return shadowApp().getNextStartedActivity();
	}
}
