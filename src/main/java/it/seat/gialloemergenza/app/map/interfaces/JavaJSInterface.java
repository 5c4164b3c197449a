/*
 * Drives the map page in a WebView by building javascript:maps.<name>(...) URLs. Each public
 * wrapper takes its own method name through an anonymous class and passes it, with its arguments,
 * to callJS, so the JavaScript function called has the same name as the Java method. callJS quotes
 * every argument and posts loadUrl to the main thread. Requests that expect an answer
 * (getMapBounds, getCenter) store a JavaJSListener by method name. The page answers through
 * JSJavaInterface, which notifies this Observer, and update hands the JSON to that listener.
 * setWebView must come before getMapBounds, getCenter or any reply, since it creates the listener
 * map.
 */
package it.seat.gialloemergenza.app.map.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import it.seat.gialloemergenza.app.map.interfaces.enums.MapLayer;
import it.seat.gialloemergenza.app.map.interfaces.enums.MapType;
import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;
import it.seat.gialloemergenza.app.map.interfaces.listener.JavaJSListener;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

public class JavaJSInterface implements Observer {
    private static JavaJSInterface _instance;
    /**
     * Read when a posted script runs, not when it is built, so a view set later still receives
     * scripts already posted; while the view is null, scripts are dropped.
     */
    private static WebView mWebView;
    /**
     * Nothing in this class changes minZoom or maxZoom; they are only exposed through the getters.
     */
    private int minZoom = 12;
    private int maxZoom = -1;
    /**
     * Posts to the main looper because WebView methods must be called on the UI thread. Callers
     * may be on any thread, such as the JavaScript bridge thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private HashMap<String, JavaJSListener> mListeners;

    public void setWebView(WebView pWebView) {
        mWebView = pWebView;
        // Creates a new map on every call, so listeners still waiting for a reply from the
        // previous view are dropped.
        mListeners = new HashMap<String, JavaJSListener>();
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static JavaJSInterface getInstance() {
        if (_instance == null)
            _instance = new JavaJSInterface();
        return _instance;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /*
    * Initialize the map on JS
    * Mando in tipo float in modo da far riconoscere la funzione telefonate, c'era un problema che mando 0.00000001 con il double
    * non parsava e quindi non riconoscevo la funzione.
    * */
    public void init(double x, double y, int zoom, int width, int height, MapType mapType, float mpx, float screenDensity, boolean isDeviceMultitouch, boolean isTablet) {
        // The enclosing method of the anonymous class is init itself, so its name becomes the
        // JavaScript function name. Renaming a wrapper renames the function the page must provide.
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // The map type goes as its enum ordinal, so reordering MapType changes what the page gets.
        // The multitouch flag is sent inverted: true becomes '0' and false becomes '1'. isTablet
        // true becomes '1'.
        callJS(methodName, (float) x, (float) y, zoom, width, height, mapType.ordinal(), mpx, screenDensity, isDeviceMultitouch ? 0 : 1, isTablet ? 1 : 0);
    }

