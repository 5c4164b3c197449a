/*
 * Lists the admin locations of the user passed as a fragment argument and opens a location detail
 * fragment for the one chosen. onReload runs from init and again when the network error fragment
 * asks for a retry; it registers on the shared bus, hides the list and requests the locations.
 * onHTTPResponse takes the matching reply, fills the list or shows the error fragment, and then
 * unregisters. When the reply has no locations but does have a home location, the detail for home
 * opens at once, or at the next onResume if the fragment is not resumed at that moment.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.SSO.UserResponse;
import it.seat.gialloemergenza.app.model.adapter.UserLocationsAdapter;
import it.seat.gialloemergenza.app.model.adapter.viewitems.UserLocationItem;
import it.seat.gialloemergenza.app.model.admin.UserLocationsResponse;
import it.seat.gialloemergenza.app.network.HTTPError;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.ui.MainActivity;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import timber.log.Timber;

@EFragment
public class AdminLocationListFragment extends ADrawerListFragment implements AdapterView.OnItemClickListener,
        NetworkErrorFragment.OnReloadListener {

    /**
     * Supplies the location id for the request; when it is null no request is sent and the list
     * stays hidden.
     */
    @FragmentArg("model-user-detail")
    public UserResponse mUser;

    /**
     * Home location kept when the reply arrives while the fragment is not resumed; onResume opens
     * it and then clears it.
     */
    private UserLocationsResponse.UserLocation mHomeLocation;

    public AdminLocationListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_admin_detail, inflater, container, savedInstanceState);
    }

    @AfterViews
    public void init() {
        onReload(0);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Passes true so the list is hidden and the detail goes on the back stack, which lets Back
        // return to the list.
        onUserLocationClick(
                ((UserLocationItem) getListView().getAdapter().getItem(position)).getData(), true);
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseReceivedEvent pResponse) {
        // Only replies to the admin locations request count, and only while this fragment is
        // visible; replies that arrive while a detail hides it are ignored.
        if (isVisible() && (pResponse.identifier != null)
            && pResponse.identifier.equals(NetworkService.REQ_ADMIN_LOCATIONS)) {
            if ((pResponse.response != null) && (pResponse.HTTPError == null)) {
                // A successful reply of another type is ignored, and the fragment stays
                // registered.
                if (pResponse.response instanceof UserLocationsResponse) {
                    onUserLocations((UserLocationsResponse) pResponse.response);
                    setListShown(true);
                    // Unregistering stops a later reply from rebuilding the list; onReload
                    // registers again.
                    BusProvider.getBus().unregister(this);
                }
            }
            else {
                Timber.d("HTTPERROR = %d, %s", pResponse.HTTPError.responseCode, pResponse.HTTPError.description);
                BusProvider.getBus().unregister(this);
                ((BaseActionActivity) getActivity()).onNetworkError(getId(), this, new HTTPError(HTTPError.STATUS_CODE_UNKOWN), 0, true,
                                                                    BaseActionActivity.DRAWER_NETWORK_ERROR_FRAGMENT);
            }
        }
    }

    private void onUserLocations(UserLocationsResponse response) {
        // A null list and an empty list are handled alike; the home location alone then decides
        // between the error screen and the detail.
        if ((null == response.getLocations()) || (0 == response.getLocations().size())) {
            // illegal state: no locations and no home
            if (null == response.getHome()) {
                Timber.e("Nessuna location");
                ((BaseActionActivity) getActivity()).onNetworkError(getId(), this, new HTTPError(HTTPError.STATUS_CODE_UNKOWN), 0, true,
                                                                    BaseActionActivity.DRAWER_NETWORK_ERROR_FRAGMENT);
            }
            // is it time for auto switch to home location detail?
            else {
                // auto switch
                if (isResumed()) onUserLocationClick(response.getHome(), false);
                else mHomeLocation = response.getHome();
            }
        }
        else {
            // The adapter is built from the whole response, and onItemClick reads each row back as
            // a UserLocationItem.
            getListView().setAdapter(new UserLocationsAdapter(getActivity(), response));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHomeLocation != null) {
            UserLocationsResponse.UserLocation home = mHomeLocation;
            // consume the pending home location so it is opened only once
            mHomeLocation = null;
            onUserLocationClick(home, false);
        }
        // The screen is reported to statistics on every resume.
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.locations);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otto throws when asked to unregister an object that is not registered, which is the case
        // once a reply has already unregistered this fragment, so the exception is swallowed.
        try {
            BusProvider.getBus().unregister(this);
        }
        catch (Exception ignored) {}
    }

    private void onUserLocationClick(UserLocationsResponse.UserLocation item, boolean replace) {
        Timber.d("**onUserLocationClick");
        AdminLocationFragment fragment =  AdminLocationFragment_.builder().mUserLocation(item).build();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // With replace, the list is hidden and the detail is added to the same container under the
        // drawer list back stack tag. Without it, as in the automatic home switch, the detail is
        // only added on top and gets no back stack entry.
        if (replace) ft.hide(this).add(getId(), fragment).addToBackStack(MainActivity.TAG_DRAWER_FRAGMENT_LIST);
        else ft.add(getId(), fragment);

        ft.commit();
        Timber.d("&&onUserLocationClick");
    }

    @Override
    public void onReload(int targetRequestCode) {
        // Registering before sending the request ensures this fragment is already listening when
        // the reply is posted.
        BusProvider.getBus().register(this);
        setListShown(false);
        if (mUser != null) {
            NetworkService.reqAdminLocations(mUser.getLocationId());
        }
        getListView().setOnItemClickListener(this);
    }
}
