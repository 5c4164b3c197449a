/*
 * Shows one emergency branch passed in as a fragment argument. A header holds its logo, first
 * phone number and call button, and below it is a list of nearby listings for a chosen location.
 * That location comes either from the device position or from text the user types or picks in the
 * autocomplete field. Both routes reach the list as bus events that call requestUpdateResults,
 * which asks NetworkService for a listing. The answer comes back as an HTTPResponseReceivedEvent
 * and becomes the list adapter. A footer shows a spinner or an empty message until results arrive,
 * and the fragment hears bus events only between onResume and onPause.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.EmergencyCategory;
import it.seat.gialloemergenza.app.model.ListingPG;
import it.seat.gialloemergenza.app.model.adapter.AutoCompleteAdapter;
import it.seat.gialloemergenza.app.model.adapter.EmergencyListAdapter;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.ui.ContactDetailActivity_;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.LocationAutoComplete;
import it.seat.gialloemergenza.app.widget.OverlapLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_emergency_listview)
public class EmergencyListFragment extends Fragment implements AdapterView.OnItemClickListener,
        OverlapLayout.ExpandListener {
    /**
     * The emergency branch whose name, logo, phones and listings this screen shows. It must be
     * supplied before init runs, because init reads it directly.
     */
    @FragmentArg("emergency-item")
    public EmergencyCategory.EmergencyResult.EmergencyBranch mEmergency;
    /**
     * Parent category shared by every instance; only the marker prefix is set here, and init
     * overwrites its name each time it runs.
     */
    private static final Category EMERGENCY_UTILS = new Category() {
        {
            setMarkerPrefix(Constants.MARKER_PREFIX_UTILITIES);
        }
    };

    /**
     * Category passed to the contact detail screen: named after the emergency, with
     * EMERGENCY_UTILS as its main category.
     */
    private Category mCategory = new Category();
    /**
     * True until the first ListingPG response is handled, and set back to true when the GPS toggle
     * is clicked; onGpsLocation searches only while it is true, so later position updates do not
     * reload the list.
     */
    private boolean mIsFirstSearch = true;

    private EmergencyListAdapter mListAdapter;

    @ViewById(android.R.id.list)
    public ListView mListView;

    /**
     * Loading/empty footer; its progress, message and label views are cached in the three fields
     * below.
     */
    private View mFooterView;

    private SharedPreferences mPrefs;

    @ViewById(R.id.editLocation)
    public LocationAutoComplete mEditLocation;

    @ViewById(R.id.utils_header)
    public View mMainLabelWrapper;

    @ViewById(R.id.mainLabelBack)
    public View mMainLabelBack;

    @ViewById(R.id.toggleUpdown)
    public ToggleButton mToggleUpdown;

    @ViewById(R.id.toggleGps)
    public ToggleButton mToggleGps;

    public View mLoadingProgress;
    public TextView mEmptyList;
    public TextView mLoadingLabel;

    @AfterViews
    public void init() {
        // Keeps this instance, with its adapter and fields, across configuration changes.
        setRetainInstance(true);

        mMainLabelBack.setVisibility(View.VISIBLE);
        // Tapping the header strip behaves like the back key.
        mMainLabelWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mToggleUpdown.setVisibility(View.GONE);
        // Same preferences file that onResume reads the current-position setting from.
        mPrefs = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        EMERGENCY_UTILS.setName(getString(R.string.numeri_utili));
        mCategory.setName(mEmergency.getName());
        mCategory.setMainCategory(EMERGENCY_UTILS);

        // HEADER
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_emergency, null, false);

        TextView tNumber = (TextView) header.findViewById(R.id.textNumber);

        ImageView numLogo = (ImageView) header.findViewById(R.id.numberLogo);
        // The logo is looked up by name among the app's drawable resources; getIdentifier gives 0
        // when no drawable has that name.
        numLogo.setImageResource(getResources().getIdentifier(mEmergency.getResourceName(), "drawable",
                getActivity().getPackageName()));

        // With no phones the number, call button and title are hidden; otherwise only the first
        // phone is shown and dialed.
        if (mEmergency.getPhones() == null || mEmergency.getPhones().size() == 0) {
            tNumber.setVisibility(View.GONE);
            header.findViewById(R.id.callButton).setVisibility(View.GONE);
            header.findViewById(R.id.textTitle).setVisibility(View.GONE);
        } else {
            tNumber.setText(mEmergency.getPhones().get(0).getNumber());
            header.findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.startCallIntent(getActivity(), mEmergency.getPhones().get(0).getNumber());
                }
            });
        }

        ((TextView) header.findViewById(R.id.numberDescr)).setText(mEmergency.getUrlDetailMobile());
        // The header takes list position 0, which onItemClick relies on when mapping taps to
        // adapter items.
        mListView.addHeaderView(header);

        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loading, null, false);

        mEmptyList = (TextView) mFooterView.findViewById(android.R.id.message);
        mLoadingProgress = mFooterView.findViewById(android.R.id.progress);
        mLoadingLabel = (TextView) mFooterView.findViewById(R.id.progressLabel);

        // Hide Next button
        mFooterView.findViewById(R.id.btnNext).setVisibility(View.GONE);

        mListView.setOnItemClickListener(this);
        // Passing null shows the spinner and sets the still-null adapter, so only header and
        // footer are visible until a response arrives.
        addResultsToListView(null);

        mEditLocation.setAdapter(new AutoCompleteAdapter(getActivity()));
        mEditLocation.setToggleButton(mToggleGps);
        mEditLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationsReader.LocationStruct loc = ((AutoCompleteAdapter) mEditLocation.getAdapter()).getResult(position);
                // Entries with weight -1 are ignored; any other picked entry starts a search with
                // its formatted text.
                if (loc.weight != -1) {
                    getLBSKey(loc.format);
                }

            }
        });

        mEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While current position is on, tapping the field posts USER_LOCCURPOS_OFF, which
                // this fragment also receives in onGpsStatusEvent and uses to switch the field out
                // of current-position mode.
                if (mEditLocation.isCurrPositionEnabled()) {
                    BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
                }
            }
        });

        mEditLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search; blank text returns false so the editor
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = v.getText().toString().trim();
                    if (text == null || text.equals("")) {
                        return false;
                    } else {
                        getLBSKey(text);
                        return true;
                    }
                }
                return false;
            }
        });

        mToggleGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset so the next reverse-geocoded position triggers a search again.
                mIsFirstSearch = true;
                BusProvider.getBus()
                        .post(mToggleGps.isChecked() ? LocationEvent.GpsEventType.USER_LOCCURPOS_ON
                                : LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
            }
        });

        // Current-position mode defaults to on when the preference was never written.
        mEditLocation.setCurrPosEnabled(mPrefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true));

        // With the GPS provider off, the hint is appended to the label under the spinner in
        // current-position mode, where the spinner is visible, and otherwise replaces the
        // empty-list message.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (mEditLocation.isCurrPositionEnabled()) {
                mLoadingLabel.setText(mLoadingLabel.getText() + "\n"
                        + getString(R.string.common_location_message_enablegps));
            } else {
                mEmptyList.setText(R.string.common_location_message_enablegps);
            }
        }

        // Current-position mode starts with the spinner while it waits for a position; otherwise
        // the empty message shows until the user enters a place.
        if (mEditLocation.isCurrPositionEnabled()) {
            mLoadingProgress.setVisibility(View.VISIBLE);
            mEmptyList.setVisibility(View.GONE);
        } else {
            mLoadingProgress.setVisibility(View.GONE);
            mEmptyList.setVisibility(View.VISIBLE);
        }

        // Added as not selectable, so taps on the footer are not reported as item clicks.
        mListView.addFooterView(mFooterView, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume so bus events do not reach the views while paused.
        BusProvider.getBus().unregister(this);
        Utility.hideKeyboard(mEditLocation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so that a value saved while paused takes effect.
        mEditLocation.setCurrPosEnabled(mPrefs.getBoolean(Constants.PREFS_LOCCURPOS_ENABLED, true));
        BusProvider.getBus().register(this);
    }

    /**
     * Null text is ignored; otherwise the keyboard is hidden and the text is handed to
     * NetworkService.getLBSKey.
     */
    private void getLBSKey(String searchedText) {
        if (searchedText != null) {
            Utility.hideKeyboard(mEditLocation);
            NetworkService.getLBSKey(searchedText);
        }
    }

    @Override
    public void onExpand(int position) {
        // NULLA DA FARE

    }

    /**
     * Collapsing the overlap layout takes focus away from the location field.
     */
    @Override
    public void onCollapse(int position) {
        mEditLocation.clearFocus();
    }

    @Subscribe
    public void onHTTPRequestReceived(HTTPResponseReceivedEvent pResponse) {
        // Only responses with no identifier or the listing identifier are handled. A ListingPG
        // with results fills the list, and one with null results shows the empty-search message
        // instead.
        if (pResponse.identifier == null || pResponse.identifier.equals(NetworkService.REQ_LISTINGPG)) {
            if (pResponse != null && pResponse.response != null && pResponse.HTTPError == null) {
                Class<?> responseClass = pResponse.response.getClass();

                if (responseClass.isAssignableFrom(ListingPG.class)) {
                    ListingPG response = (ListingPG) pResponse.response;

                    if (response.results != null) {
                        addResultsToListView(response);
                        Statistics.getInstance().sendStatUsefulNumberListing(mEmergency, response);
                    } else {
                        // notify of error
                        mEmptyList.setText(R.string.sorry_empty_search_result);
                        mEmptyList.setVisibility(View.VISIBLE);
                        mLoadingProgress.setVisibility(View.GONE);
                    }
                    // Set after any ListingPG response, with or without results, so further device
                    // positions stop refreshing the list.
                    mIsFirstSearch = false;
                }
            } else {
                Timber.d("HTTPERROR = %d, %s", pResponse.HTTPError.responseCode, pResponse.HTTPError.description);
                mLoadingProgress.setVisibility(View.GONE);
                mEmptyList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null means loading: the spinner shows and the current adapter is kept. A response builds a
     * new adapter and removes the footer; removing it again on later responses does nothing, since
     * ListView only removes views it holds.
     */
    private void addResultsToListView(ListingPG response) {
        if (response == null) {
            mLoadingProgress.setVisibility(View.VISIBLE);
            mEmptyList.setVisibility(View.GONE);
        } else {
            mLoadingProgress.setVisibility(View.GONE);
            mEmptyList.setVisibility(View.GONE);
            mListAdapter = new EmergencyListAdapter((BaseActionActivity) getActivity(), response);
            mListView.removeFooterView(mFooterView);
        }

        // For a null response this re-sets the previous adapter, which is the earlier results or
        // null before the first response.
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Shows the spinner and writes the reverse-geocoded address into the field. A listing is
     * requested only when the event has a location and the fragment is attached to an activity.
     */
    private void requestUpdateResults(LocationEvent pLocationEvent, boolean currPos) {
        mLoadingProgress.setVisibility(View.VISIBLE);
        mEmptyList.setVisibility(View.GONE);

        // change the Auto Complete Text location
        mEditLocation.setText(pLocationEvent.getReverse(), !currPos, true, pLocationEvent.getLocation());

        // After the text is replaced, the cursor moves to its end, but only while the user is in
        // the field.
        if (mEditLocation.hasFocus()) {
            mEditLocation.setSelection(mEditLocation.getText().length());
        }

        if (pLocationEvent.getLocation() != null && getActivity() != null) {
            addResultsToListView(null);
            NetworkService.reqListing(mEmergency, pLocationEvent.getLocation(), Constants.EMERGENZE_RESULTS_PER_PAGE, Constants.EMERGENZE_DEFAULT_PAGE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header, so adapter item n sits at list position n+1; for example,
        // tapping position 3 opens the contact at adapter index 2.
        if (position != 0) {
            ContactDetailActivity_.intent(getActivity()).mCategory(mCategory).mIsUtils(true)
                    .mLocation(((AutoCompleteAdapter) mEditLocation.getAdapter()).getLastLocation())
                    .mContact(mListAdapter.getItem(position - 1)).start();
        }
    }

    @Subscribe
    public void onManualLocationEvent(LocationEvent.ChangeLocationEvent pGpsEvent) {
        Timber.d("onManualLocationEvent " + pGpsEvent.getType());
        if (pGpsEvent == null) {
            Timber.e("Evento Gps nullo!");
        } else {
            // Manual location changes apply only when current-position mode is off; in that mode
            // only ReverseEvent, through onGpsLocation, drives the list.
            if (!mEditLocation.isCurrPositionEnabled()) {
                requestUpdateResults(pGpsEvent, false);
            }
        }
    }

    @Subscribe
    public void onGpsLocation(LocationEvent.ReverseEvent pGpsEvent) {
        if (pGpsEvent == null) {
            Timber.e("Evento Gps nullo!");
        } else {
            // Device positions reload the list only in current-position mode, and only for the
            // first search after start or after a GPS toggle click.
            if (mIsFirstSearch && mEditLocation.isCurrPositionEnabled()) {
                requestUpdateResults(pGpsEvent, true);
            }
        }
    }

    @Subscribe
    public void onGpsStatusEvent(LocationEvent.GpsEventType gpsEvent) {
        // All three types update the field: ON enables current position and both OFF types disable
        // it. The toggle and field clicks post these and, while registered, receive them back
        // here.
        switch (gpsEvent) {
        case USER_LOCCURPOS_ON:
        case USER_LOCCURPOS_OFF:
        case USER_LOCCURPOS_OFF_NO_PROVIDER:
            // aggiorno lo stato dell'interfaccia
            mEditLocation.setCurrPosEnabled(gpsEvent == LocationEvent.GpsEventType.USER_LOCCURPOS_ON);

            break;
        default:
            break;
        }
    }
}