    public void setMapType(MapType mapType) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, mapType.ordinal());
    }

    /**
     * Zoom in of the current map
     */
    public void setZoomIn() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    /**
     * Zoom out of the current map
     */
    public void setZoomOut() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    /**
     * Creates a marker on the current map
     */
    public void setPoint(double pLon, double pLat, String pId, String pText, PointType pPointType, int pExtra) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // Both setPoint overloads call the same JavaScript function; this one adds pExtra as a
        // sixth argument.
        callJS(methodName, (float) pLon, (float) pLat, pId, pText, pPointType.toString(), pExtra);
    }

    public void setPoint(double pLon, double pLat, String pId, String pText, PointType pPointType) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, (float) pLon, (float) pLat, pId, pText, pPointType.toString());
    }

    public synchronized void setCurrentPosition(double lon, double lat, float screenDensity, float realDisplayWidth, boolean centraMappa, float gradi) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // centraMappa goes as 1 or 0. lon comes before lat, as in every coordinate call here.
        callJS(methodName, (float) lon, (float) lat, screenDensity, realDisplayWidth, centraMappa ? 1 : 0, gradi);
    }

    public void setSize(int pNewWidth, int pNewHeight) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, pNewWidth, pNewHeight);

    }

    public void setAngle(float yaxis) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, yaxis);
    }

    public void setAngleAndCoord(double lon, double lat, float yaxis) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, (float) lon, (float) lat, yaxis);
    }

    public void setCenter(double lon, double lat) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, (float) lon, (float) lat);
    }

    public void setCenterAndZoom(double lon, double lat, int z) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, (float) lon, (float) lat, z);
    }

    public void addStepPoints(String json) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, json);
    }

    public void addEmergencyPoints(String json, boolean autoZoom, String fileName, boolean showTooltips) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // autoZoom is sent inverted, so true becomes '0'; showTooltips true becomes '1'.
        callJS(methodName, json, autoZoom ? 0 : 1, fileName, showTooltips ? 1 : 0);
    }

    public void addPoints(String json, int pAutoZoom) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, json, pAutoZoom);
    }

    public void addPoints(String json, int pAutoZoom, PointType pType) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // Point types go by toString, unlike map types and layers, which go by ordinal.
        callJS(methodName, json, pAutoZoom, pType.toString());
    }

    public void addPoint(String id, double lon, double lat, String tipoText, String reverse, PointType pType) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, id, (float) lon, (float) lat, tipoText, reverse, pType.toString());
    }

    public void addMapLayer(MapLayer layer) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // Layers go by ordinal, so addMapLayer and removeMapLayer depend on the order of the
        // MapLayer constants.
        callJS(methodName, layer.ordinal());
    }

    public void zoomToBound(String json) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, json);
    }

    public void removeMapLayer(MapLayer layer) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, layer.ordinal());
    }

    public void removeAllPoints() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);

    }

    public void removeAllRoutes() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    public void removeAllMarker() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    /**
     * Rimuove tutti i poi types
     */
    public void removeAllTypePoi() {
        // Makes one removePoi call per PointType whose name starts with "POI_", then one for
        // MARKER, which that prefix does not match.
        for (PointType pt : PointType.values())
            if (pt.name().startsWith("POI_"))
                removePoi(pt);
        removePoi(PointType.MARKER);

    }

    /**
     * Rimuove tutti i tipi di punto del percorso
     */
    public void removeAllTypeRoutePoint() {
        // The prefix is "ROUTE" with no underscore, so every type name beginning with those
        // letters is removed.
        for (PointType pt : PointType.values())
            if (pt.name().startsWith("ROUTE"))
                removePoi(pt);
    }

    /**
     * Rimuove il poi type
     *
     * @param pt
     */
    public void removePoi(PointType pt) {

        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, pt.toString());

    }

    /**
     * Rimuove tutti i poi types fuori dai limiti della mappa
     */
    public void removeAllTypePoiOutOfBound() {
        // Unlike removeAllTypePoi, this does not include MARKER.
        for (PointType pt : PointType.values())
            if (pt.name().startsWith("POI_"))
                removePoiOutOfBound(pt);
    }

    /**
     * Rimuove il poi type fuori dai limiti della mappa
     *
     * @param pt
     */
    public void removePoiOutOfBound(PointType pt) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, pt.toString());
    }

    public void removeStep() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    public void createRoute(String route, boolean reset) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, route, reset ? 1 : 0);
    }

    public void selectPoint(PointType pt, String id) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, pt.toString(), id);
    }

    public void unSelectPoint() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    public void setRouteCurrentStep(int stepNo, int lineWidth, String color, float opacity) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, stepNo, lineWidth, color, opacity);
    }

    public void setCircle(double lon, double lat, float radius) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, (float) lon, (float) lat, radius);
    }

    public void resizeCircle(float radius) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, radius);
    }

    public void getMapBounds(JavaJSListener listener) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        // The listener is stored before the call so the reply can find it. There is one slot per
        // method name: a second request before the reply replaces the first listener, and entries
        // stay after a reply.
        mListeners.put(methodName, listener);
        callJS(methodName);
    }

    public void getCenter(JavaJSListener listener) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        mListeners.put(methodName, listener);
        callJS(methodName);
    }

    public void invalidateMap() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    public void resizeMap() {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName);
    }

    public void changeCurrPosImg(boolean centraMappa) {
        String methodName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        callJS(methodName, centraMappa ? 1 : 0);
    }


    /**
     * Method to call a JS function in the map web view
     */
    private synchronized void callJS(String method, Object... params) {
        // Every parameter becomes a single-quoted string literal, so the page receives strings
        // even for numbers and flags. A null parameter becomes 'null'. Backslashes are escaped
        // before quotes, otherwise the backslashes added for quotes would be doubled. Blank lines
        // are dropped and the other line breaks escaped, so the literal stays on one line.
        // Example: setSize(800, 600) gives javascript:maps.setSize('800','600'); and O'Neil
        // becomes 'O\'Neil'.
        String javaToString = "javascript:maps.";
        javaToString += method + "(";
        for (int i = 0; i < params.length; i++) {
            // trim runs first, so a value loses its leading and trailing spaces and line breaks
            // before escaping.
            javaToString += "'" + String.valueOf(params[i]).trim().replace("\\", "\\\\").replace("'", "\\'").replaceAll("(?m)^[ \t]*\r?\n", "").replace("\r", "\\r").replace("\n", "\\n") + "',";
        }

        // Removes the comma after the last argument. With no arguments there is no comma; for
        // example, setZoomIn gives javascript:maps.setZoomIn();
        if (params.length > 0)
            javaToString = javaToString.substring(0,
                    javaToString.length() - 1);
        javaToString += ");";

        Timber.d(javaToString);
        final String script = javaToString;
        // Posting makes loading asynchronous: callJS returns before the script runs, and scripts
        // run in the order they were posted.
        handler.post(new Runnable() {
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(script);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Communicator payloads are handled; other notifications are ignored.
        if (data.getClass().isAssignableFrom(JSJavaInterface.Communicator.class)) {
            JSJavaInterface.Communicator communicator;
            communicator = (JSJavaInterface.Communicator) data;

            // The reply reaches the listener stored under the same method name; if there is none,
            // the JSON is dropped.
            if (mListeners.get(communicator.getMethodName()) != null)
                mListeners.get(communicator.getMethodName()).onResponse(communicator.getJson());

        }
    }
}
