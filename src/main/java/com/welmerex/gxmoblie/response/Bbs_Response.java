package com.welmerex.gxmoblie.response;

public class Bbs_Response extends NormResponse {
	private String postCollectionId;
	private String postId;

	public String getPostCollectionId() {
		return postCollectionId;
	}

	public void setPostCollectionId(String postCollectionId) {
		this.postCollectionId = postCollectionId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

}
