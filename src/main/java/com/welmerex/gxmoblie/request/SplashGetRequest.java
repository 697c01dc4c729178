/*
 * Parameter builder for the splash fetch call: format, version and method are fixed in the
 * constructor, no session id is added, and put appends any further fields.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

public class SplashGetRequest {
	private RequestParams rp = new RequestParams();

	public SplashGetRequest() {
		super();
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.hrdx.splash.get");
	}

	public RequestParams getRp() {
		return rp;
	}

	public void setRp(RequestParams rp) {
		this.rp = rp;
	}
	
	public void put(String key, String value){

		rp.put(key, value);
	}
}
