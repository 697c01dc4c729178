/*
 * Builds request parameters for "mapps.forum.post.detail", seeding format, version and session id,
 * then lets callers add their own keys through put.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class BbsDetailRequest {
	private RequestParams rp = new RequestParams();

	public BbsDetailRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.post.detail");
		rp.put("sessionId", SessionId.SESSIONID);

	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * Replacing rp drops the format, version, method and session entries seeded by the constructor
	 * unless the new set carries them.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
