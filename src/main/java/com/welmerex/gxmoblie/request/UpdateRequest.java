/*
 * Parameter builder for the client update check, sent without a session id: format, version and
 * method are preset, put appends caller fields and getRp returns the set.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

public class UpdateRequest {
	private RequestParams rp = new RequestParams();

	public UpdateRequest() {
		super();
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.client.updatecheck");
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
