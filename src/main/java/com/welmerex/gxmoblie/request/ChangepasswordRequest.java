/*
 * Builds parameters for "mapps.userservice.changepassword", seeding format, version, method and
 * the current session id before put adds the caller's fields.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

/**
 * 重置密码 
 * 注：此为封装请求体的类
 * 
 */
public class ChangepasswordRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * SessionId.SESSIONID is read once here; a session obtained afterwards needs a freshly
	 * constructed request.
	 */
	public ChangepasswordRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.changepassword");
		rp.put("sessionId", SessionId.SESSIONID);
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
