/*
 * Shows one admin location's availability in the drawer with two switches, one for availability
 * and one for GPS tracking. On creation, and on retry from the network-error screen, onReload
 * registers on the bus, disables both switches and requests availability for the location's
 * aggregation id. The HTTP handler then fills mLocationAvailability, and updateViews enables the
 * switches. Switch clicks change that shared record, store the GPS choice in preferences and post
 * the record on the bus with an event type, while bus events from elsewhere update the switches. A
 * response carrying a different device UUID forces the switches into a local-only state.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.admin.LocationAvailability;
import it.seat.gialloemergenza.app.model.admin.UserLocationsResponse;
import it.seat.gialloemergenza.app.network.HTTPError;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.jraf.android.backport.switchwidget.Switch;

import timber.log.Timber;

@EFragment
public class AdminLocationFragment extends ADrawerFragment implements NetworkErrorFragment.OnReloadListener {

    @ViewById(R.id.txtName)
    TextView mTxtName;

    @ViewById(R.id.textAddress)
    TextView mTxtAddress;

    @ViewById(R.id.toggleAvailable)
    Switch mToggleAvailable;

    @ViewById(R.id.toggleGps)
    Switch mToggleGps;

    /**
     * The aggregation id is both the request key and the filter applied to responses and bus
     * events, so this must be set before the view is built.
     */
    @FragmentArg("model-user-location")
    public UserLocationsResponse.UserLocation mUserLocation;

    /**
     * Shared availability record: replaced by HTTP responses, changed by both click handlers and
     * posted on the bus. Both switches stay disabled until updateViews runs with it set.
     */
    private LocationAvailability mLocationAvailability;
    private SharedPreferences mPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_admin_location, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.dashboard);
    }

    @AfterViews
    public void init() {
        mPrefs = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Runs the same path as a retry, with request code 0.
        onReload(0);
    }

    @Override
    public void onReload(int targetRequestCode) {
        // Registration happens here because the error path unregisters before showing the error
        // screen, and a retry must register again.
        BusProvider.getBus().register(this);
        ((BaseActionActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        mTxtName.setText(mUserLocation.getName());
        mToggleAvailable.setEnabled(false);
        mToggleGps.setEnabled(false);
        NetworkService.reqLocationAvailability(mUserLocation.getAggregationId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment may already be unregistered after a network error, and Otto throws when
        // unregistering an unknown subscriber, so that exception is swallowed.
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
        }
        ((BaseActionActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Copies the switch's new state into the record. Switching on resets the record and, if GPS is
     * already on, returns without posting. Otherwise the record is posted with
     * ADMIN_CHANGE_AVAILABILITY. Switching off while GPS is on then clicks the GPS switch, so
     * onToggleGpsClick stores false and posts ADMIN_LOCCURPOS_OFF after the availability post.
     */
    @Click(R.id.toggleAvailable)
    public void onToggleAvailableClick() {
        Statistics.getInstance().sendLogin(
                mToggleAvailable.isChecked() ? Statistics.LoginAction.DISPONIBILITA_ON : Statistics.LoginAction.DISPONIBILITA_OFF);
        mLocationAvailability.setAvailable(mToggleAvailable.isChecked());
        if (mToggleAvailable.isChecked()) {
            mLocationAvailability.reset();
            if (mToggleGps.isChecked()) {
                return;
            }
        }
        mLocationAvailability.setEvent(LocationEvent.GpsEventType.ADMIN_CHANGE_AVAILABILITY);
        BusProvider.getBus().post(mLocationAvailability);
        if (!mToggleAvailable.isChecked() && mToggleGps.isChecked()) {
            mToggleGps.performClick();
        }
    }

    /**
     * The preference is committed before any post, so subscribers reading it see the new value.
     * Turning GPS on while unavailable clicks the availability switch; because GPS is already
     * checked, that handler only sets the record available and resets it without posting. The
     * single post below then carries ADMIN_LOCCURPOS_ON.
     */
    @Click(R.id.toggleGps)
    public void onToggleGpsClick() {
        Timber.d("onToggleGpsClick:1:" + mToggleGps.isChecked());
        mPrefs.edit().putBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, mToggleGps.isChecked()).commit();
        if (mToggleGps.isChecked()) {
            mTxtAddress.setVisibility(View.VISIBLE);
            if (!mToggleAvailable.isChecked()) {
                mToggleAvailable.performClick();
            }
            mLocationAvailability.setEvent(LocationEvent.GpsEventType.ADMIN_LOCCURPOS_ON);
        } else {
            mTxtAddress.setVisibility(View.GONE);
            mLocationAvailability.setEvent(LocationEvent.GpsEventType.ADMIN_LOCCURPOS_OFF);
        }
        BusProvider.getBus().post(mLocationAvailability);
        Statistics.getInstance().sendLogin(mToggleGps.isChecked() ? Statistics.LoginAction.GPS_ON : Statistics.LoginAction.GPS_OFF);
    }

    @Subscribe
    public void onGpsStatusEvent(LocationEvent.GpsEventType gpsEvent) {
        switch (gpsEvent) {
            case ADMIN_LOCCURPOS_OFF:
            case ADMIN_LOCCURPOS_OFF_NO_PROVIDER:
                mToggleGps.setChecked(false);
                mTxtAddress.setVisibility(mToggleGps.isChecked() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Subscribe
    public void onNewReverseLocation(LocationEvent.ReverseEvent pReverseEvent) {
        if (pReverseEvent == null) {
            Timber.e("Evento Gps nullo!");
        } else {
            // Shows the reverse-geocoded address through an HTML-formatted string resource.
            mTxtAddress.setText(Html.fromHtml(getString(R.string.ti_trovi_in, pReverseEvent.getReverse())));
        }
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseReceivedEvent pResponse) {
        // Responses with a null identifier are still processed; only those tagged with another
        // request are skipped.
        if ((pResponse.identifier != null) && (pResponse.identifier.equals(NetworkService.REQ_ADMIN_LOCATION_AVAILABILITY) == false)) {
            return;
        }
        // An error unregisters the fragment and hands control to the activity's drawer
        // network-error screen, with this fragment as the reload listener, so a retry returns
        // through onReload.
        if ((pResponse.response == null) || (pResponse.HTTPError != null)) {
            Timber.d("HTTPERROR = %d, %s", pResponse.HTTPError.responseCode, pResponse.HTTPError.description);
            BusProvider.getBus().unregister(this);
            ((BaseActionActivity)getActivity()).onNetworkError(getId(), this, pResponse.HTTPError, 0, true, BaseActionActivity.DRAWER_NETWORK_ERROR_FRAGMENT);
        } else if (pResponse.response instanceof LocationAvailability[]) {
            // Only the first element is used. An empty array is reported as STATUS_CODE_UNKOWN.
            if (((LocationAvailability[]) pResponse.response).length > 0) {
                // Array results skip the UUID check.
                onAvailability(((LocationAvailability[]) pResponse.response)[0], false);
            } else {
                // Nessun valore trovato
                ((BaseActionActivity)getActivity()).onNetworkError(this, new HTTPError(HTTPError.STATUS_CODE_UNKOWN));
            }
        } else if (pResponse.response instanceof LocationAvailability) {
            // A single object gets the UUID check.
            onAvailability((LocationAvailability) pResponse.response, true);
        }
        ((BaseActionActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Records for other locations are ignored and return false. With validation on, a record that
     * is available, has no event and carries a non-empty UUID different from this device's is
     * treated as changed elsewhere: a warning dialog appears if GPS is off and the fragment is
     * attached, then the local state is forced. Any other record replaces the shared one and
     * refreshes the switches.
     */
    private boolean onAvailability(LocationAvailability pLocationAvailability, boolean validateUUID) {
        if (!mUserLocation.getAggregationId().equals(pLocationAvailability.getLocationId())) {
            return false;
        }

        if (validateUUID && pLocationAvailability.getEvent() == null && pLocationAvailability.getUuid() != null && pLocationAvailability.isAvailable()
                && (!pLocationAvailability.getUuid().isEmpty()) && (!pLocationAvailability.getUuid().equals(Constants.UUID))) {

            // Qualcun altro (tablet diverso da quello corrente) sta modificando la disponibilita' (true)
            if (!mToggleGps.isChecked() && getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.availability_error_title))
                        .setMessage(getString(R.string.availability_error_msg))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }

            setModeModifiedByOthers(pLocationAvailability);
        } else {
            // Aggiornamento dati (disponibilita') da HTTP/JSON
            mLocationAvailability = pLocationAvailability;
            updateViews();
        }
        return true;
    }

    /**
     * Takes over the record: stamps it with this device's UUID, marks it available, shows GPS off
     * and posts it with FORCE_ADMIN_LOCCURPOS_OFF. setChecked fires no click handler, so the GPS
     * preference is left as stored.
     */
    private void setModeModifiedByOthers(LocationAvailability pLocationAvailability) {
        mLocationAvailability = pLocationAvailability;
        mLocationAvailability.setUuid(Constants.UUID);
        mLocationAvailability.setAvailable(true);
        mToggleAvailable.setChecked(true);
        mToggleGps.setChecked(false);
        mTxtAddress.setVisibility(View.GONE);
        mLocationAvailability.reset();
        mLocationAvailability.setEvent(LocationEvent.GpsEventType.FORCE_ADMIN_LOCCURPOS_OFF);
        BusProvider.getBus().post(mLocationAvailability);
    }

    @Subscribe
    public void onLocationAvailabilityEvent(LocationAvailability locationAvailabilityEvent) {
        // Modifica da un'altra component (tipo un'altra premuta su toggle availability)
        if ((mLocationAvailability != null) && mLocationAvailability.getLocationId().equals(locationAvailabilityEvent.getLocationId())) {
            mLocationAvailability.setAvailable(locationAvailabilityEvent.isAvailable());
            updateViews();
        }
    }

    /**
     * GPS shows checked only if tracking is saved as on, the location is available and the saved
     * active admin location equals this location's id. For example, tracking on with the active
     * location saved for another id leaves it unchecked. This is also the point where both
     * switches become usable.
     */
    private void updateViews() {
        if (mLocationAvailability != null) {
            mToggleAvailable.setChecked(mLocationAvailability.isAvailable());
            String lastTrackedAdmin = mPrefs.getString(Constants.PREFS_ADMIN_ACTIVE_LOCATION, null);
            mToggleGps.setChecked(
                    mPrefs.getBoolean(Constants.PREFS_ADMIN_TRACK_USER_GPS, false) && mLocationAvailability.isAvailable() && (lastTrackedAdmin != null)
                            && lastTrackedAdmin.equals(mLocationAvailability.getLocationId()));
            mToggleAvailable.setEnabled(true);
            mToggleGps.setEnabled(true);
            mTxtAddress.setVisibility(mToggleGps.isChecked() ? View.VISIBLE : View.GONE);
        }
    }
}
