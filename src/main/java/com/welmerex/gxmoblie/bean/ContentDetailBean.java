/*
 * Serializable holder for one piece of content detail: a type, text, an order value, two video
 * URLs, an image id and a show field, all kept as Strings with plain getter and setter pairs and
 * no checks, so any field may be null.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class ContentDetailBean  implements Serializable{
	/**
	 * Fixed serial UID keeps saved or passed instances readable after the class changes.
	 */
	private static final long serialVersionUID = -3198363117759326590L;
	private String type;
	private String text;
	private String sequ;
	private String video_hd_url;
	private String video_h_url;
	private String image_id;
	private String show_field;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSequ() {
		return sequ;
	}

	public void setSequ(String sequ) {
		this.sequ = sequ;
	}

	public String getVideo_hd_url() {
		return video_hd_url;
	}

	public void setVideo_hd_url(String video_hd_url) {
		this.video_hd_url = video_hd_url;
	}

	public String getVideo_h_url() {
		return video_h_url;
	}

	public void setVideo_h_url(String video_h_url) {
		this.video_h_url = video_h_url;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getShow_field() {
		return show_field;
	}

	public void setShow_field(String show_field) {
		this.show_field = show_field;
	}
}
