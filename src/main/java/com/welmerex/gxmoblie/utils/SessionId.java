/*
 * A single public static field, read and written directly with no synchronization.
 */
package com.welmerex.gxmoblie.utils;

/**
 * 当前登录会话的sessionId，登录成功后设置，请求类从这里取
 */
public class SessionId {
	public static String SESSIONID = "";
}
