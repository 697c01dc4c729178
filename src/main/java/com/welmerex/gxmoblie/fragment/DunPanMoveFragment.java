/*
 * Shows one level of a network-disk folder tree so the user can pick a destination folder for a
 * move. On creation it reads an optional "flb" folder argument, builds an empty list bound to an
 * adapter, wires the buttons, and then posts a folder-only listing request. The detail handler
 * refills that same list in place. Tapping a folder row hands it to the host activity through
 * nextfragment, OK passes the folder being shown to move, and cancel and back call onback and
 * onfinish. The host activity must implement BackFinishInterfaces.
 */
package com.welmerex.gxmoblie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.adapter.DunPanMoveAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.inter.BackFinishInterfaces;
import com.welmerex.gxmoblie.inter.OnRefeshData;
import com.welmerex.gxmoblie.request.NetDiskListRequest;
import com.welmerex.gxmoblie.response.NetDiskListResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;

public class DunPanMoveFragment extends Fragment implements OnRefeshData{
	private ListView mPanList;
	private DunPanMoveAdapter adapter;
	private ArrayList<FileListBean> fileListBeans;
	private BackFinishInterfaces interfaces;
	private FileListBean flb;
	private ImageView mBack;
    private TextView mTitle,mCancel,mOk;
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// BackFinishInterfaces; every button and row action in this fragment goes through this
		// reference.
		interfaces=(BackFinishInterfaces)activity;
		super.onAttach(activity);
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments()!=null) {
			flb=(FileListBean) getArguments().getSerializable("flb");
		}
		View dunpan=inflater.inflate(R.layout.fragment_file_move, null);
		// initData must run before initView because initView hands the adapter to the list view,
		// and getData comes last so its response finds both the list and the adapter already in
		// place.
		initData();
		initView(dunpan);
		if (flb!=null) {
			// With a folder argument the request lists that folder's children and carries its
			// share flag and status; without one it starts at Contants.TOP_PARENT with status "1"
			// and no share filter.
			getData(flb.getStorageFileId(),null,flb.getIsShare(),flb.getFileStatus());
		}else {
			getData(Contants.TOP_PARENT,null,null,"1");
		}
		return dunpan;
	}
	private void initData(){
		fileListBeans=new ArrayList<FileListBean>();
		adapter=new DunPanMoveAdapter(getActivity(),fileListBeans);
	}
	private void initView(View view){
		mPanList=(ListView) view.findViewById(R.id.pan_list);
		mPanList.setAdapter(adapter);
		mBack=(ImageView) view.findViewById(R.id.back_img);
		mTitle=(TextView) view.findViewById(R.id.title_txt);
		mOk=(TextView) view.findViewById(R.id.ok);
		mCancel=(TextView)view.findViewById(R.id.cancel);
		mCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				interfaces.onback();
			}
		});
		mOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// At the top level flb is null, so move receives null as the destination.
				interfaces.move(flb);
			}
		});
	    if (flb!=null) {
	    	mTitle.setText(flb.getFileName());
		}else {
			mTitle.setText(R.string.wangpan);
		}
	    mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				interfaces.onfinish();
			}
		});
	    mPanList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				FileListBean fls=fileListBeans.get(arg2);
				// Only rows whose getIsFload equals "1", ignoring case, open a deeper level; taps
				// on any other row do nothing.
				if(fls.getIsFload().equalsIgnoreCase("1")){
					interfaces.nextfragment(fls);
				}
			}
		});
	}
	/**
	 * Each non-null argument becomes a request parameter, while isfolder is always "1" so only
	 * folders come back; the answer arrives later in detail.
	 */
	private void getData(String parentId,String fileName,String isShared,String filestatus){
		NetDiskListRequest nr= new NetDiskListRequest();
		nr.put("parentFolderId", parentId);
		if (fileName!=null) {
			nr.put("fileName", fileName);
		}
		if (isShared!=null) {
			nr.put("isShared", isShared);
		}
		if (filestatus!=null) {
			nr.put("filestatus", filestatus);
		}
		nr.put("isfolder", "1");
		GxMoblieClient.getIntance(getActivity()).post(nr.getRp(), detail);
	}
	/**
	 * Built as a field initializer, so one handler instance serves every getData call made by this
	 * fragment.
	 */
	ResponseHandlerInterface detail=new BaseJsonHttpResponseHandler<NetDiskListResponse>() {

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, NetDiskListResponse arg4) {
			 ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				NetDiskListResponse response) {
			// An answer that comes after the fragment left its activity has nothing left to show.
			if (!isAdded()) {
				return;
			}
			if(response!=null){
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ArrayList<FileListBean> fls=response.getFilelists();
					// A missing list leaves the previous rows on screen; an empty one clears them.
					if (fls!=null) {
						fileListBeans.clear();
						fileListBeans.addAll(response.getFilelists());
						adapter.notifyDataSetChanged();
					}
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){// 表示登录超时
					ToastUtil.showToast(R.string.out_time_login, getActivity());
					/**
					 * 如果超时，弹出所有的activity
					 */
					MyApplication application = (MyApplication) getActivity()
							.getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finish();
				} else {
					// Any other result code shows the server's own message text.
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			}else{
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		// Only the first JSON value in the body is mapped; the library calls this before onSuccess
		// and passes the result there as response.
		@Override
		protected NetDiskListResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonParser parser = new JsonFactory().createParser(arg0);
			MappingIterator<NetDiskListResponse> it = mapper.readValues(parser,
					NetDiskListResponse.class);
			return it.next();
		}
	
	};
	@Override
	public void refesh(FileListBean flb) {
			
	}
}
