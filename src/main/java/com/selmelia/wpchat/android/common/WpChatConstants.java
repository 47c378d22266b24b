/*
 * Fixed identity values for one service-desk account: display name, username, account ID, phone,
 * email and user type, with EXT_INFO empty.
 */
package com.selmelia.wpchat.android.common;

public abstract class WpChatConstants {
	public final static String REAL_NAME = "示例客服";
	public final static String EXT_INFO = "";
	public final static String USERNAME = "servicedesk";
	public final static String ACCOUNT_ID = "FF8080813D7CF0C3013D815A97AF0037";
	public final static String PHONE = "13800000000";
	public final static String EMAIL = "support@mail.example";
	public final static int USER_TYPE = 1;
}
