/*
 * Builds parameters for "mapps.userservice.findpassword.checkcode"; the constructor seeds format,
 * version and method only, without a session id.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

/**
 * 校验或是手机里面收到的验证码是否正确
 * 注：此为封装请求体的类
 * 
 */
public class FindPassWordCheckCapCodeRequest {
	private RequestParams rp = new RequestParams();

	public FindPassWordCheckCapCodeRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.findpassword.checkcode");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * Replacing rp removes the three seeded entries, so the new set must carry the method itself.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
