/*
 * First-start guide page. Its single button opens the login page and finishes the guide, so back
 * from login does not return here.
 */
package com.dalnomex.ac_mobile.page.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.page.ActivitySupport;
import com.dalnomex.ac_mobile.page.LoginActivity;

/**
 * 首次启动的引导页
 */
public class GuideViewActivity extends ActivitySupport {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		findViewById(R.id.gudie_goto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		});
	}
}
