/*
 * Replaces the process-wide handler for uncaught exceptions: on a crash it shows a toast, writes
 * the stack trace to a "crash-" file in the app's "error" cache directory, waits four seconds and
 * ends the process. On a later start sendReport posts each such file as a feedback request and
 * deletes it only after the server answers with the OK code, so failed uploads are retried on
 * later launches. init must be called before the shared instance handles anything.
 */
package com.welmerex.gxmoblie.ceashhandler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.FeedBackRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.MyActivityManager;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    
    /**
     * Context given to init; used for the toast, the cache directory and the final finish call.
     */
    private Context mContext;
    
    /**
     * Device details filled by getDeviceInfo under the keys versionName, device, os and
     * resolution.
     */
    private Map<String, String> mInfors = new HashMap<String, String>();
    
    // CrashHandler实例
    private static CrashHandler  mINSTANCE = new CrashHandler();
    
    // 保证只有一个CrashHandler实例
    private CrashHandler(){}
    
    public static CrashHandler getInstance() {
        return mINSTANCE;
    }
    
    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        // The previous default handler is kept before replacing it, so a crash this class declines
        // can still be passed on.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleUncaughtException returns false only for a null throwable, so the system handler
		// is used just then and only if one existed; every other case takes the sleep-and-exit
		// branch.
		if (!handleUncaughtException(ex) && mDefaultHandler != null){
            mDefaultHandler.uncaughtException(thread, ex); // 交给系统处理
        }else{
			// The pause lets the toast thread display its message before the process is killed.
			try {
                Thread.sleep(4000);  //如果以自己处理，等待4秒钟
            } catch (Exception e) {
            	Log.e("CrashHandler.uncaughtException(): ", e.getMessage());
            }
			restartActivity();
        }
	}

	/**
     * 结束应用
     */
    private void restartActivity() {
    	MyActivityManager.getScreenManager().popAllActivityExceptOne();
        android.os.Process.killProcess(android.os.Process.myPid());
        ((Activity)mContext).finish();
        System.exit(0);
    }
    
    /**
     * 手动处理异常
     * @param ex
     * @return
     */
    private boolean handleUncaughtException(Throwable ex) {
        boolean isHandler = false;
        if (ex == null) {
            return isHandler;
        }
        
        // Toast needs a thread with a Looper; a new thread prepares one and loops so the message
        // shows while the crashing thread sleeps.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, R.string.uncaught_exception_exit_tip, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        
        ex.printStackTrace();
        
        // The report is written synchronously here, so it is on disk before the process is killed.
        saveCrashInfo(ex);
        
        isHandler = true;
        return isHandler;
    }
    
    /**
     * 获取设备信息
     * @param context
     */
    public void getDeviceInfo(Context context) {
        try { 
            PackageManager mPackageManager = context.getPackageManager();
            //获取包信息
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (mPackageInfo != null) {
            	// A missing versionName is stored as the text "null", whereas sendReport uses an
            	// empty string instead.
            	String versionName = mPackageInfo.versionName == null ? "null" : mPackageInfo.versionName;
            	mInfors.put("versionName", versionName);
            	mInfors.put("device", android.os.Build.MODEL); 
            	mInfors.put("os", "Android-" + android.os.Build.VERSION.RELEASE);
            	
            	DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
            	mInfors.put("resolution", displayMetric.widthPixels + " * " + displayMetric.heightPixels);
            }
        } catch (Exception e) {
        	Log.e("CrashHandler.getDeviceInfo(): ", e.getMessage());
        }
    }
    
    /**
     * 保存错误信息到文件中
     * 
     * @param ex
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
		// Collects the stack trace of ex and then of each cause down the chain, all into one text
		// buffer.
		StringBuffer sb = new StringBuffer();

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		String fileName = null;
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String time = formatter.format(new Date());
			// Name follows crash-yyyy-MM-dd-HH-mm-ss.txt; the "crash-" prefix is what sendReport
			// filters on, and two crashes in the same second would share one name.
			fileName = "crash-" + time + ".txt";
			String sdpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// The file is written only when the external storage path is non-blank and readable;
			// otherwise, or on any exception, the method returns null instead of a name.
			if (null != sdpath && 0 != sdpath.trim().length()) {
				if (new File(sdpath).canRead()) {
					File dir = CacheUtil.getCacheDirectory(mContext, "error");
					if (!dir.exists()) {
						dir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(dir + "/"
							+ fileName);

					try {
						fos.write(sb.toString().getBytes());
					} finally {
						fos.close();
					}
				} else {
					fileName = null;
				}
			} else {
				fileName = null;
			}

		} catch (Exception e) {
			Log.e("CrashHandler.saveCrashInfo(): ", e.getMessage());
			fileName = null;
		}
		return fileName;
	}	
    
    
    /**
     * Response handler bound to one crash file, so each upload can delete just its own report.
     */
    class FeedBackHandler extends BaseJsonHttpResponseHandler <NormResponse>{
		private File crash;

		public FeedBackHandler(File crash) {
			this.crash = crash;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, NormResponse response) {
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString, NormResponse response) {
			// Deletion happens only on a non-null response whose code matches Contants.RESULT_OK,
			// ignoring case; any other reply, or a failure, keeps the file for the next launch.
			if ((response != null) && (response.getCode().equalsIgnoreCase(Contants.RESULT_OK))) {
				crash.delete();
			}
		}
		@Override
		protected NormResponse parseResponse(String responseString, boolean isFailure) throws Throwable {
			// Parses the body with Jackson and returns the first NormResponse value in it.
			return new ObjectMapper().readValues(new JsonFactory().createParser(responseString), NormResponse.class).next();
		}
	}
    
    /**
     * Uses its own context parameter rather than the field, so it works without init having run.
     */
    public void sendReport(final Context mContext, final String resolution){
        File crashDir = CacheUtil.getCacheDirectory(mContext, "error");
        // No cache directory, or no file listing, means nothing to send, so it returns quietly.
        if ( (crashDir==null) || (!crashDir.exists())) return;
        File[] crashFiles = crashDir.listFiles(new FileFilter(){  
            public boolean accept(File file){
            	return file.getName().startsWith("crash-");
            }
        });
        if (crashFiles==null) return;      
        try {
            PackageManager mPackageManager = mContext.getPackageManager();   	
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			String versionName = "";
			if (mPackageInfo != null){
				if (mPackageInfo.versionName != null) versionName = mPackageInfo.versionName; 
			}								
			for (File crash:crashFiles){
				FeedBackRequest request = new FeedBackRequest();
				// Each message starts with a version line followed by the file's text as read by
				// FileUtil.
				String msg = "【版本："+versionName+"】\r\n"+FileUtil.readFileByLines(crash);
				request.put("message", msg);
				request.put("contact", "android");
				request.put("device", Utils.getSystemMode());
				request.put("resolution", resolution);
				request.put("os", "android");
				request.put("type", "1");
				final ResponseHandlerInterface feedback = new FeedBackHandler(crash);
				// An exception thrown for any file stops the remaining files and is only logged.
				GxMoblieClient.getIntance(mContext).post(request.getRp(), feedback);
			}												
		} catch (Exception e) {
        	Log.e("CrashHandler.sendReport(): ", e.getMessage());
        }
    }
}
