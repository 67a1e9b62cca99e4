/*
 * Fetches HTTP resources. download reads a whole text response into a string, and downFile streams
 * a response body to storage through FileUtil, skipping files that already exist. Both report
 * failure by return value (null or -1) instead of throwing. getInputStreamFromUrl supplies the
 * response stream and leaves closing it to the caller.
 */
package com.dalnomex.ac_mobile.business;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件管理
 */
public class FileManage 
{
	/**
	 * Shared by all methods and overwritten on every call, so concurrent calls on one instance
	 * race on it.
	 */
	private URL url = null;
	
	/**
	 * 下载网页内容
	 * @param urlStr 网页地址
	 * @return 网页内容，出错时为 null
	 */
	public String download(String urlStr)
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		
		try
		{				
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			
			String line = null;
			
			while (( line = buffer.readLine()) != null) 
			{
				// readLine strips line terminators, so the returned text has its lines joined with
				// no separator.
				sb.append(line);
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} finally 
		{
			try 
			{
				buffer.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
		
		return sb.toString();
	}

	
	/**
	 * 下载文件
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return -1: 文件下载出错
	 *          0 : 文件下载成功
	 *          1 : 文件已经存在
	 */
	public int downFile(String urlStr, String path, String fileName) 
	{
		InputStream inputStream = null;
		
		try 
		{
			FileUtil fileUtil = new FileUtil();
	
			// 判断文件是否已经存在
			if (fileUtil.isFileExist(path + fileName)) 
			{
				// An existing file returns 1 before any network call, so a file already at that
				// path is never replaced.
				return 1;
			} 
			else 
			{
				inputStream= getInputStreamFromUrl(urlStr);				
				File resultFile = fileUtil.write2SDFromInput(path, fileName, inputStream);
				
				if (resultFile == null) 
				{
					return -1;
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		} finally 
		{
			try 
			{
				inputStream.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		// Reached only after write2SDFromInput returned a non-null file.
		return 0;
	}

	/**
	 * 根据URL得到输入流
	 * @param urlStr 下载文件地址
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(String urlStr)throws MalformedURLException, IOException 
	{
		url = new URL(urlStr);
		HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		return urlCon.getInputStream();
	}	
}
