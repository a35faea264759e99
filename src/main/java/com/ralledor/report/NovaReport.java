/*
 * Gathers app and device details into a JSON object, queues them as start and version-change
 * messages in the SQLite queue, and sends the queue in the background. start fills the shared
 * _info through info, adds device fields and stores a Service.Start message. It then calls update
 * and report in that order, so a version change is queued before sending. report hands all stored
 * rows to reportTask, which posts them one by one and deletes each row the server accepts. The
 * context must be an Activity, since info and start cast it.
 */
package com.ralledor.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mirovik.analytics.db.AnalyticsDBAdapter;
import com.mirovik.analytics.net.HttpManager;

import java.util.List;

import org.json.JSONObject;

public class NovaReport {
	
	/**
	 * Rebuilt by each info call and then extended by start or update; it is null after info fails.
	 */
	private static JSONObject _info;
	
	/**
	 * Any exception, including a failed Activity cast or a missing package, sets _info to null.
	 * The first put in start or update then throws, and their empty catch drops the message. The
	 * channel falls back to "offical" when its meta-data key is absent.
	 */
	private static void info(Context context)
	{
		_info = new JSONObject();
		try
		{
			ApplicationInfo appInfo = ((Activity)context).getPackageManager().getApplicationInfo(((Activity)context).getPackageName(), PackageManager.GET_META_DATA);   
	        Bundle metaData = appInfo.metaData;
	        if (metaData!=null&&metaData.containsKey("APPLICATION_NOVAKEY"))
	        {
	        	_info.put("application_key", metaData.getString("APPLICATION_NOVAKEY"));
	        }
	        if (metaData!=null&&metaData.containsKey("APPLICATION_VERNAME"))
	        {
	        	_info.put("ver_name", metaData.getString("APPLICATION_VERNAME"));
	        }
	        if (metaData!=null&&metaData.containsKey("APPLICATION_CHANNEL"))
	        {
	        	_info.put("channel", metaData.getString("APPLICATION_CHANNEL"));
	        }
	        else 
	        {
	        	_info.put("channel", "offical");
	        }
	        _info.put("app", ((Activity)context).getPackageName());
	        _info.put("device_id", android.os.Build.SERIAL);
	        PackageInfo pinfo = ((Activity)context).getPackageManager().getPackageInfo(((Activity)context).getPackageName(), PackageManager.GET_CONFIGURATIONS);
	        _info.put("ver_code", pinfo.versionCode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			_info = null;
		}
	}
	
	public static void start(Context context)
	{
		info(context);
		try {
			JSONObject appLaunchedInfo = _info;
			// Seconds since the epoch, e.g. 12345678 ms becomes 12345.
			appLaunchedInfo.put("local_time", System.currentTimeMillis()/1000);
			
		    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    if (wifiMan!=null)
		    {
		    	WifiInfo wifiInf = wifiMan.getConnectionInfo();
		    	if (wifiInf!=null)
		    	{
					appLaunchedInfo.put("mac", wifiInf.getMacAddress());
		    	}
		    }
			
			appLaunchedInfo.put("model",android.os.Build.MODEL);
			appLaunchedInfo.put("os", "Android");
			appLaunchedInfo.put("os_version", android.os.Build.VERSION.RELEASE);
			
			DisplayMetrics metric = new DisplayMetrics();  
		    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric); 
			// Puts the smaller side first so both orientations give the same string, e.g. a 1920
			// by 1080 landscape screen reports 1080x1920.
			appLaunchedInfo.put("resolution", String.format("%dx%d", Math.min(metric.widthPixels, metric.heightPixels), Math.max(metric.widthPixels, metric.heightPixels)));
			appLaunchedInfo.put("dpi", metric.densityDpi);
			
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager!=null)
			{
				appLaunchedInfo.put("operator", telephonyManager.getNetworkOperator());
				appLaunchedInfo.put("operator_name", telephonyManager.getNetworkOperatorName());
			}
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info=cm.getActiveNetworkInfo();    
			
			if (info != null)
			{     
			    // A Wi-Fi connection is labelled wifi, any other connection uses the telephony
			    // network type, and no active network gives none.
			    if(info.getTypeName().toLowerCase().equals("wifi"))  
			    {
			    	appLaunchedInfo.put("network", "wifi");
			    }   
			    else
			    {
			    	if(telephonyManager!=null)appLaunchedInfo.put("network",networkTypeToString(telephonyManager.getNetworkType()));   
			    	else appLaunchedInfo.put("network", "unknown");
			    }   
			}  
			else 
			{
				appLaunchedInfo.put("network", "none");
			}
			AnalyticsDBAdapter dbAdapter = AnalyticsDBAdapter.get(context);
			APIMessage msg = new APIMessage(APIMessage.apiStart, appLaunchedInfo.toString());
			// Inserted before update and report run, so this start message goes out in the same
			// send.
			dbAdapter.insertMsg(msg.getApi(), msg.getParams());
			update(context);
			report(context);
		} catch (Exception e) {
		}	
	}

	
	public static void update(Context context)
	{
		info(context);
		try
		{
			JSONObject appLaunchedInfo = _info;
			appLaunchedInfo.put("local_time", System.currentTimeMillis()/1000);
			// Compared with the version code saved in default preferences. A first run reads 0, so
			// e.g. version 5 queues a change from 0 to 5.
			int ver_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int last_code = prefs.getInt("ver_code", 0);
			if (ver_code!=last_code)
			{
				appLaunchedInfo.put("from", last_code);
				appLaunchedInfo.put("to", ver_code);
			
				AnalyticsDBAdapter dbAdapter = AnalyticsDBAdapter.get(context);
				APIMessage msg = new APIMessage(APIMessage.apiLiveupdate, appLaunchedInfo.toString());
				dbAdapter.insertMsg(msg.getApi(), msg.getParams());
			
				// Saved only after the message is queued, so the same change is not queued again.
				// If the insert throws, the code is not saved and the next call retries.
				prefs.edit().putInt("ver_code", ver_code).commit();
			}
			
		}
		catch(Exception ex)
		{
			
		}
		
	}
	
	// Sends queued messages and removes each one from the database once the server accepts it
	private static class reportTask extends AsyncTask<List<APIMessage>, Integer, Boolean>
	{
		private AnalyticsDBAdapter dbAdapter = null;
		
		/**
		 * Keeps the shared adapter so deletions run on the same database connection.
		 */
		public reportTask(Context context)
		{
			dbAdapter = AnalyticsDBAdapter.get(context);
		}
		
		@Override
		protected Boolean doInBackground(List<APIMessage>... params) 
		{
			// Stops at the first message that no server accepts, leaving it and all later messages
			// in the table for the next report; the method always returns true.
			for (APIMessage msg : params[0])
			{
				String feedbacks = HttpManager.CallAPI(msg.getApi(), msg.getParams()); 
				
				if (feedbacks==null)
				{
					break;
				}
				// Rows read back from the table carry their id and are deleted by it. A message
				// without a positive id is deleted by matching api and params, which removes every
				// identical row.
				if (msg.getDbId()>0)
				{
					dbAdapter.removeMsg(msg.getDbId());
					Log.v("robin","remove db id= " + String.valueOf(msg.getDbId()));
				}
				else
				{
					dbAdapter.removeMsg(msg.getApi(), msg.getParams());
				}
			}
			return true;
		}
		
	}
	
	private static void report(Context context)
	{
		//POST
		NetStatus netstatus = NovaReport.checkNetStatus(context);
		// Nothing is read or sent when checkNetStatus finds no Wi-Fi or mobile connection; queued
		// rows wait for a later call.
		if (!netstatus.equals(NetStatus.NONE)){
			AnalyticsDBAdapter dbAdapter = AnalyticsDBAdapter.get(context);
			List<APIMessage> msgs = dbAdapter.getUnsendMsgs();
			// An empty table starts no task.
			if ((msgs!=null)&&(msgs.size()!=0))
			{
				new reportTask(context).execute(msgs);
			}
		}
	}
	
	/**
	 * Maps a telephony network type code to a short label; any code not listed, such as LTE, falls
	 * to unknown.
	 */
	private static String networkTypeToString(int type)
	{
		String typeString = "unknown";  
		switch (type)  
		{  
			case TelephonyManager.NETWORK_TYPE_1xRTT: 
				typeString = "1xRTT"; 
				break;             
			case TelephonyManager.NETWORK_TYPE_CDMA:
				typeString = "CDMA"; 
				break;        
			case TelephonyManager.NETWORK_TYPE_EDGE:
				typeString = "EDGE"; 
				break;         
			case TelephonyManager.NETWORK_TYPE_EVDO_0: 
				typeString = "EVDO0"; 
				break;     
			case TelephonyManager.NETWORK_TYPE_EVDO_A: 
				typeString = "EVDOA"; 
				break;     
			case TelephonyManager.NETWORK_TYPE_GPRS: 
				typeString = "GPRS"; 
				break;    
			case TelephonyManager.NETWORK_TYPE_HSDPA: 
				typeString = "HSDPA"; 
				break;     
			case TelephonyManager.NETWORK_TYPE_HSPA: 
				typeString = "HSPA"; 
				break;         
			case TelephonyManager.NETWORK_TYPE_HSUPA: 
				typeString = "HSUPA"; 
				break;      
			case TelephonyManager.NETWORK_TYPE_UMTS: 
				typeString = "UMTS";  
				break;         
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: 
			default: 
				typeString = "unknown"; 
				break;   
		}  
		return typeString;  
	}
	
	private enum NetStatus{
		WIFI, MOBILE, NONE
	}
	/**
	 * Only Wi-Fi and mobile connection types count; any other active type, as well as no active
	 * network, yields NONE.
	 */
	private static NetStatus checkNetStatus(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		NetStatus netStatus = NetStatus.NONE;
		if (null != activeNetInfo) {
			switch (activeNetInfo.getType()){
			case ConnectivityManager.TYPE_WIFI:
				netStatus = NetStatus.WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				netStatus = NetStatus.MOBILE;
				break;
			default:
				netStatus = NetStatus.NONE;
				break;
			}
		}
		return netStatus;
	}
}
