package it.seat.gialloemergenza.app.utils;

import android.content.Context;
import android.util.Log;

import timber.log.Timber;

/**
 * Albero Timber di produzione: scrive nel log di sistema, sotto il nome dell'app, solo avvisi ed
 * errori (Timber aggiunge già lo stack trace al messaggio)
 */
public class CrashReportingTree extends Timber.Tree {

    private final String mAppName;

    public CrashReportingTree(Context context, String appName) {
        mAppName = appName;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.WARN) return;
        Log.println(priority, mAppName, (tag == null) ? message : tag + ": " + message);
    }
}
