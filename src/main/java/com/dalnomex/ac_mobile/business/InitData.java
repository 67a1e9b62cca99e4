/*
 * Coordinates start-up work stored in AC_Application's shared preferences. getData records a sync
 * timestamp on a background thread and reports the result through a Handler. checkVersion saves
 * the server's version JSON and clears Expense_Success when an update is needed. down_file then
 * reads the stored url, downloads it and sets the flag, so checkVersion must run first.
 */
package com.dalnomex.ac_mobile.business;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.api.AC_Api;
import com.dalnomex.ac_mobile.page.AC_Application;
import com.dalnomex.ac_mobile.utils.Utils;

import org.json.JSONObject;

public class InitData {

	public static void getData(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {					
					
					AC_Application.mSharedPref.putString(Constant.SyncTime, Utils.getSystemDateTimeString());

					if(handler != null ){
						// Message what 1 signals success and 0 failure, and a null handler means
						// nobody is told.
						handler.sendEmptyMessage(1);
					}
				} catch(Exception ex) {
					Log.e("initData",ex.getMessage());					
					if(handler != null ){
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	/*
	 * 报销款版本检测
	 */
	public static void checkVersion(){
		try {
			JSONObject jsonObject = AC_Api.getInstance().getVersion();
			if(needsDownload(jsonObject.getString("version"))){
				
				AC_Application.mSharedPref.putString(Constant.Expense_Version, jsonObject.toString());
				AC_Application.mSharedPref.putBoolean(Constant.Expense_Success, false);	
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 判断是否需要下载
	 */
	private static boolean needsDownload(String json_version) throws Exception{
		boolean up_code=false;
		// While the flag is false, meaning a download is pending or unfinished, this always
		// returns true without reading the stored version.
		if(!AC_Application.mSharedPref.getBoolean(Constant.Expense_Success)){
			return true;
		}
		else{
			String sp_version = new JSONObject(AC_Application.mSharedPref.getString(Constant.Expense_Version)).getString("version");			
			if(sp_version.equals(json_version)){
				up_code = false;
			}
			else{
				up_code = true;
			}
		}
		return up_code;
	}
	/*
	 * 下载升级包
	 */
	public static void down_file() throws Exception{

		if(!AC_Application.mSharedPref.getBoolean(Constant.Expense_Success)){
			
			//获取升级的URL
			String url = new JSONObject(AC_Application.mSharedPref.getString(Constant.Expense_Version)).getString("url");
			AC_Api.getInstance().down_file(url);
			
			// Set only after the download returns without throwing, so a failed download stays
			// pending for the next call.
			AC_Application.mSharedPref.putBoolean(Constant.Expense_Success, true);	
						
		}
	}
}
