package com.welmerex.gxmoblie.bean;

import java.util.ArrayList;
import java.io.Serializable;

public class ReplyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String replyId;
	private String creator;
	private String creatorName;
	private String createTimeString;
	private String replyText;
	private ArrayList<ReplyMessage> postReplyMessageInfos;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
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

	public String getReplyText() {
		return replyText;
	}

	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}

	public ArrayList<ReplyMessage> getPostReplyMessageInfos() {
		return postReplyMessageInfos;
	}

	public void setPostReplyMessageInfos(ArrayList<ReplyMessage> postReplyMessageInfos) {
		this.postReplyMessageInfos = postReplyMessageInfos;
	}

}
