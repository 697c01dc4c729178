/*
 * Builds parameters for "mapps.userservice.checkcapcode" with format, version and method only; no
 * session id is seeded.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

/**
 * 校验邮件或是手机里面收到的验证码是否正确
 * 注：此为封装请求体的类
 * 
 */
public class CheckCapCodeRequest {
	private RequestParams rp = new RequestParams();

	public CheckCapCodeRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.checkcapcode");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * A replacement set drops the three seeded entries, including the method name this call needs.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
