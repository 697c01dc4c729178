/*
 * Declares a refresh callback that receives a FileListBean, plus a nested no-argument menu
 * callback, OpenMenu.
 */
package com.welmerex.gxmoblie.inter;

import com.welmerex.gxmoblie.bean.FileListBean;

public interface OnRefeshData {
	void refesh(FileListBean bean);
	public interface OpenMenu{
		void openmenu();
	}
}
