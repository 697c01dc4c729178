/*
 * Response for a single post-collection record, adding to NormResponse the collection id, creator
 * id, collection time as a string and the collected post's id, all plain properties left null
 * until set.
 */
package com.welmerex.gxmoblie.response;

public class PostCollectionDetailResponse extends NormResponse {

	private String postCollectionId;// 帖子收藏id
	private String crtator;// 创建者id
	private String createTimeString;// 被收藏时间
	/**
	 * Id of the post that was collected, kept next to the collection's own id.
	 */
	private String postId;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getCrtator() {
		return crtator;
	}

	public void setCrtator(String crtator) {
		this.crtator = crtator;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}

	public String getPostCollectionId() {
		return postCollectionId;
	}

	public void setPostCollectionId(String postCollectionId) {
		this.postCollectionId = postCollectionId;
	}
}
