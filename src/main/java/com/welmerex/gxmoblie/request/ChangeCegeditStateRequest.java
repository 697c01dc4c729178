/*
 * Builds parameters for "mapps.userservice.changeregeditstate"; only format, version and method
 * are seeded, with no session id.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

/**
 * 激活某个用户
 */
public class ChangeCegeditStateRequest {
	private RequestParams rp = new RequestParams();

	public ChangeCegeditStateRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.changeregeditstate");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * Swapping in another set discards the seeded method name, so the new set must name the call.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
