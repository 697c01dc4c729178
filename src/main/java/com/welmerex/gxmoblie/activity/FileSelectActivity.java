/*
 * Lets the user browse external storage, starting from its root, and pick one file, whose absolute
 * path is returned to the caller. updateFileItems lists a directory into mFileLists (skipping
 * hidden entries) and refreshes the adapter. Tapping a directory descends into it, and tapping a
 * file returns result code 101 with a "path" extra. The back key and the back image climb to the
 * parent of mLastFilePath until the root is reached, and then they finish.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.FileSelectAdapter;
import com.welmerex.gxmoblie.bean.FileSelcetBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择文件
 * **/
public class FileSelectActivity extends MainViewActivity {

	private ListView mFilelist;

	private ImageView mBack;

	private ArrayList<FileSelcetBean> mFileLists;
	private FileSelectAdapter mAdatper;

	/**
	 * The directory currently listed; backProcess climbs from here.
	 */
	private String mLastFilePath;

	private TextView mPathName;

	private TextView mtitle;

	/**
	 * Root of the browse; the back action finishes instead of climbing above it.
	 */
	private String mSdcardRootPath;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_file_select_view);
		initData();
		initView();
	}

	private void initData() {
		mFileLists = new ArrayList<FileSelcetBean>();
		mAdatper = new FileSelectAdapter(this, mFileLists);
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_img);
		mBack.setOnClickListener(this);

		mFilelist = (ListView) findViewById(R.id.file_list);

		mtitle = (TextView) findViewById(R.id.title_txt);
		mtitle.setText(R.string.select_file);

		mPathName = (TextView) findViewById(R.id.file_path);

		mSdcardRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		mFilelist.setAdapter(mAdatper);
		mFilelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileSelcetBean fb = mFileLists.get(position);
				if (fb.isDirectory()) {
					updateFileItems(fb.getFilePath());
				} else {

					Intent intent = new Intent();
					intent.putExtra("path", fb.getFilePath());
					// Result code 101 with the "path" extra is what the caller receives for a
					// chosen file.
					setResult(101, intent);
					finish();
				}
			}
		});

		// The first listing also sets mLastFilePath, which backProcess reads.
		updateFileItems(mSdcardRootPath);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			backProcess();
			break;

		default:
			break;
		}
	}

	// update file seatch result when click link item
	private void updateFileItems(String filePath) {// genxin wenjian
		mLastFilePath = filePath;
		mPathName.setText(mLastFilePath);
		if (mFileLists == null)
			mFileLists = new ArrayList<FileSelcetBean>();
		if (!mFileLists.isEmpty())
			mFileLists.clear();
		File[] files = folderScan(filePath);
		// listFiles() returns null for unreadable or missing directories, which show as empty.
		if (files == null) {
			if (mAdatper != null)
				mAdatper.notifyDataSetChanged();
			return;
		}

		// Entries appear in the order listFiles returns them, which File does not promise to sort.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isHidden())
				continue;
			String fileAbsolutePath = files[i].getAbsolutePath(); // 得到文件的路径
			String fileName = files[i].getName();
			boolean isDirectory = false;
			if (files[i].isDirectory()) {
				isDirectory = true;
			}

			FileSelcetBean fileInfo = new FileSelcetBean(fileAbsolutePath,
					fileName, isDirectory);
			mFileLists.add(fileInfo);
		}
		if (mAdatper != null)
			mAdatper.notifyDataSetChanged();
	}

	// get list files by path
	private File[] folderScan(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		return files;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backProcess();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void backProcess() {

		// Example: from root/a/b, back lists root/a, then the root itself; a further back at the
		// root finishes the screen.
		if (!mLastFilePath.equals(mSdcardRootPath)) {
			File thisFile = new File(mLastFilePath);
			String parentFilePath = thisFile.getParent();
			updateFileItems(parentFilePath);
		} else {
			finish();
		}
	}
}
