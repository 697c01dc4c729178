package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.Postannex;
import java.util.ArrayList;

public class BbsDetailResponse extends NormResponse {
	private String postTitle;
	private String clickCount;
	private String replyCount;
	private String creatorName;
	private String createTimeString;
	private String postText;
	private ArrayList<Postannex> postannex_list;

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public ArrayList<Postannex> getPostannex_list() {
		return postannex_list;
	}

	public void setPostannex_list(ArrayList<Postannex> postannex_list) {
		this.postannex_list = postannex_list;
	}

}
