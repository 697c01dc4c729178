/*
 * Response adding the session id string to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

public class LoginResponse extends NormResponse {
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

}
