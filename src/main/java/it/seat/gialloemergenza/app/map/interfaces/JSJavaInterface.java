/*
 * Receives calls made from JavaScript in the map WebView. Click callbacks become onItemClick calls
 * on the listener, and the item id tells a detail request (0) from a call button (1). The replies
 * to getMapBounds and getCenter are published to Observers as a Communicator that holds the method
 * name and the JSON. JavaJSInterface.update then routes that JSON to the listener it stored under
 * the same name.
 */
package it.seat.gialloemergenza.app.map.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.Observable;

import timber.log.Timber;

public class JSJavaInterface extends Observable {
    private Context mContext;
    /**
     * May be null; click callbacks then do nothing.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Instantiate the interface and set the context
     */
    public JSJavaInterface(Context pContext) {
        this.mContext = pContext;
    }

    public JSJavaInterface(Context pContext, AdapterView.OnItemClickListener pItemClickListener) {
        this.mContext = pContext;
        this.mItemClickListener = pItemClickListener;
    }

    @JavascriptInterface
    public void openPointDetail(String pExtra) {
    }

    /**
     * Risponde alla chiamata per visualizzare il dettaglio del punto di accesso cliccato
     */
    @JavascriptInterface
    public void openPointEmergencyDetail(String pExtra) {
        Timber.d("openPoinEmergencytDetail %s", pExtra);
        // pExtra must be an integer string, because it is used as the position argument; a
        // non-numeric value makes Integer.parseInt throw.
        if (mItemClickListener != null)
            mItemClickListener.onItemClick(null, null, Integer.parseInt(pExtra), 0);
    }

    /**
     * Risponde alla chiamata del pulsante di chiamata sul punto cliccato
     */
    @JavascriptInterface
    public void onCallButtonClick(String pExtra) {
        Timber.d("onCallButtonClick %s", pExtra);
        // Sends the same position as the detail request; only the id 1 differs.
        if (mItemClickListener != null)
            mItemClickListener.onItemClick(null, null, Integer.parseInt(pExtra), 1);
    }

    @JavascriptInterface
    public void openPointDetailStreet(String pExtra, String pNome, String latitude, String longitude) {
    }

    @JavascriptInterface
    public void openPointDetailForecast(String pExtra) {
    }

    @JavascriptInterface
    public void onPGPointClick(String pExtra) {
    }

    @JavascriptInterface
    public void getMapBounds(String json) {
        // The enclosing method of an anonymous class gives this method's own name, "getMapBounds".
        // That name must match the key JavaJSInterface registered the listener under.
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // Observable notifies only after setChanged, so without it the reply would never reach
        // observers.
        setChanged();
        notifyObservers(new Communicator(methodName, json));
    }

    @JavascriptInterface
    public void getCenter(String json) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        setChanged();
        notifyObservers(new Communicator(methodName, json));
    }

    @JavascriptInterface
    public void onMapChange(String json) {
    }

    @JavascriptInterface
    public void onDragStart() {
    }

    /**
     * Risponde alla chiamata per stampare
     */
    @JavascriptInterface
    public void printHtml(String s) {
        Timber.d(s);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Serializable carrier that pairs the JavaScript callback name with its raw JSON result.
     */
    public static class Communicator implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mMethodName, mJson;

        public Communicator(String pMethodName, String pResult) {
            mMethodName = pMethodName;
            mJson = pResult;
        }

        public String getMethodName() {
            return mMethodName;
        }

        public String getJson() {
            return mJson;
        }
    }
}
