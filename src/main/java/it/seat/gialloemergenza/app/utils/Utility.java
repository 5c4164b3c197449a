package it.seat.gialloemergenza.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import it.seat.gialloemergenza.app.map.interfaces.enums.MapType;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Metodi statici di utilità: informazioni sul dispositivo, tastiera, intent e misure della mappa
 */
public class Utility {

    /**
     * Formato delle date del periodo degli eventi TrovaQui, es. "05/03"
     */
    public static final SimpleDateFormat tqBarformatter = new SimpleDateFormat("dd/MM", Locale.ITALY);

    /**
     * Nome del meta-data del manifest che indica lo store di distribuzione (es. "playstore")
     */
    private static final String META_APP_ID = "APP_ID";

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Produttore e modello del dispositivo, es. "samsung GT-I9300"
     */
    public static String getDeviceType(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Il versionName del manifest, "" se non leggibile
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Lo store di provenienza, letto dal meta-data APP_ID del manifest; null se assente
     */
    public static String getAppID(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return (metaData == null) ? null : metaData.getString(META_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * False sul runtime Android di BlackBerry 10 (sistema QNX)
     */
    public static boolean isAndroidDevice(Context context) {
        return !System.getProperty("os.name", "").toLowerCase(Locale.US).contains("qnx");
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True in landscape
     */
    public static boolean isRotated(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Chiude la tastiera aperta sulla View; una View null è ignorata
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Mostra il contenuto e nasconde il progress (o viceversa), con dissolvenza se animate,
     * come ListFragment.setListShown. progress può essere null.
     */
    public static void setShown(View content, View progress, boolean shown, boolean animate) {
        Context context = content.getContext();
        if (animate) {
            content.startAnimation(AnimationUtils.loadAnimation(context,
                    shown ? android.R.anim.fade_in : android.R.anim.fade_out));
            if (progress != null) progress.startAnimation(AnimationUtils.loadAnimation(context,
                    shown ? android.R.anim.fade_out : android.R.anim.fade_in));
        } else {
            content.clearAnimation();
            if (progress != null) progress.clearAnimation();
        }
        content.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (progress != null) progress.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    public static DisplayMetrics getDisplayMetrics(View view) {
        return view.getResources().getDisplayMetrics();
    }

    /**
     * Avvia il dialer con il numero (l'app non chiede il permesso CALL_PHONE)
     */
    public static void startCallIntent(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void startLinkIntent(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Apre il client di posta con destinatario, oggetto, testo e copia conoscenza
     */
    public static void startEmailIntent(Activity activity, String to, String subject, String text, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        activity.startActivity(intent);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Altezza della WebView in dp, tolti offset pixel
     */
    public static int calculateWebViewHeight(View view, int offset) {
        return (int) ((view.getHeight() - offset) / getDisplayMetrics(view).density);
    }

    /**
     * Larghezza della WebView in dp
     */
    public static int calculateWebViewWidth(View view) {
        return (int) (view.getWidth() / getDisplayMetrics(view).density);
    }

    /**
     * Il rapporto pixel/dp dello schermo con cui la pagina scala il cerchio di accuratezza
     * (accuracy, in metri, le viene passata a parte)
     */
    public static float getMpx(View view, float accuracy) {
        return getDisplayMetrics(view).density;
    }

    /**
     * Mappa stradale, nella versione per schermi ad alta densità (retina) da xhdpi in su
     */
    public static MapType getMapType(View view) {
        return (getDisplayMetrics(view).density >= 2f) ? MapType.PGMAP_TYPE_RET : MapType.PGMAP_TYPE_MAP;
    }
}
