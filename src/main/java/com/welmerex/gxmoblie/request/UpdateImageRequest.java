/*
 * Parameter builder for the photo upload call: format, version, method and the session id current
 * at construction are preset, put adds string fields, and setRp replaces the whole set.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class UpdateImageRequest {
	private RequestParams rp = new RequestParams();

	public UpdateImageRequest() {
		super();
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.upload.photo");
		rp.put("sessionId", SessionId.SESSIONID);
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
