/*
 * Builds parameters for "mapps.feedback.send" with only format, version and method seeded, no
 * session id.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

public class FeedBackRequest {
	private RequestParams rp = new RequestParams();

	public FeedBackRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.feedback.send");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * A replacement set discards the seeded method name, which the call relies on.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
