/*
 * Opens DunPanDetailActivity's screen on a folder built in code, with a fixed name and its folder,
 * share and status flags all set to "1".
 */
package com.welmerex.gxmoblie.activity;

import com.welmerex.gxmoblie.bean.FileListBean;

/**
 * 共享文件夹：用户分享出去的文件
 */
public class MyShareActivity extends DunPanDetailActivity {

	@Override
	protected FileListBean getFolder() {
		FileListBean shared = new FileListBean();
		shared.setFileName("共享文件夹");
		shared.setIsFload("1");
		shared.setIsShare("1");
		shared.setFileStatus("1");
		return shared;
	}
}
