/*
 * Runs at process start, before any activity: it initializes the shared data store, takes the
 * activity stack manager, installs the crash handler and uploads crash reports from earlier runs,
 * then configures the global image loader. The activity manager is held here and exposed through a
 * getter and setter.
 */
package com.welmerex.gxmoblie.application;

import android.app.Application;
import android.util.DisplayMetrics;

import com.welmerex.gxmoblie.ceashhandler.CrashHandler;

import com.welmerex.gxmoblie.universal.imageloader.ExtendedImageDownloader;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.MyActivityManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {
	private DataManager dm;
	
	private MyActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		dm = DataManager.getIntance();
		dm.init(getApplicationContext());// 初始化数据存储管理类
		activityManager= MyActivityManager.getScreenManager();
		// 未处理的异常写成错误报告，上次留下的报告在启动时发给服务器
		CrashHandler.getInstance().init(getApplicationContext());
		// The handler is installed first; the report call then sends files left by earlier
		// crashes, tagged with a resolution string such as "720 * 1280".
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		CrashHandler.getInstance().sendReport(getApplicationContext(),
				metrics.widthPixels + " * " + metrics.heightPixels);
		
		// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, loader threads run at
		// priority 5 - 2 = 3, and LIFO serves the newest queued requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)// 2Mb
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(
						new ExtendedImageDownloader(getApplicationContext())) // 自定义ImageDownloader
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		ImageLoader.getInstance().init(config);

	}

	public MyActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(MyActivityManager activityManager) {
		this.activityManager = activityManager;
	}
	

}
