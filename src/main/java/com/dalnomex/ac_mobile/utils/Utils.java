/*
 * Small helpers that cut the text before the first brace from a response and give a readable
 * current timestamp.
 */
package com.dalnomex.ac_mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * 取得响应中的 JSON 文本 (从第一个 '{' 开始)
	 */
	public static String responseString(String response) {
		int start = response.indexOf('{');
		// With no brace, or a brace at index 0, the response comes back unchanged; ok{...} gives
		// {...}.
		return start > 0 ? response.substring(start) : response;
	}

	/**
	 * 当前系统时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getSystemDateTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
