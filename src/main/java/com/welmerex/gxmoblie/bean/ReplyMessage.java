package com.welmerex.gxmoblie.bean;

import java.io.Serializable;

public class ReplyMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String creator;
	private String creatorName;
	private String createTimeString;
	private String messageCreatorName;
	private String messageText;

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

	public String getMessageCreatorName() {
		return messageCreatorName;
	}

	public void setMessageCreatorName(String messageCreatorName) {
		this.messageCreatorName = messageCreatorName;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

}
