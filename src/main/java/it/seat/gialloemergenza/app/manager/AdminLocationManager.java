/*
 * Keeps at most one admin location whose position is being shared, and reacts to events delivered
 * on the Otto bus. Availability and on/off events in onLocationAvailabilityEvent pick or drop that
 * location. Each reverse-geocoded GPS event in onNewReverseLocation fills the tracked location and
 * sends it to the server through NetworkService. After every availability event the choice is
 * written to SharedPreferences, and BackgroundLocationService is told to start or stop admin work.
 * onDestroy saves the tracked location as JSON, so the constructor can restore it on the next
 * start when a user is logged in.
 */
package it.seat.gialloemergenza.app.manager;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.BackgroundLocationService;
import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.GpsLocationReceiver;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.UserLogin;
import it.seat.gialloemergenza.app.model.admin.LocationAvailability;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.event.ActivityEvent;

import timber.log.Timber;

public class AdminLocationManager {

    private BackgroundLocationService mService;
    /**
     * The location whose position is being sent; null means nothing is tracked, and that is all
     * isAdminTracked checks.
     */
    private LocationAvailability mTrackedAdminLocation;
    private SharedPreferences mPrefs;


    public AdminLocationManager(BackgroundLocationService mService, SharedPreferences mPrefs) {
        this.mService = mService;
        this.mPrefs = mPrefs;
        // Step caricamento da shared pref
        if (UserLogin.getInstance().getAccessToken() != null && mPrefs.getString(Constants.PREFS_ADMIN_ACTIVE_LOCATION, null) != null) {
            // Reached only with a logged-in user and a saved location id. The full object comes
            // from the separate JSON key, which onDestroy writes together with the id.
            final String adminActiveLocationJson = mPrefs.getString(Constants.PREFS_ADMIN_ACTIVE_LOCATION_JSON, null);
            final Gson gson = new GsonBuilder().create();
            mTrackedAdminLocation = gson.fromJson(adminActiveLocationJson, LocationAvailability.class);
        }
    }

    public boolean isAdminTracked() {
        return mTrackedAdminLocation != null;
    }


