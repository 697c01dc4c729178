/*
 * Shows a list of ContentBean items, each in one of three row layouts (text, picture or video)
 * chosen by the bean's type string. getItemViewType maps each item to 0, 1 or 2, and
 * getViewTypeCount reports three kinds, so a recycled row is only handed back for an item of the
 * same kind. getView inflates the matching layout when no row is recycled, then fills in the title
 * and summary. It loads images through the shared ImageLoader using the one options object built
 * in the constructor. Picture rows rebuild their strip of images on every bind.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ContentListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Read by position on each adapter call; position i of this list is row i.
	 */
	private ArrayList<ContentBean> contentBeans;
	public DisplayImageOptions options ;
	public ContentListAdapter(Context context, ArrayList<ContentBean> cbs) {
		contentBeans = cbs;
		mContext = context;
		// While an image loads, and when its URI is empty, ic_launcher is shown. Results are
		// cached on disc and in memory, and every row and image uses this same options object.
		options = new DisplayImageOptions.Builder()
	 			.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisc().cacheInMemory().build();
	}

	@Override
	public int getCount() {

		return contentBeans.size();
	}

	@Override
	public Object getItem(int position) {

		return contentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * A type of "video" gives 2, "image" gives 1, and any other string gives 0, the text layout.
	 */
	@Override
	public int getItemViewType(int position) {
		ContentBean cb = contentBeans.get(position);
		if (cb.getType().equals("video")) {
			return 2;
		} else if (cb.getType().equals("image")) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The count must exceed the largest value getItemViewType returns, so 3 covers 0 through
		// 2.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// A layout is inflated only for a fresh row. A recycled convertView already has the layout
		// for this type, because the adapter reports a view type for each position.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.adapter_content_list_txt, parent,
								false);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_content_list_pic, parent, false);
				break;
			case 2:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_content_list_vdo, parent, false);
				break;
			default:
				break;
			}
		}

		ContentBean cb = contentBeans.get(position);
		switch (type) {
		case 0:
			// Child views are fetched by id through ViewHolder.get from the row's own layout.
			ImageView txtImag = ViewHolder.get(convertView, R.id.txt_img);
			TextView txttitle = ViewHolder.get(convertView, R.id.txt_title);
			TextView txtcontent = ViewHolder
					.get(convertView, R.id.txt_content);
			// The thumbnail id goes through Utils.getImgById before it is handed to the loader.
			ImageLoader.getInstance().displayImage(Utils.getImgById(cb.getThumb_image_id()), txtImag, options);
			txttitle.setText(cb.getTitle());
			txtcontent.setText(cb.getSummary());
			break;
		case 1:
			TextView pictitle = ViewHolder.get(convertView, R.id.pic_title);
			LinearLayout llt = ViewHolder.get(convertView, R.id.img_llt);
			pictitle.setText(cb.getTitle());
			// recycled rows still hold the previous item's images
			llt.removeAllViews();
			ArrayList<String> imges = cb.getImages();
			int size = imges.size();
			// Adds one picture view per entry in getImages(), each loading its own image. An empty
			// list leaves the row with only its title.
			for (int i=0; i<size;i++) {
				// Inflating with a null parent means the layout_* attributes on item_view_pic's
				// root are not applied when the view is added to llt.
				View  im = LayoutInflater.from(mContext).inflate(R.layout.item_view_pic, null);
				ImageView img = (ImageView) im.findViewById(R.id.pic_img);
				ImageLoader.getInstance().displayImage(Utils.getImgById(imges.get(i)), img, options);
				llt.addView(im);
			}
			break;
		case 2:
			ImageView vodImag = ViewHolder.get(convertView, R.id.vod_img);
			TextView vodtitle = ViewHolder.get(convertView, R.id.vdo_title);
			TextView vodcontent = ViewHolder.get(convertView, R.id.vod_content);
			 ImageLoader.getInstance().displayImage(Utils.getImgById(cb.getThumb_image_id()), vodImag, options);
			vodtitle.setText(cb.getTitle());
			vodcontent.setText(cb.getSummary());

			break;
		default:
			break;
		}
		// The default branches are never reached, because getItemViewType only returns 0, 1 or 2.
		return convertView;
	}

}
