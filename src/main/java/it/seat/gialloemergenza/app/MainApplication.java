package it.seat.gialloemergenza.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import it.seat.gialloemergenza.app.utils.CrashReportingTree;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;

import java.io.File;

import timber.log.Timber;

public class MainApplication extends Application {

    /**
     * Contains metrics of the current device
     */
    private static DisplayMetrics metrics;

    private Tracker mTracker;

    @Override
    public void onCreate() {

        super.onCreate();

        Timber.plant(new CrashReportingTree(this,Utility.getApplicationName(getApplicationContext())));

        // allow HTTP responses caching
        enableHttpResponseCache();

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        Statistics.setContext(this.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        flushHttpResponseCache();
    }

    /**
     * Installs an HTTP response cache in the "http" folder of the application cache directory,
     * sized by the epg_http_cache resource (in MiB), when the platform supports it.
     */
    private void enableHttpResponseCache() {
        try {
            long httpCacheSize = getResources().getInteger(R.integer.epg_http_cache) * 1024 * 1024; // MiB
            File httpCacheDir = new File(getCacheDir(), "http");
            Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Timber.d("HTTP response cache is unavailable.");
        }
    }

    /**
     * Flush any pending HTTP responses in the global cache. This needs to be called so that the
     * underlying DiskLruCache is correctly closed.
     * <p/>
     * This is necessary even when the cache itself is later deleted since the DiskLruCache is
     * not aware of this and will attempt to flush every time it is closed, recreating the file.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void flushHttpResponseCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    /**
     * Get metrics of current device
     */
    public static DisplayMetrics getMetrics(){
        return metrics;
    }

    /**
     * Gets the default {@link com.google.android.gms.analytics.Tracker}
     * for this {@link android.app.Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker() {


        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.ga_tracker);
        }

        return mTracker;

    }


}
