/*
 * Response adding one image string, img, to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

public class HeaderImageGetResponse extends NormResponse {
	private String img;

	public String getImg() {
		return img;
	}

}
