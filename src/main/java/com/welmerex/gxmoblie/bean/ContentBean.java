/*
 * Carries one content item: id, title, type, summary, url, thumbnail image id, a list of image
 * strings, and video and file attachment details. InformationListViewAdapter shows its title.
 */
package com.welmerex.gxmoblie.bean;

import java.util.ArrayList;
import java.io.Serializable;

public class ContentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String type;
	private String summary;
	private String url;
	private String thumb_image_id;
	private ArrayList<String> images;
	private String video_id;
	private String file_id;
	private String file_name;
	/**
	 * A boxed Long, so it stays null when no size was set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Long file_size;

	public String getId() {
		return id;
	}

	/**
	 * Only id, title and url have setters; every other field can only be read.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb_image_id() {
		return thumb_image_id;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getFile_id() {
		return file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public Long getFile_size() {
		return file_size;
	}

}
