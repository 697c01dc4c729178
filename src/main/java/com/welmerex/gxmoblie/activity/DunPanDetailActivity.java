/*
 * Browses drive folders as a stack of fragments. Each opened folder adds a DunPanDetailFragment to
 * the back stack, beginning with the folder from the launching intent. Back, from the key or from
 * onfinish, pops one level until only the first folder is left and then closes the screen. move
 * does nothing here, and onback closes the screen at once.
 */
package com.welmerex.gxmoblie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welmerex.gxmoblie.MainFragmentActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.fragment.DunPanDetailFragment;
import com.welmerex.gxmoblie.inter.BackFinishInterfaces;

/**
 * 网盘文件夹：每打开一层文件夹加一个DunPanDetailFragment，返回时退一层
 */
public class DunPanDetailActivity extends MainFragmentActivity implements BackFinishInterfaces {

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_dunpan_detail_view);
		nextfragment(getFolder());
	}

	/**
	 * 要打开的文件夹，由调用者放在"detail"里的"flb"
	 */
	protected FileListBean getFolder() {
		// The caller must supply a Bundle extra "detail" holding a FileListBean under "flb".
		return (FileListBean) getIntent().getBundleExtra("detail").getSerializable("flb");
	}

	@Override
	public void nextfragment(FileListBean flb) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("flb", flb);
		DunPanDetailFragment fragment = new DunPanDetailFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onfinish() {
		// The first folder is itself a back-stack entry, so a count of 1 means the root folder is
		// showing. Popping that entry would leave the container empty, so the screen finishes
		// instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			onfinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void move(FileListBean bean) {
	}

	@Override
	public void onback() {
		finish();
	}
}
