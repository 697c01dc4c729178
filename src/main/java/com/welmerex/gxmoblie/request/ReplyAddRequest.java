/*
 * Parameter builder for the forum reply-add call: the constructor presets format, version, method
 * and the session id current at construction, and put adds reply fields before getRp is sent.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

public class ReplyAddRequest {
	private RequestParams rp = new RequestParams();

	public ReplyAddRequest() {
		super();
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.forum.postreply.add");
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
