/*
 * Asks the application's ConnectivityManager for the active network and reports whether one is
 * usable and what type it is. Both methods read the current state on every call and treat a null
 * or unavailable active network the same way. Both need moviePlayerApp.getApplication() to already
 * return a context.
 */
package com.ku6.android.microfilm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralledor.movieplayer.moviePlayerApp;

public class Network {

    /**
     * Returns false when there is no active network or the active one reports it is not available.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) moviePlayerApp
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /** 取得当前网络的通讯类型
     * @return 当前的网络类型。具体参考 ConnectivityManager.TYPE_MOBILE
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) moviePlayerApp
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            // getType returns one of the ConnectivityManager TYPE_ constants, e.g. TYPE_WIFI while
            // on Wi-Fi.
            return ni.getType();
        } else {
            //  当前无连接可用时返回值 e.g.开启飞行模式的时候 ≠ ConnectivityManager.TYPE_MOBILE
        	return -1;
        }
    }
}
