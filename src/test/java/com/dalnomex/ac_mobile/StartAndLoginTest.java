/*
 * Tests start-up routing and the login page against the stub server. First start goes through the
 * guide, and later starts go to login or straight home depending on auto-login. The login paths
 * are checked for what they store and which page they open, and the demo login, the register and
 * reset links and the page-finishing helpers are covered too.
 */
package com.dalnomex.ac_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.Index;
import com.dalnomex.ac_mobile.page.LoginActivity;
import com.dalnomex.ac_mobile.page.guide.GuideViewActivity;
import com.dalnomex.ac_mobile.page.home.SaasWebPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

	private String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartOpensGuideWhoseButtonOpensLogin() throws Exception {
		// Nothing is stored yet, so Index sees a first start and must route to the guide.
		Robolectric.buildActivity(Index.class).setup();
		assertEquals(GuideViewActivity.class.getName(), started(nextStarted()));

		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		guide.findViewById(R.id.gudie_goto).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), started(login));
		assertTrue(guide.isFinishing());

		Robolectric.buildActivity(LoginActivity.class, login).setup();
		// Reading with a default of true means only a stored false passes, so opening login must
		// record that the first start is over.
		assertFalse(AC_Application.mSharedPref.getBoolean(Constant.IS_FIRSTSTART, true));
	}

	@Test
	public void laterStartsOpenHomeWithAutoLoginElseLogin() throws Exception {
		// With first start over and auto-login off by default, Index must route to login. Turning
		// auto-login on must route home instead.
		AC_Application.mSharedPref.putBoolean(Constant.IS_FIRSTSTART, false);
		Robolectric.buildActivity(Index.class).setup();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));

		AC_Application.mSharedPref.putBoolean(Constant.IS_AUTOLOGIN, true);
		Robolectric.buildActivity(Index.class).setup();
		assertEquals(SaasWebPage.class.getName(), started(nextStarted()));
	}

	private LoginActivity loginWith(String usercode, String password) {
		// Each call builds a new login page, fills both fields and clicks login. It returns the
		// page so the errors on its fields can be checked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ui_username_input)).setText(usercode);
		((EditText) login.findViewById(R.id.ui_password_input)).setText(password);
		login.findViewById(R.id.ui_login_btn).performClick();
		return login;
	}

	@Test
	public void loginSavesTokenStartsSyncAndOpensHome() throws Exception {
		loginWith("zhangsan", "abc123");
		Intent home = nextStarted();
		assertEquals(SaasWebPage.class.getName(), started(home));
		String token = AC_Application.mSharedPref.getString(Constant.Token);
		assertFalse(token.isEmpty());
		// The saved token must be the same one handed to the home page as an extra, alongside a
		// this_url extra.
		assertEquals(token, home.getStringExtra("token"));
		assertTrue(home.hasExtra("this_url"));
		assertTrue(AC_Application.mSharedPref.getBoolean(Constant.IS_AUTOLOGIN));
		// Login also starts the background sync, and its finish shows up as a non-empty sync time.
		waitFor(() -> !AC_Application.mSharedPref.getString(Constant.SyncTime).isEmpty());
	}

	@Test
	public void loginErrorPathsSaveNoToken() throws Exception {
		// Four failure paths follow in order: refused password, blank usercode, no network and
		// unreachable server. None of them may leave a token.
		loginWith("zhangsan", "wrong");
		String refused = app.getString(R.string.message_invalid_username_password);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AC_Application.mSharedPref.getString(Constant.Token));
		assertNull(shadowApp().getNextStartedActivity());

		// Clearing the recorded dialog means a null latest dialog proves that the next attempts
		// showed no progress dialog.
		ShadowDialog.reset();
		// A single space counts as empty because the check trims the input.
		LoginActivity login = loginWith(" ", "abc123");
		EditText usercode = login.findViewById(R.id.ui_username_input);
		assertEquals(app.getString(R.string.login_usercode) + " 不能为空", usercode.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network must stop login with the same connection toast that
		// validateInternet shows, before any dialog.
		shadowOf(network).setActiveNetworkInfo(null);
		loginWith("zhangsan", "abc123");
		assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The network is restored before the server stops, so this attempt gets past the
		// connection check and fails on the request itself.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		server.stop();
		loginWith("zhangsan", "abc123");
		String unrecoverable = app.getString(R.string.unrecoverable_error);
		waitFor(() -> unrecoverable.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AC_Application.mSharedPref.getString(Constant.Token));
	}

	@Test
	public void demoLoginKeepsNoPasswordNorAutoLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The demo button must log in with a token under the demo user name, while storing no
		// password and leaving auto-login off.
		login.findViewById(R.id.ui_btn_yanshi).performClick();
		assertEquals(SaasWebPage.class.getName(), started(nextStarted()));
		assertEquals("演示用户", AC_Application.mSharedPref.getString(Constant.USERNAME));
		assertFalse(AC_Application.mSharedPref.getString(Constant.Token).isEmpty());
		assertEquals("", AC_Application.mSharedPref.getString(Constant.PASSWORD));
		assertFalse(AC_Application.mSharedPref.getBoolean(Constant.IS_AUTOLOGIN));
	}

	@Test
	public void registerAndResetPasswordOpenTheirPages() throws Exception {
		// Register and reset-password must open the web page with the matching open_url path.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ui_btn_register).performClick();
		assertEquals("/mobile/view/register/register.jsp", nextStarted().getStringExtra("open_url"));
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ui_btn_resetpwd).performClick();
		assertEquals("/mobile/view/repassword.jsp", nextStarted().getStringExtra("open_url"));
	}

	@Test
	public void exitFinishesEveryPageAndReturnActivityTheTopLevels() throws Exception {
		GuideViewActivity first = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		GuideViewActivity second = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		GuideViewActivity third = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		// With three pages registered, returnActivity(2) is expected to finish the two newest
		// pages and leave the first.
		app.returnActivity(2);
		assertFalse(first.isFinishing());
		assertTrue(second.isFinishing());
		assertTrue(third.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back on login shows the exit dialog. Confirming it must finish every registered page,
		// which may happen after the click, hence waitFor.
		login.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> first.isFinishing() && login.isFinishing());
	}
}
