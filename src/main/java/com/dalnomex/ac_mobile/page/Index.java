/*
 * Launch screen that picks the first real screen and closes itself. It opens the guide on first
 * start, the web home page when auto-login is set, and otherwise the login page.
 */
package com.dalnomex.ac_mobile.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalnomex.ac_mobile.page.guide.GuideViewActivity;
import com.dalnomex.ac_mobile.page.home.SaasWebPage;

public class Index extends ActivitySupport {

	 private final int SPLASH_DISPLAY_LENGHT = 2000;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			Intent intent = new Intent();
			
			if(loginConfig.isFirstStart()){
				intent.setClass(context,GuideViewActivity.class);
			}else{
				if(loginConfig.isAutoLogin()){
					intent.setClass(context, SaasWebPage.class);
				}else{
                  intent.setClass(context, LoginActivity.class);
				}
			}
			
			startActivity(intent);
			// Finishing right away keeps this routing screen out of the back stack.
			finish();
		}
}
