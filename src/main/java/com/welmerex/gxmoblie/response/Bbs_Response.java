/*
 * A NormResponse that adds a post id and a postCollectionId.
 */
package com.welmerex.gxmoblie.response;

public class Bbs_Response extends NormResponse {
	private String postCollectionId;
	private String postId;

	public String getPostCollectionId() {
		return postCollectionId;
	}

	public String getPostId() {
		return postId;
	}

}
