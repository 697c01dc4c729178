/*
 * Downloads an APK from the url in the start intent into the cache's apk folder and tracks it in
 * an ongoing notification. getApp prepares the target file and starts the GET, showNotification
 * posts an indeterminate bar, and the file handler rewrites that notification when the download
 * ends; on success, tapping it opens the downloaded file through a view intent.
 */
package com.welmerex.gxmoblie.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import org.apache.http.Header;

public class UpdateService extends Service {

	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private RemoteViews mRemote = null;
	private int NOTIFICATIONID = 12222;
	private String downloadMsg = null;

	public interface OnProgressListener {

		public void onProgress(int progress);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String url = intent.getStringExtra("url");
			getApp(url);
		}
	}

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
		// Indeterminate mode ignores the 100 and 50 and shows a moving bar, since the progress
		// callback never updates it.
		mRemote.setProgressBar(R.id.update_progress, 100, 50, true);

		notification.contentView = mRemote;
		notification.flags = 402653200;
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.ico144b;
		mNotificationManager.notify(NOTIFICATIONID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("url");
			getApp(url);
		}
		// As with the upload service, a sticky restart can deliver a null intent.
		return START_STICKY;
	}

	private void getApp(String url) {
		File dir = CacheUtil.getCacheDirectory(getApplicationContext(), "apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The name is fixed, so every download overwrites the previous APK at the same path.
		File file = new File(dir + "/gxmoblie.apk");

		AsyncHttpClient client = new AsyncHttpClient();
		ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				// Only the text changes on failure; the bar keeps its indeterminate state and the
				// tap action stays the empty intent.
				notification.contentView.setTextViewText(R.id.update_text,
						"下载失败");
				if (mNotificationManager != null) {
					mNotificationManager.notify(NOTIFICATIONID, notification);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Switches the bar to determinate and full.
				mRemote.setProgressBar(R.id.update_progress, 100, 100, false);
				notification.contentView.setTextViewText(R.id.update_text,
						"下载成功");
				// tapping the notification opens the downloaded apk
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// The MIME type from Utils.getMIMEType lets the system choose an app for the view
				// intent.
				String type = Utils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				notification.contentIntent = contentIntent;
				if (mNotificationManager != null) {
					mNotificationManager.notify(NOTIFICATIONID, notification);
				}
			}
		};
		// Set before showNotification, which reads it as the notification text; the callbacks also
		// assume notification and mRemote already exist.
		downloadMsg = getString(R.string.update_progressbar_text);
		client.get(this, url, filer);
		showNotification(this);

	}
}
