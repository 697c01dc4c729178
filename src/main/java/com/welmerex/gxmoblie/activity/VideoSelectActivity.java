/*
 * Lists the videos in the device's external media store and returns the path of the one the user
 * taps to the calling activity. setMyContentView builds the empty list and adapter, then runs
 * getData on a background thread. getData queries the video table and, for each video, its
 * thumbnail row, then posts the finished list to handler as a message with what 1. The handler
 * copies that list into the shared vbs list and refreshes the adapter. Tapping a row sets result
 * code 101 with the video's path under the "path" extra and finishes.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.SelectVideoAdapter;
import com.welmerex.gxmoblie.bean.VideoBean;

import java.util.ArrayList;

/**
 * 选择视频界面
 */
public class VideoSelectActivity extends MainViewActivity {

	private ImageView mBack;
	private TextView mtitle;
	private ListView mFilelist;
	/**
	 * Backing list shared by reference with svAdapter; it is refilled in place rather than
	 * replaced, so the adapter keeps showing this same list.
	 */
	private ArrayList<VideoBean> vbs;
	private SelectVideoAdapter svAdapter;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// dismissDialog runs for every message, pairing with the onLoading call made before
			// the loader thread starts.
			dismissDialog();
			switch (msg.what) {
			case 1:
				// 获取成功
				ArrayList<VideoBean> vbList = (ArrayList<VideoBean>) msg.obj;
				// An empty result leaves the list and adapter untouched, so with no videos the
				// list simply stays empty.
				if (vbList.size() > 0) {
					vbs.clear();
					vbs.addAll(vbList);
					svAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_video_select_view);
		// initData must run before initView, because initView hands svAdapter to the ListView and
		// svAdapter is created in initData.
		initData();
		initView();
		onLoading("");
		// The media queries run off the UI thread; the result comes back only through handler, so
		// views are touched only there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}).start();
	}

	private void getData() {
		ArrayList<VideoBean> vbBeans = new ArrayList<VideoBean>();
		String thumbColumns[] = { MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID };
		String mediaColumns[] = { MediaStore.Video.Media._ID, // 视频ID
				MediaStore.Video.Media.DATA, // 视频路径
				MediaStore.Video.Media.TITLE, // 视频标题
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME // 视频文件名称
		};
		Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = managedQuery(video, mediaColumns, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					VideoBean info = new VideoBean();
					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					// One extra query per video looks up the thumbnail row whose VIDEO_ID equals
					// this video's _ID; for example, video 42 gives the selection VIDEO_ID=42.
					Cursor thumbCursor = managedQuery(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "="
									+ id, null, null);
					// 由于存在有的视频不存在缩略图文件的情况，下面要跳过
					if (thumbCursor.moveToFirst()) {
						info.setThumbPath(thumbCursor.getString(thumbCursor
								.getColumnIndex(MediaStore.Video.Thumbnails.DATA))); // 获取视频缩略图路径
					}
					// 获取视频文件全路径
					info.setPath(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					info.setTitle(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE))); // 获取视频标题名称
					info.setDisplayName(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))); // 获取视频文件名称
					info.setMimeType(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE))); // 获取视频文件类型
					vbBeans.add(info);
				} while (cursor.moveToNext());
			}
		}
		// The message is sent even when the cursor is null or has no rows, so the handler always
		// receives a list, possibly an empty one.
		Message message = new Message();
		message.what = 1;
		message.obj = vbBeans;
		handler.sendMessage(message);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	private void initData() {
		vbs = new ArrayList<VideoBean>();
		svAdapter = new SelectVideoAdapter(this, vbs);
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_img);
		mBack.setOnClickListener(this);
		mFilelist = (ListView) findViewById(R.id.file_list);
		mtitle = (TextView) findViewById(R.id.title_txt);
		mtitle.setText(R.string.select_video);
		mFilelist.setAdapter(svAdapter);
		mFilelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes vbs directly, which holds because the adapter was built on this
				// same list.
				VideoBean vb = vbs.get(position);
				Intent intent = new Intent();
				intent.putExtra("path", vb.getPath());
				setResult(101, intent);
				finish();
			}
		});
	}
}
