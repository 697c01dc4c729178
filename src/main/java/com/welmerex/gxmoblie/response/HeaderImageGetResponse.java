package com.welmerex.gxmoblie.response;

public class HeaderImageGetResponse extends NormResponse {
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
