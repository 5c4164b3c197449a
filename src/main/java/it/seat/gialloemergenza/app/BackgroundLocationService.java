/*
 * Keeps a Google Play services location client running while either the user's own position
 * tracking or admin tracking is on, turns fixes into reverse-geocoding requests and relays the
 * results over the Otto bus. onCreate builds the request, restores the login token and last manual
 * search from preferences, and registers itself and the AdminLocationManager on the bus. Start
 * commands, activity events and the USER_LOCCURPOS events call checkStartLocationClient to
 * connect, and onConnected subscribes to updates. Each fix goes through refreshReverse to
 * NetworkService, and the answers come back as HTTPResponseReceivedEvent, which updates
 * mReverse/mAddress and posts ReverseEvent or login objects. Static fields keep the last fix and
 * events so the static getters and producers can replay them until onDestroy clears them.
 */
package it.seat.gialloemergenza.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.manager.AdminLocationManager;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.SSO.LoginResponse;
import it.seat.gialloemergenza.app.model.SSO.UserResponse;
import it.seat.gialloemergenza.app.model.UserLogin;
import it.seat.gialloemergenza.app.model.reverse.RevGeoData;
import it.seat.gialloemergenza.app.model.reverse.ReverseRoot;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.event.ActivityEvent;
import it.seat.gialloemergenza.app.utils.CallStatistics;

import timber.log.Timber;

/**
 * One instance acts as connection, failure and location listener, so it is passed three times to
 * every LocationClient it creates.
 */
