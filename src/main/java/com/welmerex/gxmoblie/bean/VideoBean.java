/*
 * Describes a video by path, display name, title, mime type and thumbnail path. SelectVideoAdapter
 * lists it by display name, and only the path and displayName can be read back.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String thumbPath;
	private String path;
	private String title;
	private String displayName;
	private String mimeType;

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
