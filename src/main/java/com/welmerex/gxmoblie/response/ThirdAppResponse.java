/*
 * Response adding one address string to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

public class ThirdAppResponse extends NormResponse {
	private String address;

	public String getAddress() {
		return address;
	}

}
