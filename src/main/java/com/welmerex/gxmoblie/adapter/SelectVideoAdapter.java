/*
 * Lists VideoBean entries in the adapter_file_item rows also used for file selection, with a fixed
 * video icon and the display name.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.VideoBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 选择视频：设备上的视频文件
 */
public class SelectVideoAdapter extends BeanAdapter<VideoBean> {
	public SelectVideoAdapter(Context context, ArrayList<VideoBean> beans) {
		super(context, beans, R.layout.adapter_file_item);
	}

	/**
	 * The icon is reset on each bind because rows of this layout may come back recycled.
	 */
	@Override
	protected void bind(View convertView, VideoBean bean) {
		((ImageView) ViewHolder.get(convertView, R.id.file_type)).setImageResource(R.drawable.shipin_ico);
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getDisplayName());
	}
}
