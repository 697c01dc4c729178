/*
 * Adds a post's detail to NormResponse: title, click and reply counts, creator name, creation time
 * as text, body text and a Postannex list.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.Postannex;
import java.util.ArrayList;

public class BbsDetailResponse extends NormResponse {
	private String postTitle;
	/**
	 * The counts arrive as strings, so parse them before doing arithmetic.
	 */
	private String clickCount;
	private String replyCount;
	private String creatorName;
	private String createTimeString;
	private String postText;
	private ArrayList<Postannex> postannex_list;

	public String getPostTitle() {
		return postTitle;
	}

	public String getClickCount() {
		return clickCount;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public String getPostText() {
		return postText;
	}

	public ArrayList<Postannex> getPostannex_list() {
		return postannex_list;
	}

}
