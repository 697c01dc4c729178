/*
 * Prepares parameters for "mapps.client.contentcollection.get": four fixed entries are seeded and
 * put appends caller-supplied keys.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class MyZixunRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * SessionId.SESSIONID is copied at construction, so create the request after the session is
	 * set.
	 */
	public MyZixunRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.client.contentcollection.get");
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
