/*
 * Lists FileListBean entries by file name in adapter_move_item rows on top of BeanAdapter.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 移动文件时选择目标文件夹：文件夹名称
 */
public class DunPanMoveAdapter extends BeanAdapter<FileListBean> {
	public DunPanMoveAdapter(Context context, ArrayList<FileListBean> beans) {
		super(context, beans, R.layout.adapter_move_item);
	}

	/**
	 * Called for every row, recycled or not, so the shown name always matches the bean at that
	 * position.
	 */
	@Override
	protected void bind(View convertView, FileListBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getFileName());
	}
}
