/*
 * Fills grid cells with a subject's name and image. Universal Image Loader loads the image from
 * the address that Utils.getImgById returns for the subject image id.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主题九宫格：主题图片和名称
 */
public class InformationGridViewAdapter extends BeanAdapter<SubjectBean> {
	/**
	 * Built once per adapter and shared by every cell. The launcher icon fills the view while
	 * loading and when the address is empty, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheOnDisc().cacheInMemory().build();

	public InformationGridViewAdapter(Context context, ArrayList<SubjectBean> beans) {
		super(context, beans, R.layout.adapter_information_grid_item);
	}

	@Override
	protected void bind(View convertView, SubjectBean bean) {
		// The stub image replaces any picture a recycled cell still shows until the new image has
		// loaded.
		ImageLoader.getInstance().displayImage(Utils.getImgById(bean.getSubjectImageId()),
				(ImageView) ViewHolder.get(convertView, R.id.item_img), options);
		((TextView) ViewHolder.get(convertView, R.id.item_txt)).setText(bean.getSubjectName());
	}
}
