/*
 * Walks the app the way a launch would. Each started intent is built into its activity and printed
 * with any URL its web view loaded, and the walk follows each screen to the next one.
 */
package com.dalnomex.ac_mobile;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Starts the app in its host here, Robolectric, against the stub company server, as a phone would:
 * the application from the manifest, then its launcher activity, then each screen it opens.
 * Run with: mvn -B -q test -Dtest=Start (the default test run leaves it out).
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(page, intent).setup().get();
			System.out.println("screen: " + page.getSimpleName());
			// Waits up to 3 s for the screen to start another one. The result is ignored, and
			// getNextStartedActivity then returns null, which ends the walk.
			within(3000, () -> shadowApp().peekNextStartedActivity() != null);
			WebView web = screen.findViewById(R.id.webView);
			if (web != null) {
				System.out.println("  loads: " + Shadows.shadowOf(web).getLastLoadedUrl());
			}
			intent = shadowApp().getNextStartedActivity();
		}
	}
}
