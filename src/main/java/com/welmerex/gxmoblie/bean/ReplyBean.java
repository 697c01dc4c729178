/*
 * One reply to a post: the reply and creator ids, the creator name, the creation time as text, the
 * reply text, and a list of ReplyMessage entries nested under it.
 */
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
	/**
	 * Null when no list was set, so check it before iterating.
	 */
	private ArrayList<ReplyMessage> postReplyMessageInfos;

	public String getReplyId() {
		return replyId;
	}

	public String getCreator() {
		return creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public String getReplyText() {
		return replyText;
	}

	public ArrayList<ReplyMessage> getPostReplyMessageInfos() {
		return postReplyMessageInfos;
	}

}
