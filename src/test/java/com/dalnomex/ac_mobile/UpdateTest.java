/*
 * Drives the app's update flow against the local HTTP server in the inherited server field, and
 * checks results through Robolectric's records of dialogs, toasts and started intents and through
 * AC_Application.mSharedPref. acceptOffer is the shared first step: it opens the home page and
 * accepts the offer, then hands back the FileDown intent that a test launches itself, because
 * Robolectric records started activities but never starts them. Results that arrive after the call
 * returns are awaited with waitFor rather than asserted at once.
 */
package com.dalnomex.ac_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;

import com.dalnomex.ac_mobile.business.FileManage;
import com.dalnomex.ac_mobile.manager.UpdateManager;
import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.LoginActivity;
import com.dalnomex.ac_mobile.page.extendModule.FileDown;
import com.dalnomex.ac_mobile.page.home.SaasWebPage;
import com.dalnomex.ac_mobile.utils.FileSD;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {

	/** Opens the home page, whose update check offers the waiting package; yes opens FileDown. */
	private Intent acceptOffer() throws Exception {
		// setup() runs the page through create, start and resume, which is where the update check
		// begins; the token extra is the only input the page gets.
		Robolectric.buildActivity(SaasWebPage.class, new Intent().putExtra("token", "tok1")).setup();
		// The offer dialog appears only after the version answer comes back, so the test waits for
		// it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title against R.string.prompt keeps some other dialog from passing as the
		// offer.
		assertEquals(app.getString(R.string.prompt), org.robolectric.Shadows.shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent down = nextStarted();
		assertEquals(FileDown.class.getName(), down.getComponent().getClassName());
		return down;
	}

	@Test
	public void offeredPackageIsDownloadedThenNotOfferedAgain() throws Exception {
		byte[] bytes = "package 2.0".getBytes(StandardCharsets.UTF_8);
		server.setPackage("2.0", "ac_mobile_2.0.apk", bytes);
		Robolectric.buildActivity(FileDown.class, acceptOffer()).setup();
		// A finished download moves on to LoginActivity, and that must be the first activity
		// FileDown starts.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// FileSD.FOLDER and the file name are joined as strings, so the path follows from exactly
		// how FOLDER is written.
		File saved = new File(Environment.getExternalStorageDirectory(), FileSD.FOLDER + "ac_mobile_2.0.apk");
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		assertTrue(AC_Application.mSharedPref.getBoolean(Constant.Expense_Success));

		// Clearing the recorded dialogs lets the null check below see only what the second update
		// check shows.
		ShadowAlertDialog.reset();
		new UpdateManager(app).checkUpdateInfo(true);
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The server still offers 2.0, so this passes only because the earlier download counts as
		// installed.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unservedPackageSaysDownloadFailed() throws Exception {
		// Null bytes make the server answer 404 for the package url that getversion still hands
		// out.
		server.setPackage("2.1", "ac_mobile_2.1.apk", null);
		Robolectric.buildActivity(FileDown.class, acceptOffer()).setup();
		String fail = app.getString(R.string.download_fail);
		waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, the success flag must still be false.
		assertFalse(AC_Application.mSharedPref.getBoolean(Constant.Expense_Success));
	}

	@Test
	public void returningOrRotatingDuringTheDownloadStartsNoSecondOne() throws Exception {
		// A raw socket that accepts but never replies keeps the download open for as long as the
		// test needs it.
		try (ServerSocket slow = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			// The version record is written straight into shared preferences, so FileDown is built
			// without an intent.
			AC_Application.mSharedPref.putString(Constant.Expense_Version,
					"{\"version\":\"2.2\",\"url\":\"http://127.0.0.1:" + slow.getLocalPort() + "/ac.apk\"}");
			AC_Application.mSharedPref.putBoolean(Constant.Expense_Success, false);
			// With the two-second timeout, the accept call at the end fails instead of hanging.
			slow.setSoTimeout(2000);
			ActivityController<FileDown> down = Robolectric.buildActivity(FileDown.class).setup();
			// This first accept proves that one download has connected, and the socket stays open
			// without a reply.
			try (Socket first = slow.accept()) {
				down.pause().resume();
				Configuration landscape = new Configuration(app.getResources().getConfiguration());
				landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
				down.configurationChange(landscape);
				// No second connection within two seconds means neither the resume nor the
				// rotation started another download.
				assertThrows(SocketTimeoutException.class, slow::accept);
			}
		}
	}

	@Test
	public void downloadGivesThePageText() {
		// The stored text ends in a line break.
		server.setPackage("1.0", "notice.txt", "系统通知\n".getBytes(StandardCharsets.UTF_8));
		// For example, "系统通知\n" comes back as "系统通知", so download drops the trailing line break.
		assertEquals("系统通知", new FileManage().download(server.url() + "/download/notice.txt"));
	}
}
