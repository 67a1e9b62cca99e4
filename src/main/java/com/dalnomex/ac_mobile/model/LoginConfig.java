/*
 * Holds one snapshot of the login settings as plain fields with getters and setters and no logic
 * of its own. ActivitySupport fills every field from shared preferences in getLoginConfig and
 * writes every field back in saveLoginConfig. A field added here must be added to both methods
 * with its own preference key, or it is never stored.
 */
package com.dalnomex.ac_mobile.model;

/**
 * 登录配置 (保存在 AC_SharePref 中)
 */
public class LoginConfig {

	/**
	 * This field is read with a default of true, so a device with nothing stored counts as a first
	 * start. The other booleans default to false.
	 */
	private boolean firstStart;
	private boolean autoLogin;
	private boolean novisible;
	private boolean saas;
	private boolean online;
	/**
	 * String fields read from preferences are empty text, not null, when their key was never
	 * stored. An instance built without reading still holds null.
	 */
	private String usercode;
	private String password;
	private String company;
	private String desPwd;
	private String user_id;
	private String token;
	private String username;
	private String company_id;
	private String company_name;
	private String session;

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNovisible() {
		return novisible;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public boolean isSaas() {
		return saas;
	}

	public void setSaas(boolean saas) {
		this.saas = saas;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDesPwd() {
		return desPwd;
	}

	public void setDesPwd(String desPwd) {
		this.desPwd = desPwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
