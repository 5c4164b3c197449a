/*
 * Hosts a map drawn by a local HTML page inside a MapWebView and links it to Java through two
 * bridge objects: JSJavaInterface is exposed to the page as "Android", and JavaJSInterface sends
 * the page commands such as init, zoom and position. A subclass must set mRootView before calling
 * initMap, which finds the views, configures the WebView, wires the zoom and GPS buttons and then
 * either loads the page or restores saved state. Once the page finishes loading, onMapLoad centres
 * the map on mLocation. After that, Location objects posted on the event bus move the position
 * marker while auto-location is on and the fragment is resumed.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ToggleButton;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.interfaces.JSJavaInterface;
import it.seat.gialloemergenza.app.map.interfaces.JavaJSInterface;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.MapWebView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import timber.log.Timber;

@EFragment
public abstract class AMapFragment extends Fragment {

    /**
     * Starting position passed as a fragment argument. onMapLoad dereferences it, so it must be
     * non-null by the time the page loads. onLocationChange replaces it with newer fixes.
     */
    @FragmentArg("location")
    public Location mLocation;

    protected MapWebView webMap;
    /**
     * Assigned only on the fresh-load path of restoreWebmapState, where the shared instance is
     * bound to this WebView.
     */
    protected JavaJSInterface mJavaJS;
    protected JSJavaInterface mJSJava;

    protected ViewGroup viewZoomContainer;
    protected ToggleButton btnToggleGps;
    protected Button btnMapZoomIn, btnMapZoomOut;

    /**
     * Read once in initMap, defaulting to true; while false, onLocationChange ignores every
     * location.
     */
    private boolean mIsAutoLocation;

    /**
     * Root layout that a subclass must assign before initMap, which looks up every child view in
     * it; onDestroy empties it.
     */
    protected ViewGroup mRootView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initMap(Bundle savedInstanceState) {
        SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        mIsAutoLocation = sp.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true);

        webMap = (MapWebView)mRootView.findViewById(R.id.mapWebview);
        viewZoomContainer = (ViewGroup) mRootView.findViewById(R.id.zoom_container);
        btnMapZoomIn = (Button) mRootView.findViewById(R.id.zoomin);
        btnMapZoomOut = (Button) mRootView.findViewById(R.id.zoomout);
        btnToggleGps = (ToggleButton) mRootView.findViewById(R.id.toggleGps);

        // WebView.setWebContentsDebuggingEnabled exists only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webMap.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webMap.getSettings().setLightTouchEnabled(true);
        webMap.getSettings().setLoadsImagesAutomatically(true);
        webMap.getSettings().setAppCacheEnabled(true);

        // JavaScript must be on for the map page and both bridges to work. DOM storage, database
        // and file access are also enabled for the locally loaded page.
        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.getSettings().setDatabaseEnabled(true);
        webMap.getSettings().setAllowFileAccess(true);
        webMap.getSettings().setDomStorageEnabled(true);

        webMap.getSettings().setSavePassword(false);
        webMap.getSettings().setSaveFormData(false);

        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

        // On HTC devices from Honeycomb on, the WebView is drawn in software. From Jelly Bean its
        // background is also set to black with alpha 1 out of 255.
        if (Utility.hasHoneycomb() && manufacturer.contains("htc")) {
            if (Utility.hasJellyBean()) {
                webMap.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
            webMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Forwards page console output to the debug log; the super call keeps the default
        // handling.
        webMap.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Timber.d(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The zoom buttons are optional in the layout, so each listener is attached only when its
        // view exists. The GPS toggle below has no such check and must be present.
        if (btnMapZoomIn != null) {
            btnMapZoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mJavaJS.setZoomIn();
                }
            });
        }

        if (btnMapZoomOut != null) {
            btnMapZoomOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mJavaJS.setZoomOut();
                }
            });
        }

        btnToggleGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the toggle re-sends the last known location, which onLocationChange
                // applies only under its own conditions. Unchecking does nothing here.
                if (btnToggleGps.isChecked()) {
                    onLocationChange(mLocation);
                }
            }
        });

        // Bus registration comes last, so location events arrive only after the views and bridges
        // are set up.
        restoreWebmapState(savedInstanceState);

        BusProvider.getBus().register(this);
    }

    protected void restoreWebmapState(Bundle savedInstanceState) {
        // A fresh start builds the bridges, exposes JSJavaInterface to page scripts and loads the
        // map page. With saved state the WebView restores itself instead, and no bridge, size
        // listener or page client is set up here.
        if (savedInstanceState == null) {
            mJSJava = new JSJavaInterface(getActivity().getApplicationContext());
            mJavaJS = JavaJSInterface.getInstance();
            mJavaJS.setWebView(webMap);

            webMap.setOnSizeChangeListener(new MapWebView.OnSizeChange() {
                @Override
                public void onSizeChange(int w, int h) {
                    if (mJavaJS != null) {
                        // Converts the pixel size to density-independent units; for example, 720
                        // px at density 2.0 gives 360.
                        mJavaJS.setSize((int) (w / Utility.getDisplayMetrics(webMap).density),
                                (int) (h / Utility.getDisplayMetrics(webMap).density));
                    }
                }
            });
            // Added before loadUrl, so the interface is already present when the page's scripts
            // run.
            webMap.addJavascriptInterface(mJSJava, "Android");

            webMap.loadUrl(Constants.ASSETS_BASE_URI + Constants.MAPS_MAP_HTML_ASSET);

            // The client hands the loaded view to onMapLoad, so the map is initialised only after
            // the page has finished loading.
            webMap.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onMapLoad(view);
                }
            });
        } else {
            webMap.restoreState(savedInstanceState);
        }
    }

    /**
     * Overridable sizing hooks used by onMapLoad for the size it sends to init.
     */
    protected int getWebViewHeight(View pView) {
        return Utility.calculateWebViewHeight(pView, 0);
    }

    protected int getWebViewWidth(View pView) {
        return Utility.calculateWebViewWidth(pView);
    }

    /**
     * Initialises the page map at mLocation with size, map type, accuracy and a metres-per-pixel
     * value, then places the current-position marker at the same point.
     */
    protected void onMapLoad(View pView) {
        final PackageManager packageManager = getActivity().getPackageManager();

        int height = getWebViewHeight(pView);
        int width = getWebViewWidth(pView);

        // The map starts one level above what getMaxZoom returns, so 17 becomes 18.
        int zoomLevel = mJavaJS.getMaxZoom();
        float accuracy = mLocation.getAccuracy();
        float mpx = Utility.getMpx(pView, accuracy);
        // Zoom buttons are hidden on devices that report multitouch and run Honeycomb or later.
        // The same flag goes to the page and sets the zoom container's visibility below.
        boolean hideZoom = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) && Utility.hasHoneycomb();

        mJavaJS.init(mLocation.getLongitude(), mLocation.getLatitude(),
                zoomLevel + 1, width, height,
                Utility.getMapType(pView),
                accuracy, mpx, hideZoom,
                Utility.isTablet(getActivity()));

        viewZoomContainer.setVisibility(hideZoom ? View.GONE : View.VISIBLE);

        // Unlike init, this metres-per-pixel value is computed from webMap rather than from pView.
        // The call also passes false and the fix's speed.
        mJavaJS.setCurrentPosition(mLocation.getLongitude(), mLocation.getLatitude(),
                Utility.getMpx(webMap, mLocation.getAccuracy()), mLocation.getAccuracy(), false, mLocation.getSpeed());
    }

    @Override
    public void onDestroyView() {
        // Unregistering with the view stops bus deliveries to a map that is gone; a retained
        // fragment's next view registers again in initMap.
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from the hierarchy before destroy().
        mRootView.removeAllViews();
        webMap.destroy();
        // Nulled after destroy, so nothing may use webMap after this point.
        webMap = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saved WebView state is what restoreWebmapState restores when the fragment is
        // recreated.
        webMap.saveState(outState);
    }

    @Subscribe
    public void onLocationChange(Location pLocation) {
        if (mIsAutoLocation && (pLocation != null) && isResumed()) {
            mLocation = pLocation;
            mJavaJS.setCurrentPosition(mLocation.getLongitude(), mLocation.getLatitude(),
                    Utility.getMpx(webMap, mLocation.getAccuracy()), mLocation.getAccuracy(), false, mLocation.getSpeed());
        }
    }
}
