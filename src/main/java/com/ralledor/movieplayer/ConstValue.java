/*
 * Holds constants and mutable static fields shared across the app, among them a session id that
 * NovaGridViewActivity checks and the external-storage directory path built once when the class
 * loads.
 */
package com.ralledor.movieplayer;

import android.os.Environment;

import java.io.File;

public class ConstValue {

    /**
     * Stays "-1" until changed elsewhere; while it equals "-1", NovaGridViewActivity sends its
     * init request on each onCreate.
     */
    public static String sessionid = "-1";

    public static final String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

    public static String CLIENTNAME;

    public static final String INSTALL_APK_MIME_TYPE = "application/vnd.android.package-archive";
    public static final String KU6_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ku6/";

    public static String CHANNELID;
    public static String CHANNELNAME;
	public static final boolean HAS_CHANNEL = true;

}
