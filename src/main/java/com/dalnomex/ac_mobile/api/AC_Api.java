/*
 * Singleton client for the backend API. Each call builds its URL from the API host, the JSON
 * action prefix and an action suffix, then posts form parameters through Http.post. The reply goes
 * through Utils.responseString before being parsed as a JSONObject, and file downloads are handed
 * to FileSD.
 */
package com.dalnomex.ac_mobile.api;

import com.dalnomex.ac_mobile.utils.FileSD;
import com.dalnomex.ac_mobile.utils.Http;
import com.dalnomex.ac_mobile.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AC_Api extends AC_Api_Base {

	private static AC_Api ac_api_this = null;
	
	public static synchronized AC_Api getInstance() {
		
		// The instance is created on first use, and the synchronized method stops two threads from
		// each building one.
		return ac_api_this != null ? ac_api_this : (ac_api_this = new AC_Api());
	}
	
	private AC_Api() {
		// nothing to do.
	}
	
	public JSONObject login(String user_code, String pwd, String company, String time) throws Exception {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_code", user_code);
		params.put("pwd", pwd);
		params.put("company", company);
		params.put("client", "ANDROID");
		params.put("device_id", "");
		params.put("time", time);
		
		// For example, login posts to API_SERVER_URL followed by
		// "/api/action.pa?datatype=json&action=login".
		String strResponse = Http.post(API_SERVER_URL + API_PREFIX + LOGIN_API_URL, params);

		strResponse = Utils.responseString(strResponse);
		
		return new JSONObject(strResponse);
	}
	
	public JSONObject getVersion() throws Exception {
		String strResponse = Http.post(API_SERVER_URL + API_PREFIX + VERSION_API_URL, null);
		strResponse = Utils.responseString(strResponse);
		
		return new JSONObject(strResponse);
	}
	
	public void down_file(String url) throws Exception{
		
		FileSD.down_file(url);
	}
}
