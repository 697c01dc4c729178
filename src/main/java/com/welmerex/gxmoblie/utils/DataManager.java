/*
 * Keeps the server address and port in one shared instance, created on the first getIntance call.
 * init reads each value from preferences and falls back to the app_ip and app_port string
 * resources when the stored value is null or empty. getIp and getPort return null until init has
 * run, and the setters change only the in-memory fields, not the stored preferences.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;

import com.welmerex.gxmoblie.R;

public class DataManager
{
	static DataManager dm;
	private String ip;
	private String port;
	
	public static DataManager getIntance()
	{
		if(dm==null)
		{
			dm = new DataManager();
		}
		return dm;
	}
	private DataManager()
	{
		
	}
	
	public void init(Context context)
	{
		String tempIP = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.SERVIER_IP);
		if(tempIP==null||tempIP.length()==0)
		{
			tempIP = context.getString(R.string.app_ip);
		}
		
		ip = tempIP;
		
		String tempPORT = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.SERVIER_PORT);
		if(tempPORT==null||tempPORT.length()==0)
		{
			tempPORT = context.getString(R.string.app_port);
		}
		
		port = tempPORT;
	}
	
	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getPort()
	{
		return port;
	}

	public void setPort(String port)
	{
		this.port = port;
	}
}
