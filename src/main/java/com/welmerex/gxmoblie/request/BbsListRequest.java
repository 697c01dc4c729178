/*
 * Builds request parameters for "mapps.forum.post.get", seeding format, version and the current
 * session id before callers add their own keys.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class BbsListRequest {
	private RequestParams rp = new RequestParams();

	public BbsListRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.post.get");
		rp.put("sessionId", SessionId.SESSIONID);
		

	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * A replacement set loses the four constructor entries, so it must supply method and sessionId
	 * itself.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
