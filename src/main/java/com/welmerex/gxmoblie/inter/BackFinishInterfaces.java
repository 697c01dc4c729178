/*
 * Callbacks a caller implements: two take no arguments and two receive a FileListBean.
 */
package com.welmerex.gxmoblie.inter;

import com.welmerex.gxmoblie.bean.FileListBean;

public interface BackFinishInterfaces {
	void onback();
	void move(FileListBean bean);
	void onfinish();
	void nextfragment(FileListBean bean);
}
