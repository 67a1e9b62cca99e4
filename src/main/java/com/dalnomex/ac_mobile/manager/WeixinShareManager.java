/*
 * Wraps one WeChat OpenSDK API object, created and registered with the app ID on the application
 * context, and builds webpage share requests from a title, description, link and drawable
 * thumbnail. getInstance keeps one shared instance and rebuilds it only when the caller's
 * application context is a different object.
 */
package com.dalnomex.ac_mobile.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享 (WeChat OpenSDK)
 */
public class WeixinShareManager {

	/**
	 * 微信开放平台的 AppID
	 */
	public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";

	private static WeixinShareManager instance;

	private final Context context;
	private final IWXAPI wxApi;

	private WeixinShareManager(Context context) {
		this.context = context.getApplicationContext();
		wxApi = WXAPIFactory.createWXAPI(this.context, WEIXIN_APP_ID, false);
		wxApi.registerApp(WEIXIN_APP_ID);
	}

	public static synchronized WeixinShareManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new WeixinShareManager(context);
		}
		return instance;
	}

	/**
	 * 分享网页
	 * @param scene 0: 会话, 1: 朋友圈
	 */
	public void shareByWeixin(ShareContentWebpage content, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.title;
		msg.description = content.content;
		// decodeResource returns null when the resource cannot be decoded as a bitmap, and the
		// message is then sent without a thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), content.pictureResource);
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Adding the current milliseconds gives each request its own transaction tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		wxApi.sendReq(req);
	}

	/**
	 * 网页分享内容
	 */
	public class ShareContentWebpage {
		/**
		 * The fields are set once by the constructor. Because the class is a non-static inner
		 * class, a content object can only be made through an existing manager, as manager.new
		 * ShareContentWebpage(...).
		 */
		private final String title;
		private final String content;
		private final String url;
		private final int pictureResource;

		public ShareContentWebpage(String title, String content, String url, int pictureResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
		}
	}
}