    public void reset() {
        mTrackedAdminLocation = null;
        // The JSON key is left in place. The constructor restores only when the id key exists, so
        // removing the id is enough to stop a restore.
        mPrefs.edit().remove(Constants.PREFS_ADMIN_ACTIVE_LOCATION).putBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, false).commit();
    }

    @Subscribe
    public void onNewReverseLocation(LocationEvent.ReverseEvent pGpsEvent) {
        if (pGpsEvent == null) {
            Timber.e("Evento Gps nullo!");
            return;
        }
        // Positions are sent only while a location is tracked, and only when the event has both an
        // address and coordinates. The tracked object is updated in place, so it carries the
        // latest position.
        if (mTrackedAdminLocation != null && pGpsEvent.getReverse() != null && pGpsEvent.getLocation() != null) {
            mTrackedAdminLocation.populateFromReverseEvent(pGpsEvent);
            NetworkService.updateLocationAvailability(mTrackedAdminLocation);
        }
    }

    @Subscribe
    public void onLocationAvailabilityEvent(final LocationAvailability adminLocation) {
        Timber.d("onStatusLocationAvailability: " + adminLocation.getEvent());
        // Without an event type the switch is skipped, but the preference save and the service
        // notification below still run.
        if (adminLocation.getEvent() != null)
            switch (adminLocation.getEvent()) {
                case UPDATE_ADMIN_CHANGE_AVAILABILITY:
                case ADMIN_CHANGE_AVAILABILITY:
                    // An unavailable location is cleared, and tracking stops if it is the one
                    // being tracked.
                    if (!adminLocation.isAvailable()) {
                        adminLocation.reset();
                        // Controllo nel caso quello re resettato sia il tracciato
                        if (mTrackedAdminLocation != null && mTrackedAdminLocation.getLocationId().equals(adminLocation.getLocationId())) {
                            mTrackedAdminLocation = null;
                        }
                    }
                    // Both event types update local state, but only ADMIN_CHANGE_AVAILABILITY is
                    // sent to the server.
                    if (adminLocation.getEvent() == LocationEvent.GpsEventType.ADMIN_CHANGE_AVAILABILITY)
                        NetworkService.updateLocationAvailability(adminLocation);
                    break;
                case ADMIN_LOCCURPOS_ON:
                    // Switching to a different location first turns the old one off on the server,
                    // so only one location reports positions.
                    if (mTrackedAdminLocation != null && !mTrackedAdminLocation.getLocationId().equals(adminLocation.getLocationId()))
                        adminLoccurpos(false, mTrackedAdminLocation);
                    mTrackedAdminLocation = adminLocation;
                    // Without usable providers the new location stays tracked but no position is
                    // sent; the posted bus event lets listeners react.
                    if (GpsLocationReceiver.isProvidersOk(mService))
                        adminLoccurpos(true, mTrackedAdminLocation);
                    else
                        BusProvider.getBus().post(LocationEvent.GpsEventType.ADMIN_LOCCURPOS_OFF_NO_PROVIDER);
                    break;
                case ADMIN_LOCCURPOS_OFF:
                    // The given location is turned off on the server, and tracking then ends
                    // whatever its id.
                    adminLoccurpos(false, adminLocation);
                    if (mTrackedAdminLocation != null && !mTrackedAdminLocation.getLocationId().equals(adminLocation.getLocationId())) {
                        mTrackedAdminLocation = null;
                    }
                    mTrackedAdminLocation = null;
                    break;
                case FORCE_ADMIN_LOCCURPOS_OFF:
                    // Drops tracking locally, with no server update.
                    mTrackedAdminLocation = null;
                    break;
                default:
                    break;
            }

        // Salvataggio in shared pref
        if (mTrackedAdminLocation != null && mTrackedAdminLocation.isAvailable())
            mPrefs.edit()
                    .putString(Constants.PREFS_ADMIN_ACTIVE_LOCATION, mTrackedAdminLocation.getLocationId())
                    .putBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, isAdminTracked())
                    .commit();
        else
            mPrefs.edit()
                    .remove(Constants.PREFS_ADMIN_ACTIVE_LOCATION)
                    .remove(Constants.PREFS_ADMIN_ACTIVE_LOCATION_JSON)
                    .putBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, isAdminTracked())
                    .commit();

        // While a location is tracked the service gets ON_START, otherwise ON_STOP_ADMIN; for
        // example, after ADMIN_LOCCURPOS_OFF it always gets ON_STOP_ADMIN.
        mService.onActivityEvent(isAdminTracked() ? ActivityEvent.ON_START : ActivityEvent.ON_STOP_ADMIN);
    }

    /**
     * Turning off resets the location and sends it to the server. Turning on sends the last known
     * reverse event at once if the location is available, rather than waiting for the next GPS
     * update. If that event is null, onNewReverseLocation logs an error and returns.
     */
    private void adminLoccurpos(boolean isAdminToTrack, final LocationAvailability adminAvail) {
        if (!isAdminToTrack) {
            adminAvail.reset();
            NetworkService.updateLocationAvailability(adminAvail);
        } else if (adminAvail.isAvailable()) {
            Timber.d("adminLoccurpos:b");
            onNewReverseLocation(BackgroundLocationService.mLastReverseEvent);
        }
    }

    /**
     * Saves only while a location is tracked; otherwise the preferences stay as the last
     * availability event wrote them.
     */
    public void onDestroy() {
        if (isAdminTracked()) {
            final Gson gson = new GsonBuilder().create();
            final String adminActiveLocationJson = gson.toJson(mTrackedAdminLocation);
            mPrefs.edit()
                    .putString(Constants.PREFS_ADMIN_ACTIVE_LOCATION, mTrackedAdminLocation.getLocationId())
                    .putString(Constants.PREFS_ADMIN_ACTIVE_LOCATION_JSON, adminActiveLocationJson)
                    .putBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, isAdminTracked())
                    .commit();
        }
    }
}
