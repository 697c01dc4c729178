package com.welmerex.gxmoblie.response;

public class Bbs_Response extends NormResponse {
	private String postCollectionId;

	public String getPostCollectionId() {
		return postCollectionId;
	}

	public void setPostCollectionId(String postCollectionId) {
		this.postCollectionId = postCollectionId;
	}

}
