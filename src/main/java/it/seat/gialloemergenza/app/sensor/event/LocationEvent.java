/*
 * Carries a location notification: an event type from GpsEventType plus an optional Location,
 * reverse string and RevGeoData. The one-argument constructor leaves all three null, so receivers
 * must check them for status-only events. ReverseEvent and ChangeLocationEvent fix the type to
 * REVERSE_UPDATED or SEARCH_LOCATION_UPDATED when built with data, but accept any type through
 * their single-argument constructors.
 */
package it.seat.gialloemergenza.app.sensor.event;

import android.location.Location;

import it.seat.gialloemergenza.app.model.reverse.RevGeoData;

public class LocationEvent {

    public static final String AUTOCOMPLETE_PROVIDER_STRING = "AUTOCOMPLETE";
    /**
     * The location is final, while the reverse string and geo data have setters so they can be
     * filled in after the event is created.
     */
    private final Location mLocation;
    private String mReverse;
    private GpsEventType mEventType;
    private RevGeoData mGeoData;

    public LocationEvent(GpsEventType gpsEventType) {
        this(gpsEventType, null, null, null);
    }

    public LocationEvent(GpsEventType pType, Location location, String reverse, RevGeoData geoData) {
        super();
        mReverse = reverse;
        mLocation = location;
        mEventType = pType;
        mGeoData = geoData;
    }

    public GpsEventType getType() {
        return mEventType;
    }

    public String getReverse() {
        return mReverse;
    }

    public void setReverse(String reverse) {
        this.mReverse = reverse;
    }

    public Location getLocation() {
        return mLocation;
    }

    public RevGeoData getGeoData() {
        return mGeoData;
    }

    public void setGeoData(RevGeoData geoData) {
        this.mGeoData = geoData;
    }

    public static enum GpsEventType {
        PLAYSERVICE_ERROR, LOCCURPOS_CHANGED, USER_LOCCURPOS_ON, USER_LOCCURPOS_OFF,
        SEARCH_LOCATION_UPDATED, USER_LOCCURPOS_OFF_NO_PROVIDER, REVERSE_UPDATED, ADMIN_LOCCURPOS_OFF_NO_PROVIDER, ADMIN_CHANGE_AVAILABILITY, ADMIN_LOCCURPOS_ON, ADMIN_LOCCURPOS_OFF, FORCE_ADMIN_LOCCURPOS_OFF, UPDATE_ADMIN_CHANGE_AVAILABILITY
    }


    public static class ReverseEvent extends LocationEvent {

        public ReverseEvent(GpsEventType gpsEventType) {
            super(gpsEventType);

        }

        /**
         * Sets the type to REVERSE_UPDATED, so receivers can tell reverse results from search
         * updates through getType().
         */
        public ReverseEvent(Location location, String reverse, RevGeoData geoData) {
            super(GpsEventType.REVERSE_UPDATED, location, reverse, geoData);
        }
    }

    public static class ChangeLocationEvent extends LocationEvent {
        public ChangeLocationEvent(GpsEventType gpsEventType) {
            super(gpsEventType);

        }

        public ChangeLocationEvent(Location location, String reverse, RevGeoData geoData) {
            super(GpsEventType.SEARCH_LOCATION_UPDATED, location, reverse, geoData);
        }
    }

}
