/*
 * Holds one forum post summary as text: id, title, board name, creation time string, creator name,
 * and top and hot flags.
 */
package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class BbsListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String postId;
	private String postTitle;
	private String plateName;
	private String createTimeString;
	private String creatorName;
	private String postIsTop;
	private String postIsHot;

	public String getPostId() {
		return postId;
	}

	/**
	 * The post id is the only field that code can set; the rest are read-only here.
	 */
	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public String getPlateName() {
		return plateName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getPostIsTop() {
		return postIsTop;
	}

	public String getPostIsHot() {
		return postIsHot;
	}

}
