/*
 * Lists FileSelcetBean entries in adapter_file_item rows with an icon and a name, choosing the
 * icon from the bean's directory flag.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileSelcetBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 选择附件：文件夹和文件
 */
public class FileSelectAdapter extends BeanAdapter<FileSelcetBean> {
	public FileSelectAdapter(Context context, ArrayList<FileSelcetBean> beans) {
		super(context, beans, R.layout.adapter_file_item);
	}

	/**
	 * Both branches set an image, so a recycled row never keeps a folder icon for a file or the
	 * reverse.
	 */
	@Override
	protected void bind(View convertView, FileSelcetBean bean) {
		((ImageView) ViewHolder.get(convertView, R.id.file_type)).setImageResource(
				bean.isDirectory() ? R.drawable.pan_files : R.drawable.pan_qt);
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getFileName());
	}
}
