/*
 * Response adding a version, a url, a boolean force flag and a changelog text to NormResponse's
 * code and message.
 */
package com.welmerex.gxmoblie.response;

public class UpdateResponse extends NormResponse {
	private String version;
	private String url;
	private boolean force;
	private String changelog;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForce() {
		return force;
	}

	public String getChangelog() {
		return changelog;
	}

}