public class BackgroundLocationService extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 30;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 15;
    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    // Stores the current instantiation of the location client in this object
    private LocationClient mLocationClient;
    // Define an object that holds accuracy and frequency parameters
    private LocationRequest mLocationRequest;
    // Whether Google Play services are available
    private Boolean servicesAvailable = false;


    /**
     * Returned by onBind so code bound in the same process can reach this instance through
     * getServerInstance.
     */
    private IBinder mBinder = new LocalBinder();

    /**
     * Holds the label built from the last reverse answer, or the not-found string. While it is
     * empty, refreshReverse requests a lookup for any non-null fix, whatever the distance and
     * time, and getReverse returns null.
     */
    private String mReverse;

    /**
     * Its isAdminTracked keeps the client connected and fixes accepted even when user tracking is
     * off.
     */
    private AdminLocationManager mAdminLocationManager;
    /**
     * Mirrors PREFS_LOCCURPOS_ENABLED (default true) and is changed only by userLoccurposOn and
     * userLoccurposOff.
     */
    private boolean mTrackUserPosition;
    /**
     * Static so getLastLocation works without an instance, and it is the baseline that
     * refreshReverse compares each new fix against.
     */
    private static Location mLastGpsLocation;
    private SharedPreferences mPrefs;
    /**
     * Last manually chosen location, persisted as JSON under PREFS_LAST_MANUAL_SEARCH and replayed
     * by lastManualLocationEvent.
     */
    private static LocationEvent.ChangeLocationEvent mLastChangeLocationEvent;
    /**
     * Returned by getLastUserLocationEvent while user tracking is enabled.
     */
    public static LocationEvent.ReverseEvent mLastReverseEvent;
    private Gson mGson;
    /**
     * Place name of the last reverse answer, appended by getReverse(true).
     */
    private String mAddress;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Starting empty makes the first fix always trigger a reverse lookup.
        mReverse = "";

        // Create a new global location parameters object
        mLocationRequest = LocationRequest.create();

        // Set the priority
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Set the update interval
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        // Set the fastest update interval
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Checked only once. If false, checkStartLocationClient never connects and onDestroy skips
        // the client teardown.
        servicesAvailable = playServicesAvailable();

        // Create a new location client, using the enclosing class to handle callbacks.
        mLocationClient = new LocationClient(this, this, this);

        // Preferences must be loaded here, before the token, the manual search, the tracking flag
        // and AdminLocationManager read them.
        mPrefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        mGson = new GsonBuilder().create();

        // Set stored token
        UserLogin.getInstance().setAccessToken(mPrefs.getString(Constants.PREFS_LOGIN_TOKEN, null));

        // Set last search location, if available
        String lastSearchGpsEventJson = mPrefs.getString(Constants.PREFS_LAST_MANUAL_SEARCH, null);
        if (lastSearchGpsEventJson != null)
        {
            LocationEvent.ChangeLocationEvent gpsEvent = mGson.fromJson(lastSearchGpsEventJson, LocationEvent.ChangeLocationEvent.class);
            // Only a stored event of type SEARCH_LOCATION_UPDATED is restored, and any other
            // stored type is ignored.
            if (gpsEvent.getType() == LocationEvent.GpsEventType.SEARCH_LOCATION_UPDATED)
            {
                mLastChangeLocationEvent = gpsEvent;
            }
        }

        mTrackUserPosition = mPrefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true);
        mAdminLocationManager = new AdminLocationManager(BackgroundLocationService.this, mPrefs);

        // Registration comes last. Once registered, Otto hands the producers' current values to
        // existing subscribers, so the restored manual search is already in place.
        BusProvider.getBus().register(this);
        BusProvider.getBus().register(mAdminLocationManager);
    }

    /**
     * Only SUCCESS counts, and any other code, even one the user could resolve, marks services as
     * unavailable.
     */
    private boolean playServicesAvailable()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        Timber.d("onStartCommand 1");

        // Under START_STICKY a restart by the system delivers a null intent. In that case only
        // admin tracking reconnects here, and user tracking waits for an ON_START activity event.
        if (intent != null)
        {
            // Posto perchè attua reverse
            // Posted on the bus so it goes through onGpsStatusEvent, which checks the providers
            // before enabling tracking.
            if (mPrefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true))
                BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_ON);
        }
        else
        {
            if (mAdminLocationManager.isAdminTracked())
                checkStartLocationClient();
        }
        return START_STICKY;
    }

    /**
     * Returns true only when the client is already connected and not connecting. A disconnected
     * client gets an asynchronous connect and the call returns false, so updates begin later in
     * onConnected. It also returns false when neither tracking flag is set or services are
     * unavailable.
     */
    private boolean checkStartLocationClient()
    {
        if ((mTrackUserPosition || mAdminLocationManager.isAdminTracked()) && servicesAvailable)
        {
            // The client is null after onDisconnected, so a fresh one is built.
            if (mLocationClient == null)
                mLocationClient = new LocationClient(this, this, this);

            if (!mLocationClient.isConnected())
                mLocationClient.connect();
            else if (!mLocationClient.isConnecting())
                return true;
        }
        return false;
    }


    @Override
    public void onConnected(Bundle pBundle)
    {
        // Subscribes with a 30000 ms interval and a 15000 ms fastest interval. The null check
        // guards against the client having been dropped.
        if (mLocationClient != null)
            mLocationClient.requestLocationUpdates(mLocationRequest, this);

        Timber.d("connected");
    }

    @Subscribe
    public void onActivityEvent(ActivityEvent activityEvent)
    {
        // ON_STOP_ADMIN disconnects only when user tracking is off, and ON_STOP only when admin
        // tracking is off, so the client stays up while either one needs it. Any other event is
        // ignored.
        switch (activityEvent)
        {
            case ON_STOP_ADMIN:
                Timber.d("ON_STOP_ADMIN");
                if (!mTrackUserPosition && mLocationClient != null)
                {
                    Timber.d("disconnecting mLocationClient");
                    mLocationClient.disconnect();
                }
                break;
            case ON_STOP:
                Timber.d("ON_STOP");
                if (!mAdminLocationManager.isAdminTracked() && mLocationClient != null)
                {
                    Timber.d("disconnecting mLocationClient");
                    mLocationClient.disconnect();
                }
                break;
            case ON_START:
                Timber.d("ON_START");
                checkStartLocationClient();
                break;
        }
    }

    @Override
    public void onDisconnected()
    {
        // Dropping the reference makes the next checkStartLocationClient build a new client.
        mLocationClient = null;
        Timber.d("disconnected");
    }

    @Override
    public void onLocationChanged(Location pLocation)
    {
        // Fixes that arrive while both tracking flags are off are discarded, for example between a
        // toggle and the disconnect.
        if (mTrackUserPosition || mAdminLocationManager.isAdminTracked())
        {
            // Called before mLastGpsLocation is replaced, so the distance and time test compares
            // against the previous fix.
            refreshReverse(pLocation);

            mLastGpsLocation = pLocation;
            BusProvider.getBus().post(mLastGpsLocation);
        }
    }

    @Produce
    public Location getLocation()
    {
        return mLastGpsLocation;
    }

    @Override
    public void onConnectionFailed(ConnectionResult pConnectionResult)
    {
        // Only logged and no resolution is started, so the client stays unconnected until a later
        // checkStartLocationClient.
        Timber.d("connection failed %s", pConnectionResult.toString());
        if (pConnectionResult.hasResolution())
            Timber.d("connection failed has resolution %s", pConnectionResult.getResolution().toString());
    }

    public void refreshReverse(Location loc)
    {
        // A lookup is requested for a non-null fix when there is no label yet, when there is no
        // previous fix, when the fix moved at least MININUM_DISTANCE metres, or when more than
        // MINIMUM_TIME ms passed. A fix exactly at the distance threshold counts as moved because
        // the test is the negation of less-than. A null fix never triggers a lookup.
        if ((mReverse.isEmpty() && loc != null) ||
                ((loc != null) && (mLastGpsLocation == null || (!(loc.distanceTo(mLastGpsLocation) < Constants.MININUM_DISTANCE)) || (loc.getTime() - mLastGpsLocation.getTime()) > Constants.MINIMUM_TIME)))
            NetworkService.getReverse(loc.getLongitude(), loc.getLatitude());
    }

    public static Location getLastLocation()
    {
        // Null before the first accepted fix and after onDestroy.
        return mLastGpsLocation;
    }

    public static LocationEvent getLastUserLocationEvent(Context ctx)
    {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        boolean trackUserPosition = prefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true);
        // Reads the preference directly, so the choice follows the stored setting rather than a
        // live instance. When tracking is on (the default) it returns the reverse event, otherwise
        // the manual event, and either may be null.
        return trackUserPosition ? mLastReverseEvent : mLastChangeLocationEvent;
    }

    public class LocalBinder extends Binder
    {
        public BackgroundLocationService getServerInstance()
        {
            return BackgroundLocationService.this;
        }
    }


    @Subscribe
    public void onLogout(LoginResponse loginResponse)
    {
        // Also receives the LoginResponse objects posted by handleAdminLogin. Only a 401 clears
        // the admin state, the stored token and the login singleton, and other codes change
        // nothing.
        if (loginResponse.errorCode.responseCode == 401)
        {
            mAdminLocationManager.reset();
            mPrefs.edit().remove(Constants.PREFS_LOGIN_TOKEN).commit();
            UserLogin.getInstance().logout();
        }
    }

    @Subscribe
    public void onHTTPRequestReceived(HTTPResponseReceivedEvent pResponse)
    {
        // Both checks below run independently, so one identifier could reach both handlers.
        if (pResponse.identifier != null)
        {

            // The identifier matches with or without text after the trailing space of the prefix.
            if (pResponse.identifier.startsWith(NetworkService.REQ_ADMIN_LOCATION_AVAILABILITY) ||
                    pResponse.identifier.equals(NetworkService.REQ_SSO_LOGIN) ||
                    pResponse.identifier.equals(NetworkService.REQ_SSO_PROFILE))
            {
                handleAdminLogin(pResponse);
            }

            if (pResponse.identifier.equals(NetworkService.REQ_REVERSE) || pResponse.identifier.startsWith(NetworkService.REQ_CHECK_NEED_REVIEW))
            {
                handleGenericHttp(pResponse);
            }
        }
    }

    private void handleGenericHttp(HTTPResponseReceivedEvent pResponse)
    {
        if (pResponse.response == null || pResponse.HTTPError != null)
        {
            Timber.d("HTTPERROR = %d, %s", pResponse.HTTPError.responseCode, pResponse.HTTPError.description);
            // On a failed reverse, a blank ReverseEvent is posted only if a previous one exists,
            // so listeners drop the old label. onNewReverseLocation then stores the blank event.
            if (pResponse.identifier.equals(NetworkService.REQ_REVERSE) && mLastReverseEvent != null)
            {
                BusProvider.getBus().post(new LocationEvent.ReverseEvent(null, "", null));
            }

        }
        else
        {
            if (pResponse.response instanceof ReverseRoot)
            {
                handleReverseRootEvent(pResponse);
            }
            else if (pResponse.response instanceof Boolean)
            {
                // The identifier is the prefix followed by the user id, so prefix + "42" yields
                // "42".
                String userId = pResponse.identifier.replace(NetworkService.REQ_CHECK_NEED_REVIEW, "");
                CallStatistics.getInstance(BackgroundLocationService.this).confirmCalledContact(userId, (Boolean) pResponse.response);
            }
        }
    }

    private void handleAdminLogin(HTTPResponseReceivedEvent pResponse)
    {
        if (pResponse.response == null || pResponse.HTTPError != null)
        {
            Timber.d("HTTPERROR = %d, %s", pResponse.HTTPError.responseCode, pResponse.HTTPError.description);
            // Wraps the error in a LoginResponse so login listeners and onLogout receive the
            // failure.
            BusProvider.getBus().post(new LoginResponse(pResponse.HTTPError));
        }
        else
        {
            if (pResponse.response instanceof LoginResponse)
            {
                LoginResponse ssoLoginResponse = (LoginResponse) pResponse.response;
                BusProvider.getBus().post(ssoLoginResponse);
                UserLogin.getInstance().setAccessToken(ssoLoginResponse.accessToken);
                // The profile is requested only once per login singleton and only on an "OK"
                // result. Its answer returns as UserResponse[] under REQ_SSO_PROFILE.
                if (UserLogin.getInstance().getUserResponse() == null && ssoLoginResponse.auth_result.equals("OK"))
                {
                    NetworkService.reqSSOProfile();
                }
            }
            else if (pResponse.response instanceof UserResponse[])
            {
                UserResponse ssoUserResponse;
                // An empty array still stores a blank UserResponse, so getUserResponse becomes
                // non-null and no further profile request is made.
                if (((UserResponse[]) pResponse.response).length > 0)
                    ssoUserResponse = ((UserResponse[]) pResponse.response)[0];
                else
                    ssoUserResponse = new UserResponse();
                UserLogin.getInstance().setUserResponse(ssoUserResponse);

                // The token is persisted only when remember-password is on. Otherwise it is
                // removed, so the next onCreate restores a null token.
                if (!mPrefs.getBoolean(Constants.PREFS_REMEMBER_PASSWORD, false))
                    mPrefs.edit().remove(Constants.PREFS_LOGIN_TOKEN).commit();
                else
                {
                    if (UserLogin.getInstance().getAccessToken() != null)
                        mPrefs.edit().putString(Constants.PREFS_LOGIN_TOKEN, UserLogin.getInstance().getAccessToken()).commit();
                }
                BusProvider.getBus().post(ssoUserResponse);
            }
        }
    }

    public String getReverse(boolean withCity)
    {
        // For mReverse "A (B)" and mAddress "C", withCity true gives "A (B) - C". An empty
        // mAddress or withCity false gives "A (B)", and an empty or null mReverse gives null.
        return mReverse != null && !"".equals(mReverse) ?
                (withCity && mAddress != null && !mAddress.isEmpty() ?
                        mReverse + " - " + mAddress :
                        mReverse) :
                null;
    }

    private void handleReverseRootEvent(HTTPResponseReceivedEvent pResponse)
    {
        ReverseRoot reverse = (ReverseRoot) pResponse.response;

        String rev, address;
        RevGeoData geo = null;

        // Only the first choice of the answer is used.
        if (reverse != null &&
                reverse.getChoice() != null &&
                !reverse.getChoice().isEmpty() &&
                reverse.getChoice().get(0) != null)
        {
            geo = reverse.getChoice().get(0);
            rev = String.format("%s (%s)", geo.getCom(), geo.getProv());
            address = (geo.getToponimo() != null ? geo.getToponimo() : "");
            Timber.d("Nuova reverse location: %s", rev);

            if (!rev.trim().equalsIgnoreCase(""))
            {
                mReverse = rev;
                mAddress = address;
                // Pairs the current mLastGpsLocation with the full label. Posting it also reaches
                // onNewReverseLocation, which stores the same event.
                mLastReverseEvent = new LocationEvent.ReverseEvent(this.getLocation(), getReverse(true), geo);
                BusProvider.getBus().post(mLastReverseEvent);
            }
            else
            {
                mReverse = getString(R.string.common_data_notfound);
            }
        }
        else
        {
            // The not-found string is non-empty, so refreshReverse stops treating the label as
            // missing.
            mReverse = getString(R.string.common_data_notfound);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        // Updates are removed before disconnecting a connected client, and the reference is
        // dropped in either case.
        if (servicesAvailable && mLocationClient != null)
        {
            // If the client is connected
            if (mLocationClient.isConnected()) {
                // Remove location updates for a listener.
                // This service is the listener, so
                // the argument is "this".
                mLocationClient.removeLocationUpdates(this);
                mLocationClient.disconnect();
            }
            mLocationClient = null;
        }

        // Static caches are cleared so a later instance starts without stale events, and
        // AdminLocationManager is shut down before both objects leave the bus.
        mLastReverseEvent = null;
        mLastChangeLocationEvent = null;
        mLastGpsLocation = null;
        mAdminLocationManager.onDestroy();

        BusProvider.getBus().unregister(mAdminLocationManager);
        BusProvider.getBus().unregister(this);

        Timber.d("stopped");
        super.onDestroy();
    }

    @Produce
    public LocationEvent.ReverseEvent lastGpsEvent()
    {
        return mLastReverseEvent;
    }

    @Produce
    public LocationEvent.ChangeLocationEvent lastManualLocationEvent()
    {
        return mLastChangeLocationEvent;
    }

    @Subscribe
    public void onManualLocationEvent(LocationEvent.ChangeLocationEvent pGpsEvent)
    {
        // A null event is logged and ignored. Otherwise the event is stored and persisted for
        // onCreate, which restores only SEARCH_LOCATION_UPDATED events.
        if (pGpsEvent == null)
        {
            Timber.e("Evento Gps nullo!");
        }
        else
        {
            mLastChangeLocationEvent = pGpsEvent;
            mPrefs.edit().putString(Constants.PREFS_LAST_MANUAL_SEARCH, mGson.toJson(mLastChangeLocationEvent)).commit();
        }
    }

    @Subscribe
    public void onNewReverseLocation(LocationEvent.ReverseEvent pGpsEvent)
    {
        if (pGpsEvent == null)
            Timber.e("Evento Gps nullo!");
        else
        {
            mLastReverseEvent = pGpsEvent;
        }
    }

    @Subscribe
    public void onGpsStatusEvent(LocationEvent.GpsEventType gpsEvent)
    {
        switch (gpsEvent)
        {
            case USER_LOCCURPOS_ON:
                // Tracking turns on only if the providers check passes. Otherwise
                // USER_LOCCURPOS_OFF_NO_PROVIDER is posted, which comes back here and matches no
                // case.
                if (GpsLocationReceiver.isProvidersOk(this))
                    userLoccurposOn();
                else
                    BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_OFF_NO_PROVIDER);
                break;
            case USER_LOCCURPOS_OFF:
                userLoccurposOff();
                break;
        }
    }

    private void userLoccurposOn()
    {
        mTrackUserPosition = true;
        // Removing the saved manual search keeps onCreate from restoring it later.
        mPrefs.edit().putBoolean(Constants.PREFS_LOCCURPOS_ENABLED, mTrackUserPosition).remove(Constants.PREFS_LAST_MANUAL_SEARCH).commit();
        mLastChangeLocationEvent = null;

        Timber.d("onSharedPreferenceChanged: BLS: PREFS_LOCCURPOS_ENABLED: " + mTrackUserPosition);

        boolean clientConnected = checkStartLocationClient();

        // A cached reverse event is replayed. If the client is already connected, the label is
        // cleared so refreshReverse runs unconditionally, seeded from the client's last known fix.
        if (mLastReverseEvent != null)
            BusProvider.getBus().post(mLastReverseEvent);
        else if (clientConnected)
        {
            mReverse = "";
            if (mLastGpsLocation == null)
                mLastGpsLocation = mLocationClient.getLastLocation();
            if (mLastGpsLocation != null)
                refreshReverse(mLastGpsLocation);
        }
        else
            mLastGpsLocation = null;
    }

    private void userLoccurposOff()
    {
        mTrackUserPosition = false;
        mPrefs.edit().putBoolean(Constants.PREFS_LOCCURPOS_ENABLED, mTrackUserPosition).commit();
        if (mLastReverseEvent != null)
        {
            // The last tracked place becomes the fixed search location. Posting it reaches
            // onManualLocationEvent, which persists it.
            mLastChangeLocationEvent = new LocationEvent.ChangeLocationEvent(mLastReverseEvent.getLocation(), mLastReverseEvent.getReverse(), mLastReverseEvent.getGeoData());
        }
        if (mLastChangeLocationEvent != null)
        {
            BusProvider.getBus().post(mLastChangeLocationEvent);
        }

        // Disconnects the client unless admin tracking still needs it.
        BackgroundLocationService.this.onActivityEvent(ActivityEvent.ON_STOP);
    }
}
