/*
 * Makes sure business data has been downloaded before the login screen opens. If the
 * Expense_Success flag is already true, onCreate goes straight to LoginActivity. Otherwise
 * onResume shows a progress layout and runs InitData.down_file on a worker thread. The result
 * comes back through handler on the main thread: success opens LoginActivity and closes this
 * screen, while failure shows a toast and leaves the screen open.
 */
package com.dalnomex.ac_mobile.page.extendModule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.business.InitData;
import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.LoginActivity;

public class FileDown extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AC_Application.mSharedPref.getBoolean(Constant.Expense_Success)) {
			toNextPage();
		}
	}

	@Override
	protected void onResume() {
		
		// Checked on every resume, so coming back after a failed download starts it again.
		if(!AC_Application.mSharedPref.getBoolean(Constant.Expense_Success)){
			setContentView(R.layout.file_down_process);
			initData();
		}
		super.onResume();
	}

	private Thread downThread;

	/**
	 * 初始化业务数据
	 */
	private void initData() {
		// Stops a second download from starting while one begun on an earlier resume is still
		// running.
		if (downThread != null && downThread.isAlive()) {
			return; // 下载仍在进行
		}
		// 启动线程做初始化业务数据
		downThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 下载文件
					InitData.down_file();
					handler.sendEmptyMessage(Constant.DOWNLOAD_SECCESSS);
				} catch (Exception ex) {
					Log.e("FileDown", "", ex);
					handler.sendEmptyMessage(Constant.DOWNLOAD_FAIL);
				}
			}
		});
		downThread.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			initHandler(msg);
		}
	};

	/**
	 * 初始化业务数据的Handler
	 */
	private void initHandler(Message result) {
		switch (result.what) {
		case Constant.DOWNLOAD_FAIL:
			Toast.makeText(getApplicationContext(),
					getString(R.string.download_fail), Toast.LENGTH_LONG).show();
			break;

		case Constant.DOWNLOAD_SECCESSS:
			toNextPage();
			break;

		default:
			break;
		}
	}

	/**
	 * finish removes this screen, so back from the login screen does not return to the download
	 * page.
	 */
	private void toNextPage() {
		// 启动登入页面
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
