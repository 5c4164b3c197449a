// Stand-in for Google Play services' LocationClient: connects at once (on the main looper) and hands
// the phone's LocationManager fixes, from the GPS and network providers it has, to the listeners.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
    private boolean mConnected;
    private boolean mConnecting;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    // disconnect() came first
                    return;
                }
                mConnecting = false;
                if (mLocationManager == null) {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                    return;
                }
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    /** Stops all updates; the callbacks' onDisconnected is not called, as for the real client. */
    @Override
    public void disconnect() {
        for (android.location.LocationListener l : mListeners.values()) {
            mLocationManager.removeUpdates(l);
        }
        mListeners.clear();
        mConnected = false;
        mConnecting = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    /** Last known fix of the best enabled provider, or null. */
    public Location getLastLocation() {
        String provider = mLocationManager.getBestProvider(new Criteria(), true);
        return provider != null ? mLocationManager.getLastKnownLocation(provider) : null;
    }

    /**
     * Listens to the GPS and network providers the phone has, every request interval, and passes
     * on fixes no closer together than the request's fastest interval.
     */
    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener bridge = new android.location.LocationListener() {
            private long mLastDelivery = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (mLastDelivery >= 0 && now - mLastDelivery < request.getFastestInterval()) {
                    return;
                }
                mLastDelivery = now;
                listener.onLocationChanged(location);
            }
        };
        mListeners.put(listener, bridge);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, bridge, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener bridge = mListeners.remove(listener);
        if (bridge != null) {
            mLocationManager.removeUpdates(bridge);
        }
    }
}
