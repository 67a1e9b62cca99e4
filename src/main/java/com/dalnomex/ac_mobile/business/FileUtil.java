/*
 * Resolves paths against the external storage root and copies streams into files there. The root
 * is read once per instance and ends with a slash.
 */
package com.dalnomex.ac_mobile.business;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 存储卡文件操作 (路径相对存储卡根目录)
 */
public class FileUtil {

	private final String SDPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * 将输入流写入存储卡上的文件，失败时返回 null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = new File(SDPATH + path, fileName);
		OutputStream output = null;
		try {
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial file means a failed copy leaves no truncated file behind. The
			// input stream is never closed here, so it stays with its caller.
			file.delete();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
