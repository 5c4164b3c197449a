/*
 * Reacts to location-provider change broadcasts. When isProvidersOk judges the providers unusable,
 * it posts ADMIN_LOCCURPOS_OFF and then USER_LOCCURPOS_OFF on the shared bus, each only if its
 * preference flag is true or unset.
 */
package it.seat.gialloemergenza.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;

public class GpsLocationReceiver extends BroadcastReceiver {

    public static boolean isProvidersOk(Context ctx) {

        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        // True when the enabled-provider list exists and either more than one provider is enabled
        // or passive is off; with only passive enabled, size is 1 and passive is on, so false.
        return locationManager.getProviders(true) != null && (locationManager.getProviders(true).size() > 1 ||
                !locationManager
                        .isProviderEnabled(LocationManager.PASSIVE_PROVIDER));

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {


            if (!GpsLocationReceiver.isProvidersOk(context)) {

                //controlla se l'admin ha un gps attivo

                SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

                if(prefs.getBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, true)){
                    BusProvider.getBus().post(LocationEvent.GpsEventType.ADMIN_LOCCURPOS_OFF);
                }

                if(prefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true)){
                    BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
                }

            }


        }
    }
}
