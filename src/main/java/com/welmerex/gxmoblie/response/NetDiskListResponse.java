/*
 * Net-disk listing response that adds two plain properties to the shared NormResponse fields, a
 * parent storage file id and a list of FileListBean entries, both null until set.
 */
package com.welmerex.gxmoblie.response;

import com.welmerex.gxmoblie.bean.FileListBean;

import java.util.ArrayList;

public class NetDiskListResponse extends NormResponse {
	private String parentStorageFileId;
	private ArrayList<FileListBean> filelists;

	public String getParentStorageFileId() {
		return parentStorageFileId;
	}

	public void setParentStorageFileId(String parentStorageFileId) {
		this.parentStorageFileId = parentStorageFileId;
	}

	public ArrayList<FileListBean> getFilelists() {
		return filelists;
	}

	public void setFilelists(ArrayList<FileListBean> filelists) {
		this.filelists = filelists;
	}
}
