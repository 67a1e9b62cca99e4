/*
 * Holds shared compile-time constants: a preferences file name, string keys for login, session,
 * notice and XMPP settings, two broadcast action names, and integer result codes for login,
 * download and version checks. It has no behavior or state, and since every field is a static
 * final primitive or String, each value is inlined into the code that uses it.
 */
package com.dalnomex.ac_mobile;

public class Constant {
	//SharedPreferences
	public static final String AC_SP = "AC_SharePref";
	
	/**
	 * 调试模式
	 */
	public static final boolean DEGUG_MODE=false;
	
	//登录设置
	public static final String IS_FIRSTSTART = "isFirstStart";
	/**
	 * The string value, not the field name, is the key, so changing a value means entries written
	 * under the old string are no longer matched.
	 */
	public static final String IS_AUTOLOGIN = "isAutoLogin";
	public static final String IS_REMEMBER = "isRemember";
	public static final String IS_NOVISIBLE = "isNovisible";
	public static final String IS_ONLINE = "is_online";
	public static final String USERCODE = "usercode";
	public static final String PASSWORD = "password";
	public static final String COMPANY_CODE = "COMPANY_CODE";
	public static final String Expense_Success="Expense_Success";
	public static final String Expense_Version =  "Expense_Version";
	public static final String USERNAME = "username";
	public static final String UserID = "User_ID";
	public static final String COMPANY_ID = "company_id";
	public static final String COMPANY_NAME = "company_name";
	public static final String Token = "token";
	public static final String SyncTime = "SyncTime";
	public static final String DesPwd = "DesPwd";
	public static final String SESSION = "session";
	public static final String isSaas = "isSaas";
	
	//Notice setting
	public static final String NOTICE_ID = "notice.id";
	public static final String ROSTER_SUBSCRIPTION = "roster.subscribe";
	public static final String ROSTER_SUB_FROM = "roster.subscribe.from";
	public static final String MY_NEWS = "my.news";
	public static final String MY_NEWS_DATE = "my.news.date";
	
	public static final String XMPP_SEIVICE_NAME = "xmpp_service_name";
	public static final String XMPP_HOST = "xmpp_host";
	public static final String XMPP_PORT = "xmpp_port";
	
	public static final String ACTION_XMPP_BROADCAST_MESSAGE = "action_xmpp_broadcast_message";
	public static final String ACTION_XMPP_BROADCAST_RECONNECTION = "action_xmpp_broadcast_reconnection";
	
	//登录错误码
	public static final int LOGIN_SECCESS = 0;//登录成功
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 0x03;//帐号密码不对
	public static final int SERVER_UNAVAILABLE = 0x04;//服务不可用
	public static final int LOGIN_ERROR = 0x05;
	
	public final static int DOWNLOAD_SECCESSS = 0x0001;
    /**
     * As an int, 0xffffffff is -1, so a download result is 1 on success and -1 on failure.
     */
    public final static int DOWNLOAD_FAIL = 0xffffffff;
    
    /**
     * These reuse the value 1 from DOWNLOAD_SECCESSS, so a code only means something together with
     * the check that produced it.
     */
    public final static int HAS_NEW_VERSION = 0x0001;
    public final static int IS_NEW_VERSION = 0x0002;
}
