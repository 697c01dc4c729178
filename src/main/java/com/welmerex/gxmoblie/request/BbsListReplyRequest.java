/*
 * Holds the parameters for a "mapps.forum.postreply.get" call: the constructor seeds fixed keys
 * and put appends caller values.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class BbsListReplyRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * The session id is read once here, so build this object only after SessionId.SESSIONID holds
	 * the current session.
	 */
	public BbsListReplyRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.postreply.get");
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
