/*
 * Downloads a URL into the app folder on storage and turns the -1 failure result into an
 * exception.
 */
package com.dalnomex.ac_mobile.utils;

import com.dalnomex.ac_mobile.business.FileManage;

/**
 * 存储卡上的文件
 */
public class FileSD {

	/**
	 * 应用在存储卡上的目录 (相对存储卡根目录)
	 */
	public static final String FOLDER = "ac_mobile/";

	/**
	 * 下载文件到应用目录，文件名取 URL 的最后一段
	 */
	public static void down_file(String url) throws Exception {
		// The file name is the text after the last slash, so a/b/c.apk gives c.apk. Text with no
		// slash is used whole.
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (new FileManage().downFile(url, FOLDER, fileName) == -1) {
			throw new Exception("download failed: " + url);
		}
	}
}
