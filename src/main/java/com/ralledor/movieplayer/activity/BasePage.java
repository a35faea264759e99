/*
 * Base activity that hides the window title, starts network requests on a new NetServerTask and
 * receives their results through callBack. requestNetData passes this activity, a
 * CallBackInterface, to the task, so subclasses override callBack to handle responses. The default
 * callBack only logs and shows a toast for result code 2. The other helpers inspect the active
 * connection and offer a dialog that opens the system settings, with the option to close the page
 * when it is dismissed.
 */
package com.ralledor.movieplayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.Toast;

import com.ralledor.movieplayer.net.CallBackInterface;
import com.ralledor.movieplayer.net.NetParams;
import com.ralledor.movieplayer.net.NetServerTask;
import com.ralledor.movieplayer.tools.Ku6Log;

/*
 * Activity基类，请求成功后会调callBack方法
 */
public class BasePage extends Activity implements CallBackInterface {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	/*
	 * 接口请求函数。
	 * NetParams.param填入相关参数；
	 * NetParams.actionId填入请求的接口ID；
	 * NetParams.actionUrl填入相对URL
	 */
	public void requestNetData(NetParams params) {
		// A fresh task is created on every call because an AsyncTask can be executed only once.
		NetServerTask task = new NetServerTask(this, this);
		task.execute(params);
	}
	
	
	public void callBack(int resultCode, int actionId, Object netData) {
		Ku6Log.d("lhc", "resultCode = " +resultCode + ":" +actionId);
		switch (resultCode) {
		// Result code 2 is the only one handled here, as a timeout toast; any other code is
		// ignored unless a subclass overrides callBack.
		case 2:
			Toast.makeText(BasePage.this, "网络请求超时", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		
	}
	
	public boolean checkNetWork() {
	    ConnectivityManager manager = (ConnectivityManager) getSystemService(
	                Context.CONNECTIVITY_SERVICE);

	    // 判断是否有可用连接
	    NetworkInfo inter = manager.getActiveNetworkInfo();
	    // Any active network counts, whatever its type.
	    if (inter != null)
	        return true;

	    return false;
	}
	
	/*
	 * 弹出网络设置Dialog
	 * @param isCloseCurrentPage 是否在取消后关闭当前页
	 */
	public void setNetWork(final boolean isCloseCurrentPage) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(this)
		.setTitle("网络不可用").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("设置",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent ;
				// Above API 10 it opens the general settings screen; on API 10 and below it opens
				// the wireless settings screen.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
					intent= new Intent(Settings.ACTION_SETTINGS);
				}else{
					intent= new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				BasePage.this.startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling closes the page only when the caller asked for it; otherwise the
				// dialog simply goes away.
				if(isCloseCurrentPage)
					BasePage.this.finish();
			}
		});
		
		//按返回键的时候也关闭当前页
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(isCloseCurrentPage)
					BasePage.this.finish();
			}
		});
		
		builder.show();
    }
	
	/*
	 * 当前是否为wifi环境
	 */
	public boolean isWifiConnect() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active one is not Wi-Fi.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
	}
	
}
