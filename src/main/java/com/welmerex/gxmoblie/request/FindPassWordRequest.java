/*
 * Builds parameters for "mapps.userservice.findpassword.getcode" with format, version and method
 * only; callers add the remaining fields through put.
 */
package com.welmerex.gxmoblie.request;

import com.loopj.android.http.RequestParams;

/**
 * 获取上证验证码通过邮件或手机方式 
 * 注：此为封装请求体的类
 * 
 */
public class FindPassWordRequest {
	private RequestParams rp = new RequestParams();

	public FindPassWordRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.userservice.findpassword.getcode");
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * The supplied set replaces everything, including the seeded method name.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	public void put(String key, String value) {
		rp.put(key, value);
	}

}
