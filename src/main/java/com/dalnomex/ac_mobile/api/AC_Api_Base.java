/*
 * Holds the server hosts and URL fragments that subclasses join into request addresses. A full
 * address is a host, then API_PREFIX, then one action suffix, and each suffix starts with "&"
 * because the prefix already holds the query string.
 */
package com.dalnomex.ac_mobile.api;

public class AC_Api_Base {

	
	/**
	 * Both hosts are non-final statics, so reassigning one changes where every later request goes.
	 */
	public static String SERVER_URL = "https://fol.server.example";
	
  //API Server Host
  public static String API_SERVER_URL = "https://fol.server.example";

	
	protected static final String API_PREFIX = "/api/action.pa?datatype=json";

	protected static final String Feedback_API_URL = "https://api.server.example/consultion/add";
	

	protected static final String LOGIN_API_URL = "&action=login";
	protected static final String CONTACT_API_URL = "&action=api_getContactList";
	protected static final String GROUP_API_URL = "&action=api_getGroupList";
	protected static final String GROUPMEMBER_API_URL = "&action=api_getGroupMemberList";
	protected static final String VERSION_API_URL = "&action=getversion";
	
	
	protected static final String app_source = "APP_SOURCE_PLACEHOLDER";
	protected static final String app_secret = "APP_SECRET_PLACEHOLDER";

}
