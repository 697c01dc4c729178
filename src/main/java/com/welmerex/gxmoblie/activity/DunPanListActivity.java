/*
 * Lists the net-disk files of one kind, or the shared files, and opens a tapped file in a viewer.
 * The "kind" extra picks both the title and the request filter. Replies go to the detail handler,
 * which refills the list, sends the user to login on a timed-out session, or shows a toast. A tap
 * calls getFile. If a cached copy exists, getFile opens it at once. Otherwise it downloads the
 * file under a ".tmp" name, renames it to the real name on success and opens it; a failed download
 * deletes the partial file.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.ActivityDunPanListAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.request.NetDiskListRequest;
import com.welmerex.gxmoblie.response.NetDiskListResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class DunPanListActivity extends MainViewActivity {
	private ImageView mBack;
	private TextView mtitle;
	private SwipeRefreshLayout srLayout;
	private ListView mListView;
	private ArrayList<FileListBean> fileListBeans;
	private ActivityDunPanListAdapter adapter;
	private String fileKind;
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_dunpan_list_view);
		// The extra is required: it is compared with equals here and again in every getData call.
		fileKind = getIntent().getStringExtra("kind");
		initData();
		mBack = (ImageView) findViewById(R.id.back_img);
		mtitle = (TextView) findViewById(R.id.title_txt);
		srLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mListView = (ListView) findViewById(R.id.list_view);
		if(fileKind.equals("loadimg")){
			mtitle.setText(R.string.dun_tu);
		}else if(fileKind.equals("loadvideo")){
			mtitle.setText(R.string.dun_ship);
		}else if(fileKind.equals("loaddoc")){
			mtitle.setText(R.string.pan_wd);
		}else if(fileKind.equals("loadother")){
			mtitle.setText(R.string.dun_qita);
		}else{
			// Any value other than the four kinds, "share" included, gets the shared title.
			mtitle.setText(R.string.dunp_share);
		}		
		mBack.setOnClickListener(this);
		srLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,R.color.powderblue);
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				getData(fileKind);
			}
			
		});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {			
				// The position indexes fileListBeans directly; this is correct because the adapter
				// wraps the same list.
				FileListBean flb = fileListBeans.get(position);
				getFile(flb);
			}
		});
		onLoading("");
		getData(fileKind);
	}
	private void initData() {
		fileListBeans = new ArrayList<FileListBean>();
		adapter = new ActivityDunPanListAdapter(this,fileListBeans);

	}
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
    }
    private void getData(String kind){
    	NetDiskListRequest nr = new NetDiskListRequest();
    	// "share" sends isShared=1 in place of fileKind; for example, "loaddoc" sends
    	// fileKind=loaddoc. Both cases add filestatus=1.
    	if(kind.equals("share")){
    		nr.put("isShared", "1");
    	}else{
    		nr.put("fileKind", kind);
    	}   	
    	nr.put("filestatus", "1");
    	GxMoblieClient.getIntance(this).post(nr.getRp(), detail);
    }
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<NetDiskListResponse>(){

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				NetDiskListResponse errorResponse) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, DunPanListActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawData, NetDiskListResponse response) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			if(response!=null){
				if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					// A null list keeps the old rows; an empty one empties the screen.
					if(response.getFilelists()!=null){
						fileListBeans.clear();
						fileListBeans.addAll(response.getFilelists());
						adapter.notifyDataSetChanged();
					}
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
					// session expired: back to the login screen
					ToastUtil.showToast(R.string.out_time_login, DunPanListActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(DunPanListActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showToast(response.getMessage(), DunPanListActivity.this);
				}
			}else{
				ToastUtil.showToast(R.string.net_error_msg, DunPanListActivity.this);
			}		
		}

		@Override
		protected NetDiskListResponse parseResponse(String rawData,
				boolean isFailure) throws Throwable {
            // Only the first top-level JSON value of the body is read, whether or not the call
            // failed.
            return new ObjectMapper().readValues(new JsonFactory().createParser(rawData), NetDiskListResponse.class).next();
		}

	};
	/**
	 * Cached files are looked up by server file name in a folder of the file's id, so two entries
	 * with the same name keep a cache file each.
	 */
	private void getFile(FileListBean flb){
		// Each entry gets its own folder, named by its storage file id, under the "dunpan" cache
		// folder; the result of mkdirs is not checked.
		File dir = new File(CacheUtil.getCacheDirectory(DunPanListActivity.this, "dunpan"), flb.getStorageFileId());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final String oldFileName = flb.getFileName();
		File file = new File(dir+"/"+oldFileName);
		// After canonicalisation, both the final name and the temporary name must resolve inside
		// the id folder. If either does not, for example with a name such as "../x" or a null
		// name, getFile returns without opening, downloading or showing a message.
		if (!isInsideDir(dir, file)
				|| !isInsideDir(dir, new File(dir+"/"+getNewFileName(oldFileName)))) {
			return;
		}
        // A cache hit is judged by existence alone. This is sound only because downloads write to
        // the ".tmp" name and take the real name after they succeed.
        if (file.exists()) {
            Intent intent = new Intent();
            // open the cached file with a viewer matching its MIME type
            intent.setAction(Intent.ACTION_VIEW);

            String type = Utils.getMIMEType(file);

            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } else {
        	// download to a temporary name, rename once complete
        	File fileDown = new File(dir+"/"+getNewFileName(oldFileName));
        	// A leftover temporary file from an earlier attempt is removed, so the download writes
        	// a fresh one.
        	if(fileDown.exists()){
        		fileDown.delete();
        	}
        	AsyncHttpClient client = new AsyncHttpClient();
        	ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(fileDown){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						File downloadedFile) {
					Log.e("---", downloadedFile.getName());
					dismissDialog();
					// The rename stays within the same id folder, and the file opened is newFile,
					// not the temporary one.
					File newFile = new File(downloadedFile.getParent()+"/"+oldFileName);
					downloadedFile.renameTo(newFile);
					Intent intent = new Intent();	            
		            intent.setAction(Intent.ACTION_VIEW);	            
		            String type = Utils.getMIMEType(newFile);	            
		            intent.setDataAndType(Uri.fromFile(newFile), type);	            
		            startActivity(intent);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File failedFile) {
					dismissDialog();
					try {
						// The partial temporary file is deleted so the next tap starts cleanly;
						// exceptions from the delete are swallowed.
						if (failedFile.exists()) {
							failedFile.delete();
						}
					} catch (Exception e) {
					}
				}
        		
        	};
        	String url = Utils.getDownById(flb.getStorageFileId());
        	// This download uses its own AsyncHttpClient, not GxMoblieClient. The persistent store
        	// makes the request carry the cookies saved for this app.
        	PersistentCookieStore pc = new PersistentCookieStore(this);
        	client.setCookieStore(pc);
        	client.get(this, url, filer);
        	// The dialog is shown after the request is queued; both download callbacks dismiss it.
        	onLoading("");
        }
	}
    /**
     * The trailing separator means the folder itself does not count as inside, and neither does a
     * sibling that shares its prefix. With dir /c/dunpan/7, the name "a.pdf" gives
     * /c/dunpan/7/a.pdf, which passes. "../8/a.pdf" gives /c/dunpan/8/a.pdf, which fails. So does
     * /c/dunpan/77/a. An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
    /**
     * Appends ".tmp", so "a.pdf" becomes "a.pdf.tmp". A null name yields "", and the temporary
     * path then resolves to the folder itself, which isInsideDir rejects.
     */
    private String getNewFileName(String oldName){
		String newName = "";
		if(oldName!=null&&oldName!=""){
			newName = oldName + ".tmp";
		}
		return newName;
	}
}
