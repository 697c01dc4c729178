/*
 * Downloads files over HTTP on background threads into a GXMDownload folder on external storage,
 * with pause and resume. While a file is incomplete it keeps a .gxm name; when a transfer stops
 * early, both sizes are written into that name so a later LoadToSdcard call can send a Range
 * request and seek to where it stopped. Two static maps link each plain file name to its worker
 * thread id and each id to its DownLoadInfo. The worker reports codes 0 to 4 through a Handler,
 * which shows toasts, clears both maps on finish, failure or pause, and broadcasts a refresh. init
 * must supply a Context before any download starts.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class DownFielToSdcardUtil {
	
	private static DownFielToSdcardUtil sInstance;
	
    private static Context context;
    
    private static TextView textView;
    
    private static String PATH;//文件下载路径
    
    /**
     * Keyed by worker thread id; an entry is added just before the thread starts and removed by
     * the handler on code 2, 3 or 4.
     */
    public static ConcurrentHashMap<Long, DownLoadInfo> downthreadinfo = new ConcurrentHashMap<Long, DownLoadInfo>();
    
    /**
     * Keyed by the plain file name, without .gxm or the size suffix, so a paused file and its
     * resumed download share one key.
     */
    public static ConcurrentHashMap<String, Long> downnameinfo = new ConcurrentHashMap<String, Long>();
    
    /**
     * Cancelling only sets a flag: the worker checks it before each read, so the block in progress
     * is still written, then the file is renamed with its sizes and code 4 (pause) is sent.
     */
    public static void canceldownload(String filename)
    {
    	if(downthreadinfo != null && downnameinfo != null)
    	{
    		Long tid = downnameinfo.get(filename);
        	
        	if(tid != null && tid> 0)
        	{
        		DownLoadInfo tinfo = downthreadinfo.get(tid);
        		if(tinfo != null)
        		{
        			tinfo.iscancel = true;
        			
        			downthreadinfo.put(tid, tinfo);
        		}
        	}
    	}
    	
    	
    }
    
    /**
     * Returns true while the name maps to a positive thread id, which lasts from LoadToSdcard
     * until the handler processes code 2, 3 or 4.
     */
    public static boolean isdownloading(String filename)
    {
    	if(downthreadinfo != null && downnameinfo != null)
    	{
    		Long tid = downnameinfo.get(filename);
        	
        	if(tid != null && tid> 0)
        	{
        		return true;  //说明正在下载
        	}
    	}
    	
    	return false;
    }
    
    /**
     * The first call must be made on a thread with a Looper, usually the main thread, because the
     * handler field uses the no-argument Handler constructor, which binds to the calling thread's
     * Looper.
     */
    public static DownFielToSdcardUtil getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DownFielToSdcardUtil();
        }
        return sInstance;
    }
    
    public static void init(Context mcontext, TextView mtextView)
    {
        context = mcontext;
        textView =mtextView;
    }
    private DownFielToSdcardUtil()
    {
        // PATH is set here and ends with a slash, so file names are appended to it directly.
        PATH = Environment.getExternalStorageDirectory() + "/GXMDownload/";
    }

    /**
     * 在SD卡上创建文件
     */
    public File CreateFile(String fileName) throws Exception
    {
        File file = new File(PATH + fileName);
        // createNewFile leaves an existing file untouched and returns false instead of failing.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File CreateFileSdDir() throws Exception
    {
        File sdDir = new File(PATH);
        if (!sdDir.exists())
        {
            // mkdir creates only the last folder, so the storage root must already exist.
            sdDir.mkdir();
        }
        return sdDir;
    }

    /**
     * 判断文件是否存在
     * 
     * @param fileName
     */
    public boolean FileExist(String fileName)
    {
        File file = new File(PATH + "/" + fileName);
        return file.exists();

    }

    /**
     * 将一个输入流(conn.getInputStream())里面的数据保存到SD卡中
     * 
     * @throws Exception
     */
    public void LoadToSdcard(final String strUrl,
             final String fileName) throws Exception
    {
        // An existing finished file with this name stops the download, but a .gxm name marks a
        // partial file to resume, so in that case it goes on.
        if (FileExist(fileName) && !fileName.endsWith(".gxm"))//文件已经下载 跳出
        {
            Toast.makeText(context, "文件已存在", Toast.LENGTH_LONG).show();
            return;
        }
        
        final DownLoadInfo info = new DownLoadInfo();
        info.fileName = fileName;
        info.iscancel = false;
        
        if(fileName.endsWith(".gxm"))
        {
        	String tmp = fileName.substring(0, fileName.length() - 4); 
        	//获取文件名大小和已经下载大小
        	if(tmp.indexOf("_###t_")>=0)
        	{
        		// Partial names look like a.pdf_###t_1000_####d_400_d_.gxm; with .gxm removed,
        		// this substring yields 1000 as the total, the next yields 400 bytes already
        		// saved, and the plain name a.pdf is kept.
        		String tmptsize = tmp.substring(tmp.indexOf("###t_")+5, tmp.lastIndexOf("####d_")-1);
        		
        		String tmpdsize = tmp.substring(tmp.indexOf("####d_")+6, tmp.lastIndexOf("_d_"));
        		
        		info.tatalsize = Long.parseLong(tmptsize);
        		info.downLoadFileSize = Long.parseLong(tmpdsize);
        		
        		// If the two sizes come in the wrong order they are swapped, so the total is never
        		// below the downloaded count.
        		if(info.tatalsize < info.downLoadFileSize)
        		{
        			long temp = info.tatalsize;
        			info.tatalsize = info.downLoadFileSize;
        			info.downLoadFileSize = temp;
        		}
        		
        		info.fileName = tmp.substring(0, tmp.indexOf("_###t_"));
        	}
        	else
        	{
        		// A .gxm name without sizes resumes nothing: both sizes stay 0, so the file is
        		// deleted and recreated below and the transfer starts from the beginning.
        		info.fileName = tmp;
        	}
        }
    	
		Thread downt = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Declared out here so the finally below closes them after an error too.
				HttpURLConnection conection = null;
				RandomAccessFile fos = null;
				BufferedInputStream bis = null;
				try
				{
                    // 根据URL创建一个新的
                    // java.net.URL对象
                    URL url = new URL(strUrl);

                    // 返回一个URLConnection对象，它表示到URL所引用的远程对象的连接
                    conection = (HttpURLConnection) url.openConnection();
                    
                    // With a known total, only the missing bytes are requested, for example
                    // bytes=400-1000; otherwise any file under the requested name is deleted, so
                    // writing starts at offset 0.
                    if(info.tatalsize > 0 && info.downLoadFileSize >= 0)
        			{
        				conection.setRequestProperty("Range",  "bytes="+info.downLoadFileSize+"-" + info.tatalsize);//设置下载字节  
        			}else{
        				
        				//先判断是否存在该文件
        				if(new File(PATH+fileName).exists())
        				{
        					new File(PATH+fileName).delete();
        				}
        			}
                    
                    conection.setConnectTimeout(5000);
                    
                    // For a fresh download the total comes from Content-Length, which is -1 when
                    // the server sends none; in that case any stop, paused or not, passes the
                    // completion check below.
                    if(info.tatalsize <= 0)
                    	info.tatalsize = conection.getContentLength();
                    
                    CreateFileSdDir();
                    
                    File tfile;
                    
                    // A resumed .gxm file is reopened; otherwise a new file gets the plain name
                    // plus .gxm, so an unfinished file never carries the final name.
                    if(new File(PATH+fileName).exists())
        			{
            			tfile = new File(PATH+fileName);
            		}else{
            			
            			tfile  = CreateFile(info.fileName+".gxm");
            		}

                    fos = new  RandomAccessFile(tfile,"rw");//可将byte和文件相连接  
                    
                    // Writing starts at the saved byte count (0 for a fresh download), so resumed
                    // bytes follow the existing ones.
                    fos .seek(info.downLoadFileSize);
                    
                    bis = new BufferedInputStream(conection.getInputStream());

                    byte[] data = new byte[4096];

                    int temp = 0;
                    
                    // threadId was assigned before start() was called, so it is already valid
                    // inside this thread.
                    sentMassage(0, info.threadId);
                    //接收到取消下载命令
                    while (!downthreadinfo.get(info.threadId).iscancel && (temp = bis.read(data, 0, data.length)) != -1)
                    {
                    	fos.write(data, 0, temp);
                    	
                    	if(temp> 0)
                    		info.downLoadFileSize = info.downLoadFileSize + temp;
                    	
                    	Log.d(context.getPackageName(), "info.downLoadFileSize= "+ info.downLoadFileSize);
                    	
                    	sentMassage(1, info.threadId);
                    }
                    
                    bis.close();
                    
                    fos.close();
                    
                    //下载完毕 修改文件名
                    if(info.tatalsize <= info.downLoadFileSize)
                    {
                    	tfile.renameTo(new File(PATH+info.fileName));
                    	sentMassage(2, info.threadId);
                    }else{

                    	tfile.renameTo(new File(PATH + info.fileName+"_###t_"+info.tatalsize+"_####d_"+info.downLoadFileSize+"_d_"+".gxm"));
                    	sentMassage(4, info.threadId);
                    }
				}
				catch (Exception e)
				{
					// On any error the .gxm file keeps its current name without updated sizes, and
					// code 3 clears both maps.
					sentMassage(3, info.threadId);
					
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (bis != null)
							bis.close();
						if (fos != null)
							fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if (conection != null)
						conection.disconnect();
				}
			}
             
         });
		
		// The URL is stored under the plain name and removed only on success, so paused or failed
		// downloads keep it.
		SharedPreferencesUtil.getInstance(context).putValue(info.fileName, strUrl);
		
		// Both maps are filled before start(), so the worker and canceldownload can find the entry
		// from the first moment.
		info.threadId = downt.getId();
		
		downthreadinfo.put(downt.getId(), info);
		downnameinfo.put(info.fileName, downt.getId());
		downt.start();
			
    }

    public class DownLoadInfo
    {
        public Long threadId;
    	
    	public boolean iscancel;
    	
    	public String fileName;
    	
    	public long tatalsize;
    	
    	public long downLoadFileSize;
    	
    	@Override
    	public boolean equals(Object o)
    	{
    		// Two infos are equal when their file names match; thread id and sizes are ignored.
    		if(((DownLoadInfo)o).fileName == null)
    			return false;
    		
    		return fileName.equals(((DownLoadInfo)o).fileName);
    	}
    }

    public void sentMassage(int what, long threaid)
    {
        // msg.obj carries the thread id boxed as a Long, which the handler uses as the key into
        // downthreadinfo.
        Message msg = new Message();
        msg.what = what;
        msg.obj = threaid;
        handler.sendMessage(msg);
    }
    
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
        	// Codes 2, 3 and 4 read this info before removing it, and each worker sends only one
        	// of them, as its last message.
        	DownLoadInfo info = downthreadinfo.get(msg.obj);
        	
        	// Only codes 2, 3 and 4 send this refresh broadcast; codes 0 and 1 do not.
        	Intent startintent = new Intent(
					"com.welmerex.gxmoblie.refresh");
        	
            super.handleMessage(msg);
            switch (msg.what)
            {

            case 0:
                Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
                break;
            case 1:
                // Multiplying by 100 before dividing keeps integer precision: 400 of 1000 bytes
                // gives 40, where dividing first would give 0.
                int i = (int)((info.downLoadFileSize * 100)/(info.tatalsize));
                
                break;

            case 2:
                Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                
                // Removing both entries ends isdownloading for this name and lets the same file be
                // started again.
                downthreadinfo.remove(msg.obj);
                
                downnameinfo.remove(info.fileName);
                
                SharedPreferencesUtil.getInstance(context).remove(info.fileName);
                
                context.sendBroadcast(startintent);

                break;

            case 3:
                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                
                downthreadinfo.remove(msg.obj);
                
                downnameinfo.remove(info.fileName);
                
                context.sendBroadcast(startintent);
                break;

            case 4:
                Toast.makeText(context, "暂停下载", Toast.LENGTH_LONG).show();
                
                downthreadinfo.remove(msg.obj);
                
                downnameinfo.remove(info.fileName);
                
                context.sendBroadcast(startintent);
                
                break;

            }
        }
    };

}
