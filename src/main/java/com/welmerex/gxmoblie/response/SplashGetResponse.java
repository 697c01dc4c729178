/*
 * Response adding one image id string to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

public class SplashGetResponse extends NormResponse {
	private String image_id;

	public String getImage_id() {
		return image_id;
	}

}
