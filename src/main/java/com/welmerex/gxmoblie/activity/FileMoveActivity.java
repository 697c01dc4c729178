/*
 * Moves one net-disk file, whose id arrives in the "id" extra, into a folder the user browses to.
 * setMyContentView pushes a root DunPanMoveFragment, and nextfragment pushes another for each
 * subfolder opened, passing that folder as the "flb" argument. onfinish and the back key step up
 * one folder level and finish the screen at the root. move posts an oprType "14" request with the
 * file id and the target folder; on success it sends a broadcast so listeners can reload, and then
 * it closes.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainFragmentActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.fragment.DunPanMoveFragment;
import com.welmerex.gxmoblie.inter.BackFinishInterfaces;
import com.welmerex.gxmoblie.request.NetDiskOprRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 文件移动
 * **/
public class FileMoveActivity extends MainFragmentActivity implements BackFinishInterfaces {

	/**
	 * Id of the file being moved; it is sent as "fileId" in move.
	 */
	private String uid;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_dunpan_detail_view);
		uid = getIntent().getStringExtra("id");
		DunPanMoveFragment newFragment = new DunPanMoveFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.container, newFragment);
		// The root fragment is also put on the back stack, so the count is 1 at the root, which is
		// why onfinish tests for more than 1.
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
	}

	@Override
	public void onfinish() {
		// Example: root plus two opened subfolders gives 3 entries; back pops to 2, then to 1, and
		// the next back finishes the screen.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here and goes through onfinish, which steps up one folder level
		// at a time.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onfinish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void nextfragment(FileListBean flb) {
		Bundle bundle = new Bundle();
		// The chosen folder goes to the new fragment as its "flb" argument; the root fragment gets
		// no arguments.
		bundle.putSerializable("flb", flb);
		DunPanMoveFragment newFragment = new DunPanMoveFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		newFragment.setArguments(bundle);
		transaction.add(R.id.container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void move(FileListBean flb) {
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "14");
		nr.put("fileId", uid);
		// A null folder means the move targets the top-level folder.
		if (flb == null) {
			nr.put("param1", Contants.TOP_PARENT);
		} else {
			nr.put("param1", flb.getStorageFileId());
		}
		GxMoblieClient.getIntance(this).post(nr.getRp(), move);
	}

	ResponseHandlerInterface move = new BaseJsonHttpResponseHandler<NormResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData, NormResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg, FileMoveActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NormResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent intent = new Intent();
					// The broadcast lets any registered receiver refresh its file list after the
					// move.
					intent.setAction("com.fiber.update_boradcast");
					FileMoveActivity.this.sendBroadcast(intent);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(),
							FileMoveActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,
						FileMoveActivity.this);
			}

		}

		@Override
		protected NormResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory.createParser(rawResponse);
			MappingIterator<NormResponse> iter = mapper.readValues(parser,
					NormResponse.class);

			// Only the first JSON value in the body is read.
			return iter.next();
		}
	};

	@Override
	public void onback() {
		// Unlike onfinish, this closes the whole screen whatever the folder depth.
		finish();
	}
}
