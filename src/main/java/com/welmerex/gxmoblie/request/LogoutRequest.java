/*
 * Holds parameters for "mapps.userservice.logout": the constructor seeds four fixed keys,
 * including the current session id.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class LogoutRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * The session id is read here once, so build this object while the session to end is still in
	 * SessionId.
	 */
	public LogoutRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.logout");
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
