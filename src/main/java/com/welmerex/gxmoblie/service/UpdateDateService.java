/*
 * Uploads one local file to the net-disk addFile endpoint as a multipart POST and mirrors its
 * progress in an ongoing notification. A start intent carries the file path, folder id and session
 * id; updateData builds the request, showNotification posts the view, and the shared handler
 * update moves the bar and writes the result. isOne allows one upload at a time, and a success
 * code from the server also sends a broadcast.
 */
package com.welmerex.gxmoblie.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class UpdateDateService extends Service {

	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private RemoteViews mRemote = null;
	private int NOTIFICATIONID = 12221;
	private String downloadMsg = null;
	/**
	 * True when no upload is running; it drops to false when an upload begins and returns to true
	 * on success, failure or a missing file.
	 */
	private boolean isOne = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			if (isOne) {
				String path = intent.getStringExtra("path");
				String parentId = intent.getStringExtra("id");
				String sessionid = intent.getStringExtra("sid");
				updateData(parentId, path, sessionid);
			} else {
				ToastUtil.showToast("暂不支持多文件同时上传！", this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && isOne) {
			String path = intent.getStringExtra("path");
			String parentId = intent.getStringExtra("id");
			String sessionid = intent.getStringExtra("sid");
			updateData(parentId, path, sessionid);
		}
		// START_STICKY lets the system restart the service after it is killed, and the intent can
		// then be null, hence the check above.
		return START_STICKY;
	}

	public void updateData(String parentId, String path, String sid) {
		File file = new File(path);
		// Cleared before the request is built, so the catch below must restore it when the file
		// cannot be attached.
		isOne = false;
		String url = String.format("%s://%s:%s%s", "http",
				DataManager.getIntance().getIp(), DataManager.getIntance()
						.getPort(), "/weekly/netdisk/addFile.action");
		try {
			RequestParams rp = new RequestParams();
			rp.put("uploadRequest.parentFolderId", parentId);
			// Adding a File makes the request multipart; it throws FileNotFoundException when the
			// path does not exist, which skips both the post and the notification.
			rp.put("file", file);
			rp.put("uploadRequest.fileName", file.getName());
			rp.put("uploadRequest.sessionId", sid);
			downloadMsg = String.format(getString(R.string.upload_thing),
					file.getName());
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore pc = new PersistentCookieStore(
					getApplicationContext());
			client.setCookieStore(pc);
			// The notification is shown after the post is queued; the callbacks below dereference
			// mRemote and notification, which stay null until showNotification has run.
			client.post(url, rp, update);
			showNotification(this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isOne = true;
		}

	}

	/**
	 * One handler shared by every upload of this service instance, so all its callbacks write to
	 * the same notification id.
	 */
	ResponseHandlerInterface update = new BaseJsonHttpResponseHandler<NormResponse>() {
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			// Maps raw byte counts onto the bar, e.g. 512 of 2048 bytes shows a quarter; the
			// notify below repaints it.
			mRemote.setProgressBar(R.id.update_progress, totalSize,
					bytesWritten, false);
			if (mNotificationManager != null) {
				mNotificationManager.notify(NOTIFICATIONID, notification);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NormResponse errorResponse) {
			isOne = true;
			notification.contentView.setTextViewText(R.id.update_text, "上传失败！");
			notification.contentView.setProgressBar(R.id.update_progress, 100,
					100, false);
			if (mNotificationManager != null) {
				mNotificationManager.notify(NOTIFICATIONID, notification);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NormResponse response) {
			isOne = true;
			notification.contentView.setProgressBar(R.id.update_progress, 100,
					100, false);
			if (response != null) {
				// An HTTP success counts as an upload success only when the body's code matches
				// Contants.RESULT_OK, ignoring case.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent intent = new Intent();
					intent.setAction("com.fiber.update_boradcast");
					sendBroadcast(intent);
					notification.contentView.setTextViewText(R.id.update_text,
							"上传成功！");
				} else {
					notification.contentView.setTextViewText(R.id.update_text,
							"上传失败！");
				}
			} else {
				notification.contentView.setTextViewText(R.id.update_text,
						"上传失败！");
			}
			if (mNotificationManager != null) {
				mNotificationManager.notify(NOTIFICATIONID, notification);
			}
		}

		@Override
		protected NormResponse parseResponse(String rawJsonResponse,
				boolean isFailure) throws Throwable {
			// Takes the first NormResponse from the JSON body, for success and failure bodies
			// alike, since isFailure is not consulted.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawJsonResponse),
					NormResponse.class).next();
		}
	};

	/**
	 * Fetches the manager once, reuses one Notification and builds a fresh RemoteViews from the
	 * layout with downloadMsg as its text.
	 */
	private void showNotification(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);// Notification的按钮触发事件
		if (notification == null) {
			notification = new Notification();
		}

		mRemote = new RemoteViews(context.getPackageName(),
				R.layout.layout_update_progressbar);
		mRemote.setTextViewText(R.id.update_text, downloadMsg);

		notification.contentView = mRemote;
		notification.flags = 402653200;
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.ico144b;
		mNotificationManager.notify(NOTIFICATIONID, notification);
	}

}
