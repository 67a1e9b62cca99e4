/*
 * Runs the version check on a new background thread, then sends the outcome to a handler on the
 * main looper, which is the only place the dialog or toast is shown. The showLatest field is
 * written before the thread starts and read later by the handler, so each call decides whether the
 * already-latest toast appears for that check.
 */
package com.dalnomex.ac_mobile.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.business.InitData;
import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.page.extendModule.FileDown;

/**
 * 版本检测: 有新的升级包时询问是否下载
 */
public class UpdateManager {

	private final Context context;
	private boolean showLatest;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 检测新版本
	 * @param showLatest 已是最新版本时是否提示
	 */
	public void checkUpdateInfo(boolean showLatest) {
		this.showLatest = showLatest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				InitData.checkVersion();
				// A new version counts as waiting only when the stored success flag is false and
				// the stored version string is non-empty. Both values are read after checkVersion
				// returns, and a missing version key reads as empty text, which means no update.
				boolean waiting = !AC_Application.mSharedPref.getBoolean(Constant.Expense_Success)
						&& !AC_Application.mSharedPref.getString(Constant.Expense_Version).isEmpty();
				handler.sendEmptyMessage(waiting ? Constant.HAS_NEW_VERSION : Constant.IS_NEW_VERSION);
			}
		}).start();
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.HAS_NEW_VERSION:
				showUpdateDialog();
				break;
			case Constant.IS_NEW_VERSION:
				if (showLatest) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showUpdateDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt)
				.setMessage("发现新的升级包，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, FileDown.class));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
