/*
 * Response adding one picture address string, picAddr, to NormResponse's code and message.
 */
package com.welmerex.gxmoblie.response;

public class UpdateImageResponse extends NormResponse {
	private String picAddr;

	public String getPicAddr() {
		return picAddr;
	}

}
