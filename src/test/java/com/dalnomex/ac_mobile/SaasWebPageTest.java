/*
 * Tests the web home page against the stub server. It covers auto-login with stored credentials,
 * loading pages with the token, and routing links to the phone, SMS, mail, WeChat or the web view.
 * It also covers logout through the login link, photo upload through the file chooser, and back
 * handling. Each test seeds shared preferences, opens the page through a full lifecycle and checks
 * the shadow web view and the started intents.
 */
package com.dalnomex.ac_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.LoginActivity;
import com.dalnomex.ac_mobile.page.home.SaasWebPage;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class SaasWebPageTest extends AppTestBase {

	private void saveLogin(String usercode, String password, String token) {
		// Stores the credentials and token that the page's auto-login reads when no token extra is
		// given.
		AC_Application.mSharedPref.putBoolean(Constant.IS_AUTOLOGIN, true);
		AC_Application.mSharedPref.putString(Constant.USERCODE, usercode);
		AC_Application.mSharedPref.putString(Constant.PASSWORD, password);
		AC_Application.mSharedPref.putString(Constant.Token, token);
	}

	private SaasWebPage open(Intent intent) {
		return Robolectric.buildActivity(SaasWebPage.class, intent).setup().get();
	}

	private ShadowWebView web(SaasWebPage page) {
		return shadowOf((WebView) page.findViewById(R.id.webView));
	}

	@Test
	public void autoLoginLoadsHomeWithTheNewToken() throws Exception {
		saveLogin("zhangsan", "abc123", "old-token");
		// With no token extra the page logs in again in the background. The stub is expected to
		// accept this password and give out a token other than the stored one, which the loaded
		// address must carry along with a time parameter.
		SaasWebPage page = open(new Intent());
		waitFor(() -> web(page).getLastLoadedUrl() != null);
		String token = AC_Application.mSharedPref.getString(Constant.Token);
		assertNotEquals("old-token", token);
		assertTrue(web(page).getLastLoadedUrl().startsWith(
				server.url() + "/mobile/index.jsp?token=" + token + "&time="));
	}

	@Test
	public void refusedAutoLoginOpensLogin() throws Exception {
		saveLogin("zhangsan", "wrong", "old-token");
		// A refused login must open the login page and finish this one instead of loading
		// anything.
		SaasWebPage page = open(new Intent());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void openUrlLoadsThatPageWithTheSavedToken() {
		saveLogin("zhangsan", "abc123", "tok1");
		// With open_url the saved token is used directly, so the load is checked at once without
		// waitFor.
		SaasWebPage page = open(new Intent().putExtra("open_url", "/mobile/view/repassword.jsp"));
		assertTrue(web(page).getLastLoadedUrl().startsWith(
				server.url() + "/mobile/view/repassword.jsp?token=tok1&time="));
		// When a page finishes loading, the view with id view must be hidden.
		web(page).getWebViewClient().onPageFinished(page.findViewById(R.id.webView), server.url());
		assertFalse(page.findViewById(R.id.view).isShown());
	}

	@Test
	public void linksOpenTheMatchingApps() throws Exception {
		// A token extra skips auto-login, so links can be passed straight to the web view client.
		SaasWebPage page = open(new Intent().putExtra("token", "tok1"));
		WebView webView = page.findViewById(R.id.webView);
		WebViewClient client = web(page).getWebViewClient();

		client.shouldOverrideUrlLoading(webView, "tel:10086");
		assertEquals(Uri.parse("tel:10086"), nextStarted().getData());

		// The query form is percent-decoded and the address is rewritten to smsto. The semicolon
		// form that follows must give its body in the same way.
		client.shouldOverrideUrlLoading(webView, "sms:10086?body=%E4%BD%A0%E5%A5%BD");
		Intent sms = nextStarted();
		assertEquals(Uri.parse("smsto:10086"), sms.getData());
		assertEquals("你好", sms.getStringExtra("sms_body"));
		client.shouldOverrideUrlLoading(webView, "sms:10010;body=hi");
		assertEquals("hi", nextStarted().getStringExtra("sms_body"));

		// mailto is split into a SENDTO address with subject and body extras.
		client.shouldOverrideUrlLoading(webView, "mailto:a@b.cn?subject=Hello&body=World");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:a@b.cn"), mail.getData());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("World", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Ordinary web links stay in the web view, loaded exactly as given with their encoding
		// kept.
		client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/mobile/view/list.jsp?q=a%26b%3D1");
		assertEquals("http://127.0.0.1/mobile/view/list.jsp?q=a%26b%3D1", web(page).getLastLoadedUrl());
	}

	@Test
	public void weixinLinkReachesTheWeChatApp() throws Exception {
		SaasWebPage page = open(new Intent().putExtra("token", "tok1"));
		// The weixin: payload is JSON with subject, body and link. The test expects an intent
		// aimed at the WeChat package that carries the link in the OpenSDK webpage URL extra.
		web(page).getWebViewClient().shouldOverrideUrlLoading(page.findViewById(R.id.webView),
				"weixin:{\"subject\":\"报销单\",\"body\":\"请审批\",\"link\":\"http://127.0.0.1/p/1\"}");
		Intent wechat = nextStarted();
		assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
		assertEquals("http://127.0.0.1/p/1", wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
	}

	@Test
	public void loginLinkLogsOut() throws Exception {
		saveLogin("zhangsan", "abc123", "tok1");
		// UserID is seeded so the test can see logout clear it along with the token, password and
		// DesPwd, and turn auto-login off.
		AC_Application.mSharedPref.putString(Constant.UserID, "1001");
		SaasWebPage page = open(new Intent().putExtra("token", "tok1"));
		web(page).getWebViewClient().shouldOverrideUrlLoading(page.findViewById(R.id.webView),
				server.url() + "/mobile/login.jsp");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(AC_Application.mSharedPref.getBoolean(Constant.IS_AUTOLOGIN));
		for (String key : new String[] {Constant.Token, Constant.PASSWORD, Constant.UserID, Constant.DesPwd}) {
			assertEquals("", AC_Application.mSharedPref.getString(key));
		}
	}

	@Test
	public void photoUploadHandsThePickBackToThePage() throws Exception {
		SaasWebPage page = open(new Intent().putExtra("token", "tok1"));
		Uri[][] received = new Uri[1][];
		// The callback records whatever array the page hands back in each chooser round.
		web(page).getWebChromeClient().onShowFileChooser(page.findViewById(R.id.webView), value -> received[0] = value, null);
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		Uri picked = Uri.parse("content://media/external/images/1");
		// In the first round, a gallery pick returns its URI in the result data.
		page.onActivityResult(SaasWebPage.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] {picked}, received[0]);

		web(page).getWebChromeClient().onShowFileChooser(page.findViewById(R.id.webView), value -> received[0] = value, null);
		// The chooser's first initial intent is the camera capture. When the result has no data,
		// its output URI must be handed back, and the test creates that file first so the round
		// sees an existing photo.
		Intent camera = (Intent) shadowOf(page).getNextStartedActivityForResult().intent
				.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(photo.getPath()).createNewFile());
		page.onActivityResult(SaasWebPage.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[] {photo}, received[0]);

		web(page).getWebChromeClient().onShowFileChooser(page.findViewById(R.id.webView), value -> received[0] = value, null);
		// A cancelled result must still answer the page, with an empty array.
		page.onActivityResult(SaasWebPage.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, Activity.RESULT_CANCELED, null);
		assertEquals(0, received[0].length);
	}

	@Test
	public void backGoesBackElseAsksToExit() {
		saveLogin("zhangsan", "abc123", "tok1");
		// With stored auto-login and no token the page has nothing loaded yet, so back goes
		// straight to the exit dialog.
		open(new Intent()).onBackPressed(); // auto-login still running: no page yet
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		SaasWebPage page = open(new Intent().putExtra("token", "tok1"));
		// When the web view has history, back must go back once instead of asking.
		web(page).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, web(page).getGoBackInvocations());

		web(page).setCanGoBack(false);
		page.onBackPressed();
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
