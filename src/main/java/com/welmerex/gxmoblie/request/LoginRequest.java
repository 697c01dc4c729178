/*
 * Builds parameters for "mapps.userservice.login"; only format, version and method are seeded, and
 * no session id is added.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

public class LoginRequest {
	private RequestParams rp = new RequestParams();

	public LoginRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.login");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * A new set replaces the seeded method entry along with everything else.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
