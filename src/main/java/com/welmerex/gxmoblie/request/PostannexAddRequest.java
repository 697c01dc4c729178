/*
 * Builds parameters for "mapps.forum.postannex.add", seeding format, version, method and session
 * id.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class PostannexAddRequest {
	private RequestParams rp = new RequestParams();

	public PostannexAddRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.postannex.add");
		rp.put("sessionId", SessionId.SESSIONID);
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * A new set drops the four seeded entries unless it carries them.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	/**
	 * Takes any Object, not just a String, and hands it straight to RequestParams.
	 */
	public void put(String key, Object value) {
		rp.put(key, value);
	}

}
