/*
 * Prepares parameters for "mapps.client.contentcollection.add": fixed format, version and method
 * entries plus the session id, with put adding further keys.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class CCCollectionAddRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * SessionId.SESSIONID is copied in at construction, so a session set later is not picked up by
	 * this object.
	 */
	public CCCollectionAddRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.client.contentcollection.add");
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
