/*
 * Application subclass that stores itself in a static field for getApplication and sets up the
 * shared image loader with LIFO task order at startup. It offers two guarded steps:
 * initMediaEngine repeats the Vitamio library check until it succeeds and then returns true
 * immediately, while checkUpgrade sends a version query at most once per process. The query URL is
 * built from the installed version name and the APPSTORE_ID metadata split on underscores.
 */
package com.ralledor.movieplayer;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ku6.android.microfilm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ralledor.movieplayer.upgrade.VersionUpgrade;

import io.vov.vitamio.LibsChecker;

/*
 * 播放器程序入口类
 */
public class moviePlayerApp extends Application {

    public static final String TAG = "microfilmApp";
    /**
     * The field captures the ImageLoader singleton when the object is built; onCreate then
     * initialises that same instance.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean mMediaEngineInit;
    private boolean mHasCheckUpgrade;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        app = this;
        mMediaEngineInit = false;
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(this)
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .enableLogging()
                        .build());
    }

    public static moviePlayerApp getApplication() {
        return app;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean initMediaEngine(Activity activity) {
        if (this.mMediaEngineInit) {
            return true;
        }

        Log.d(TAG, "init media engine");
        // The flag becomes true only when the library check succeeds, so a failed check is
        // repeated on the next call.
        mMediaEngineInit = LibsChecker.checkVitamioLibs(activity, R.string.init_decoders,
                com.yixia.vitamio.bundle.R.raw.libarm);
        return mMediaEngineInit;
    }

    /*
     * 检测服务器是否有更新
     */
    public void checkUpgrade(Activity context) {
        if (!this.mHasCheckUpgrade) {
            // The flag is set before trying, so a failed attempt is not repeated in this process.
            this.mHasCheckUpgrade = true;
            try {
                upgrade(context);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void upgrade(Activity context) throws PackageManager.NameNotFoundException {
        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The metadata value is split on underscores, for example "abc_def" gives appName abc
            // and channel def; missing metadata or a value without an underscore throws, and the
            // catch below only logs it.
            String[] data = appInfo.metaData.getString("APPSTORE_ID").split("_");
            new VersionUpgrade(context).requestVersion("http://my.movies.example/android/indexnew"
                            + "?version=" + version
                            + "&appName=" + data[0]
                            + "&channel=" + data[1]
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static moviePlayerApp app = null;
}
