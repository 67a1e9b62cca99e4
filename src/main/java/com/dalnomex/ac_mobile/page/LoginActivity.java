/*
 * Shows the sign-in form, fills it from the saved loginConfig, and signs in either on a button
 * press or automatically on resume when auto-login is saved. login() runs on a background thread:
 * it calls AC_Api, stores the returned session fields in loginConfig and posts a result code to
 * handler. LoginCallback then runs on the main thread, shows a toast, saves the config and opens
 * SaasWebPage on success, and always dismisses the progress dialog. isSaas and isYanShi are shared
 * by the click handlers and the worker and decide which fields are validated and sent. A layout
 * listener watches for the soft keyboard and slides the header up or back.
 */
package com.dalnomex.ac_mobile.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.R;
import com.dalnomex.ac_mobile.api.AC_Api;
import com.dalnomex.ac_mobile.api.AC_Api_Base;
import com.dalnomex.ac_mobile.page.home.SaasWebPage;
import com.dalnomex.ac_mobile.utils.MD5;
import com.dalnomex.ac_mobile.utils.Utils;
import com.dalnomex.ac_mobile.utils.ValidateUtil;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends ActivitySupport
{
	private EditText edt_usercode;
	private EditText edt_pwd;
	private EditText edt_company;
	private TextView btn_login;
	private TextView btn_register;
	private TextView btn_resetpwd;
	private TextView btn_yanshi;
	private TextView btn_company;
	private LinearLayout frameLayout; // 根布局
	private LinearLayout headFrame; // 头部+中间切换布局
	private LinearLayout bottomLayout; // 底部布局
	private View logoLayout; // logo布局
	private View titleLayout;
	/**
	 * Holds the last seen keyboard state, so the header slides only when the state changes and not
	 * on every layout pass.
	 */
	private boolean isSoftKeyBoard = false; // 是否弹出软键盘
	private boolean isYanShi = false;
	/**
	 * Decides whether the company field is shown, validated and sent; login() sets it to true on
	 * the isYanShi path and stores it with setSaas.
	 */
	private boolean isSaas = true;

	private RelativeLayout company;
	/**
	 * Set from company_address in the login reply and passed to SaasWebPage as this_url; it keeps
	 * its earlier value (null at first) if the reply has no such key.
	 */
	private String this_url;
	/**
	 * Written by the worker thread in login() and read on the main thread in LoginCallback after
	 * the success message arrives.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		checkMemoryCard(); // 检测内存卡
		validateInternet(); // 检测网络
		// Auto-login is switched on only after a successful login that is not isYanShi, so
		// returning here signs in again with the stored credentials.
		if (loginConfig.isAutoLogin())
		{
			loginTask();
		}
	}

	protected void init()
	{
		if (loginConfig.isFirstStart())
		{
			loginConfig.setFirstStart(false);
			saveLoginConfig(loginConfig);
		}

		frameLayout = findViewById(R.id.login_page);
		headFrame = findViewById(R.id.head_frame);
		logoLayout = findViewById(R.id.head_logo);
		titleLayout = findViewById(R.id.head_title);
		bottomLayout = findViewById(R.id.bottom);

		edt_usercode = findViewById(R.id.ui_username_input);
		edt_pwd = findViewById(R.id.ui_password_input);
		edt_company = findViewById(R.id.ui_company_input);

		// Fields are pre-filled from the saved config, so a manual login starts from the same
		// values that auto-login would use.
		edt_usercode.setText(loginConfig.getUsercode());
		edt_company.setText(loginConfig.getCompany());
		edt_pwd.setText(loginConfig.getPassword());
		btn_login = findViewById(R.id.ui_login_btn);
		btn_login.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reset so that an earlier isYanShi press does not make this login use the fixed
				// account.
				isYanShi = false;
				if (checkData() && validateInternet())
				{
					// The typed values are copied into loginConfig before loginTask, because
					// login() reads its credentials from loginConfig and not from the fields.
					loginConfig.setPassword(edt_pwd.getText().toString());
					loginConfig.setUsercode(edt_usercode.getText().toString());
					loginConfig.setCompany(edt_company.getText().toString());
					loginTask();
				}
			}
		});

		btn_register = findViewById(R.id.ui_btn_register);
		btn_register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(context, SaasWebPage.class);
				intent.putExtra("open_url", "/mobile/view/register/register.jsp");
				context.startActivity(intent);
				// Closes the login screen, so pressing back on the web page does not return here.
				finish();
			}

		});

		btn_resetpwd = findViewById(R.id.ui_btn_resetpwd);
		btn_resetpwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(context, SaasWebPage.class);
				intent.putExtra("open_url", "/mobile/view/repassword.jsp");
				context.startActivity(intent);
				finish();
			}

		});
		btn_yanshi = findViewById(R.id.ui_btn_yanshi);
		btn_yanshi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This path skips checkData and the network check; login() substitutes its own
				// fixed credentials.
				isYanShi = true;
				loginTask();
			}
		});
		btn_company = findViewById(R.id.ui_btn_company);
		btn_company.setVisibility(View.GONE);
		company = findViewById(R.id.company);
		// In isSaas mode the company row is hidden; otherwise the register, reset and isYanShi
		// buttons are hidden.
		if (!isSaas)
		{
			btn_register.setVisibility(View.GONE);
			btn_resetpwd.setVisibility(View.GONE);
			btn_yanshi.setVisibility(View.GONE);
		}
		else
		{
			company.setVisibility(View.GONE);
		}
		frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							// Window height not covered by the root layout; more than 100 px is
							// taken to mean the keyboard is open.
							int rootInvisibleHeight = frameLayout.getRootView()
										.getHeight()
										- frameLayout.getHeight();

							int logoHeight = logoLayout.getHeight();
							int titleHeight = titleLayout.getHeight();
							// Distance the header moves: logo height minus title height. For
							// example, a 300 px logo and an 80 px title move the header up 220 px.
							int h = logoHeight - titleHeight;

							if (rootInvisibleHeight > 100)
							{ // 软键盘弹出的情况
								if (!isSoftKeyBoard)
								{
									bottomLayout.setVisibility(View.GONE);
									slideview(0, -1 * h);
								}
								isSoftKeyBoard = true;
							}
							else
							{
								if (isSoftKeyBoard)
								{
									slideview(-1 * h, 0);
									bottomLayout.setVisibility(View.VISIBLE);
								}
								isSoftKeyBoard = false;
							}
						}
					});
	}

	/**
	 * 当软键盘弹出时移动头部
	 * 
	 * @param y1
	 *            偏移前的Y方向上的位置
	 * @param y2
	 *            偏移后的位置
	 */
	public void slideview(int y1, final int y2)
	{
		// Only the Y offset changes, from y1 to y2 relative to the view's current position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, y1, y2);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setStartOffset(100);
		animation.setAnimationListener(new TranslateAnimation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// A view animation moves only the drawing, so when it ends the frame is laid out
				// again at its top plus y2 and the animation is cleared; the frame then stays
				// where the slide left it, and touches reach it there.
				int left = headFrame.getLeft();
				int top = headFrame.getTop() + y2;
				int width = headFrame.getWidth();
				int height = headFrame.getHeight();
				headFrame.clearAnimation();
				headFrame.layout(left, top, left + width, top + height);
			}
		});
		headFrame.startAnimation(animation);
	}

	/**
	 * 登陆方法
	 */
	private void loginTask()
	{
		// The dialog stays up until LoginCallback dismisses it, whatever the result code.
		showProgressDialog(getString(R.string.tip_login_ing));
		// The network call runs off the main thread, and its result comes back only through
		// handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				login();
			}
		}).start();
	}

	/**
	 * 检测输入的数据是否合法
	 */
	private boolean checkData()
	{
		boolean checked;
		if (!isSaas)
		{
			// The || chain stops at the first field that isEmpty flags, so the later fields are
			// not checked.
			if (ValidateUtil
						.isEmpty(edt_company, getResources().getString(R.string.login_company))
						|| ValidateUtil
									.isEmpty(edt_usercode,
												getResources().getString(R.string.login_usercode))
						|| ValidateUtil
									.isEmpty(edt_pwd,
												getResources().getString(R.string.login_password)))
			{
				checked = false;
			}
			else
			{
				checked = true;
			}
		}
		else
		{
			if (ValidateUtil
						.isEmpty(edt_usercode, getResources().getString(R.string.login_usercode))
						|| ValidateUtil
									.isEmpty(edt_pwd,
												getResources().getString(R.string.login_password)))
			{
				checked = false;
			}
			else
			{
				checked = true;
			}
		}
		return checked;
	}

	/**
	 * 登录返回值处理
	 */
	private void LoginCallback(Message result)
	{
		switch (result.what)
		{
			case Constant.LOGIN_SECCESS:
				Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
				// Sessions started through isYanShi are not remembered for auto-login.
				if (!isYanShi)
					loginConfig.setAutoLogin(true);
				else
					loginConfig.setAutoLogin(false);
				saveLoginConfig(loginConfig);
				startService();

				Intent intent = new Intent();
				intent.setClass(context, SaasWebPage.class);
				intent.putExtra("this_url", this_url);
				intent.putExtra("token", token);
				context.startActivity(intent);
				finish();
				break;
			case Constant.LOGIN_ERROR_ACCOUNT_PASS:
				Toast.makeText(context, getString(R.string.message_invalid_username_password),
							Toast.LENGTH_SHORT)
							.show();
				break;
			case Constant.SERVER_UNAVAILABLE:
				Toast.makeText(context, getString(R.string.message_server_unavailable),
							Toast.LENGTH_SHORT)
							.show();
				break;
			case Constant.LOGIN_ERROR:
				Toast.makeText(context, getString(R.string.unrecoverable_error), Toast.LENGTH_SHORT)
							.show();
				break;
			default:
				break;
		}
		// Runs after every case, unknown codes included, so the dialog never stays open.
		dismissProgressDialog();
	}

	/**
	 * 登录方法
	 */
	private void login()
	{
		String usercode = loginConfig.getUsercode();
		String password = loginConfig.getPassword();
		String company = loginConfig.getCompany();
		// isSaas logins send an empty company even when one is saved.
		if (isSaas)
		{
			company = "";
		}
		// 演示用户
		if (isYanShi)
		{
			// The isYanShi path replaces the credentials with a fixed account and an empty
			// company, and forces isSaas to true; that value is later saved through setSaas.
			isSaas = true;
			usercode = "test99";
			password = "123456";
			company = "";
		}
		try
		{
			// 登陆到服务器
			JSONObject jsonObject = AC_Api.getInstance()
						.login(usercode, password, company, Utils.getSystemDateTimeString());
			// getString throws if the key is missing, which ends in the catch as LOGIN_ERROR; only
			// an empty token means bad credentials.
			token = jsonObject.getString("token");
			if (token.isEmpty())
			{
				handler.sendEmptyMessage(Constant.LOGIN_ERROR_ACCOUNT_PASS);
				return;
			}
			else
			{
				// These four keys are required; if any one is missing, the login also ends in
				// LOGIN_ERROR.
				String user_id = jsonObject.getString("user_id");
				String user_name = jsonObject.getString("user_name");
				String company_id = jsonObject.getString("company");
				String company_name = jsonObject.getString("company_name");
				if (jsonObject.has("company_mobile_url"))
				{
					String company_mobile_url = jsonObject.getString("company_mobile_url");
					if (company_mobile_url != null && !company_mobile_url.trim().isEmpty())
					{
						// When the reply gives a non-blank company_mobile_url, it replaces the
						// static server address used by later AC_Api_Base calls in this process.
						AC_Api_Base.SERVER_URL = company_mobile_url;
					}
				}
				// Reset first so that a value from an earlier account does not carry over; only
				// company_mobile_type 2 sets it to true.
				loginConfig.setNovisible(false);
				if (jsonObject.has("company_mobile_type"))
				{
					if (jsonObject.getInt("company_mobile_type") == 2)
					{
						loginConfig.setNovisible(true);
					}
				}
				if (jsonObject.has("company_address"))
				{
					this_url = jsonObject.getString("company_address");
				}

				// 生成加密后的密码
				String newPWD = MD5.customMD5(user_id, password);

				loginConfig.setDesPwd(newPWD);
				loginConfig.setUser_id(user_id);
				loginConfig.setToken(token);
				loginConfig.setUsername(user_name);
				loginConfig.setCompany_id(company_id);
				loginConfig.setCompany_name(company_name);
				loginConfig.setSession(jsonObject.toString());
				// isYanShi clears the saved password and leaves the stored usercode and company as
				// they were.
				if (isYanShi)
				{
					loginConfig.setPassword("");
				}
				else
				{
					loginConfig.setCompany(company);
					loginConfig.setUsercode(usercode);
					loginConfig.setPassword(password);
				}
				loginConfig.setSaas(isSaas);
				loginConfig.setOnline(true);
				// Posted last, after every loginConfig setter, so LoginCallback sees the full
				// session before saving it.
				handler.sendEmptyMessage(Constant.LOGIN_SECCESS);
			}
		}
		catch (Exception xee)
		{
			xee.printStackTrace();
			handler.sendEmptyMessage(Constant.LOGIN_ERROR);
		}
	}

	/**
	 * Created on the main thread, so handleMessage, and with it LoginCallback, runs there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LoginCallback(msg);
		}
	};

	@Override
	public void onBackPressed()
	{
		isExit();
	}

}
