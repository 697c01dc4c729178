/*
 * A message under a reply: its creator's id and name, the creation time as text, a separate
 * messageCreatorName and the message text, all read-only.
 */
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

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public String getMessageCreatorName() {
		return messageCreatorName;
	}

	public String getMessageText() {
		return messageText;
	}

}
