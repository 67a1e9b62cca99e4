/*
 * Base activity for pages: each instance registers itself with the application on create and
 * unregisters on destroy. It loads the login settings into a protected field once per create and
 * offers one reusable progress dialog. It also provides network and storage checks that warn with
 * a toast, a confirm-before-exit dialog and the call that starts the background data sync.
 */
package com.dalnomex.ac_mobile.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.business.InitData;
import com.dalnomex.ac_mobile.model.LoginConfig;
import com.dalnomex.ac_mobile.sharedpref.SharedPref;

/**
 * 页面基类: 登录配置、进度框、网络与存储卡检测、退出
 */
public class ActivitySupport extends Activity {

	protected Context context;
	protected LoginConfig loginConfig;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// This is a snapshot taken at creation. saveLoginConfig writes only to preferences, so the
		// field stays unchanged until another getLoginConfig result is assigned to it.
		loginConfig = getLoginConfig();
		((AC_Application) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before teardown so that a showing dialog is not left attached to
		// a destroyed window.
		dismissProgressDialog();
		((AC_Application) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 读取登录配置
	 */
	public LoginConfig getLoginConfig() {
		// Each call builds a new object from the values stored at that moment, so two calls can
		// differ if preferences changed between them.
		SharedPref sp = AC_Application.mSharedPref;
		LoginConfig config = new LoginConfig();
		config.setFirstStart(sp.getBoolean(Constant.IS_FIRSTSTART, true));
		config.setAutoLogin(sp.getBoolean(Constant.IS_AUTOLOGIN));
		config.setNovisible(sp.getBoolean(Constant.IS_NOVISIBLE));
		config.setSaas(sp.getBoolean(Constant.isSaas));
		config.setOnline(sp.getBoolean(Constant.IS_ONLINE));
		config.setUsercode(sp.getString(Constant.USERCODE));
		config.setPassword(sp.getString(Constant.PASSWORD));
		config.setCompany(sp.getString(Constant.COMPANY_CODE));
		config.setDesPwd(sp.getString(Constant.DesPwd));
		config.setUser_id(sp.getString(Constant.UserID));
		config.setToken(sp.getString(Constant.Token));
		config.setUsername(sp.getString(Constant.USERNAME));
		config.setCompany_id(sp.getString(Constant.COMPANY_ID));
		config.setCompany_name(sp.getString(Constant.COMPANY_NAME));
		config.setSession(sp.getString(Constant.SESSION));
		return config;
	}

	/**
	 * 保存登录配置
	 */
	public void saveLoginConfig(LoginConfig config) {
		// Each put applies on its own, so the fields are stored one at a time rather than as a
		// single commit. Reads through the same preferences see each new value at once.
		SharedPref sp = AC_Application.mSharedPref;
		sp.putBoolean(Constant.IS_FIRSTSTART, config.isFirstStart());
		sp.putBoolean(Constant.IS_AUTOLOGIN, config.isAutoLogin());
		sp.putBoolean(Constant.IS_NOVISIBLE, config.isNovisible());
		sp.putBoolean(Constant.isSaas, config.isSaas());
		sp.putBoolean(Constant.IS_ONLINE, config.isOnline());
		sp.putString(Constant.USERCODE, config.getUsercode());
		sp.putString(Constant.PASSWORD, config.getPassword());
		sp.putString(Constant.COMPANY_CODE, config.getCompany());
		sp.putString(Constant.DesPwd, config.getDesPwd());
		sp.putString(Constant.UserID, config.getUser_id());
		sp.putString(Constant.Token, config.getToken());
		sp.putString(Constant.USERNAME, config.getUsername());
		sp.putString(Constant.COMPANY_ID, config.getCompany_id());
		sp.putString(Constant.COMPANY_NAME, config.getCompany_name());
		sp.putString(Constant.SESSION, config.getSession());
	}

	public void showProgressDialog(String message) {
		// The dialog is created once and reused, with only its message changing between calls.
		// Back cannot cancel it, so every show needs a matching dismissProgressDialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 检测网络，不可用时提示
	 */
	public boolean validateInternet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network. Both that case and a
		// network that is not yet connected show the toast and return false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, getString(R.string.check_connection), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * 检测存储卡
	 */
	public void checkMemoryCard() {
		// This only warns; callers carry on whatever the storage state is.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, getString(R.string.check_sdcard), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 询问后退出系统
	 */
	public void isExit() {
		// Exit happens only from the positive button. The negative button has no listener and just
		// closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt)
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AC_Application) getApplication()).exit();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 登录成功后启动后台业务 (同步数据)
	 */
	public void startService() {
		InitData.getData(context, null);
	}
}
