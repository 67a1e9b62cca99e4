/*
 * Formats the current time as 14 digits, from year through seconds, in the device's time zone.
 */
package com.dalnomex.ac_mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 当前时间 yyyyMMddHHmmss
	 */
	public static String getCurDateStr() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
