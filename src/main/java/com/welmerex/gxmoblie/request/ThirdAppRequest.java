/*
 * Parameter builder for the third-party app address call, carrying only format, version and method
 * with no session id; put appends any extra fields.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

public class ThirdAppRequest {
	private RequestParams rp = new RequestParams();

	public ThirdAppRequest() {
		super();
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.thirdapp.address");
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
