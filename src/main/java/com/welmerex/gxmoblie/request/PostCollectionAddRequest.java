/*
 * Prepares parameters for "mapps.forum.postcollection.add": the constructor seeds four fixed keys
 * and put appends caller values.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class PostCollectionAddRequest {
	private RequestParams rp = new RequestParams();

	/**
	 * SessionId.SESSIONID is read once here, so construct the request after the session is
	 * established.
	 */
	public PostCollectionAddRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.postcollection.add");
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
