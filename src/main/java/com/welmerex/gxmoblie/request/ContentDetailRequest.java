/*
 * Holds parameters for "mapps.client.content.detail": four fixed entries come from the constructor
 * and put adds the caller's keys.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class ContentDetailRequest {

	private RequestParams rp = new RequestParams();

	public ContentDetailRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.client.content.detail");
		rp.put("sessionId", SessionId.SESSIONID);
	}

	public RequestParams getRp() {
		return rp;
	}

	/**
	 * Replacing rp loses the seeded format, version, method and session id unless the new set
	 * supplies them.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
