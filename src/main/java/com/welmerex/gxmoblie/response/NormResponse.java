/*
 * Base of the other responses: a code and a message string, each read through a getter.
 */
package com.welmerex.gxmoblie.response;

public class NormResponse {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

}
