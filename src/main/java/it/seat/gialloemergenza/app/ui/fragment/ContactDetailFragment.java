/*
 * Shows the detail screen for one contact passed in as a fragment argument. The screen has a
 * header row, a phone list, description and review views, optional service, opening-hours and
 * brand panels, and an expandable embedded map. For contacts whose point type is not
 * EMERGENCY_UTILITIES, init asks NetworkService for the full detail and keeps the progress view up
 * until onHTTPResponse delivers a DetailPG, which populateContactDetailViews spreads over the
 * views. Utility contacts are filled at once from their own phones. The route toggle either
 * requests a route or redraws the cached one, and network failures go to the host activity with a
 * request code that onReload later uses to repeat the matching request.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.Cluster;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.DetailPG;
import it.seat.gialloemergenza.app.model.ListingPG;
import it.seat.gialloemergenza.app.model.NumberInfo;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.adapter.CallableBaseAdapter;
import it.seat.gialloemergenza.app.model.adapter.CategoryResultAdapter;
import it.seat.gialloemergenza.app.model.adapter.EmergencyListAdapter;
import it.seat.gialloemergenza.app.model.js.Coord;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;
import it.seat.gialloemergenza.app.widget.ExpandablePanel;
import it.seat.gialloemergenza.app.widget.MapWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

import uk.co.deanwild.flowtextview.FlowTextView;

@EFragment
public class ContactDetailFragment extends AMapFragment implements ExpandablePanel.OnExpandListener,
        NetworkErrorFragment.OnReloadListener {

    /**
     * Request codes handed to the activity's onNetworkError and returned through onReload:
     * REQ_CODE_DATA repeats the detail request, REQ_CODE_ROUTE repeats the route toggle.
     */
    private static final int REQ_CODE_DATA = 0;
    private static final int REQ_CODE_ROUTE = 1;
    /**
     * Shared between downloadLogo, which opens it on a background thread, and showLogo, which
     * disconnects it on the UI thread after the image is set.
     */
    private HttpURLConnection connection;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reports it again.
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.dettaglio);
    }

    @ViewById(R.id.mapWrapper)
    View mMapWrapper;

    @ViewById(R.id.mapToolbarGradient)
    View mMapGradient;

    @ViewById(R.id.mapToolbar)
    View mMapToolbar;

    @ViewById(R.id.contactDetailLL)
    View mContactDetailLL;

    @ViewById(R.id.expandableDescription)
    ExpandablePanel mExpandableDescr;

    @ViewById(R.id.expandableMapPanel)
    ExpandablePanel mExpandableMapPanel;

    @ViewById(R.id.expandablePhones)
    ExpandablePanel mExpandablePhones;

    @ViewById(R.id.imgLogo)
    ImageView mImgLogo;

    @ViewById(R.id.progressBar)
    ProgressBar mLogoPogress;

    @ViewById(R.id.reviewsWrapper)
    View mReviewsWrapper;

    @ViewById(R.id.ratingBar)
    RatingBar mRatingBar;

    @ViewById(R.id.stubBrands)
    ViewStub mStubBrands;

    @ViewById(R.id.stubOuvertures)
    ViewStub mStubOuvertures;

    @ViewById(R.id.stubServices)
    ViewStub mStubServices;

    @ViewById(R.id.firstPhone)
    View mFirstPhone;

    @ViewById(R.id.otherPhones)
    LinearLayout mOtherPhones;

    @ViewById(R.id.textDescr)
    FlowTextView mTextDescr;


    @ViewById(R.id.textReviewLink)
    TextView mTextReviewLink;

    @ViewById(R.id.textReviewCount)
    TextView mTextReviewCount;

    @ViewById(R.id.tooltipframelayout)
    ToolTipRelativeLayout mTooltipframelayout;

    @ViewById(R.id.contactHeaderWrapper)
    FrameLayout mContactWrapper;

    /**
     * Read without null checks from init onward, so the argument must be supplied when the
     * fragment is created.
     */
    @FragmentArg("contact")
    public ContactPG mContact;

    /**
     * Supplies the marker prefix in onMapLoad and is passed to the header view, again without a
     * null check.
     */
    @FragmentArg("category-activity")
    public Category mCategory;

    protected CallableBaseAdapter.CallButtonClickListener mCallButtonClickListener;

    View mProgress;
    View mContactDetailWrapper;

    @ViewById(R.id.btnRouteOnMap)
    ToggleButton mBtnRouteOnMap;

    /**
     * Kept as the inverse of "content shown" by setContentShown, and checked before the review
     * link opens anything.
     */
    boolean mContactIsLoading = true;
    /**
     * Set only by the first DetailPG response. Later DetailPG responses are not applied again, so
     * each stub panel is inflated at most once.
     */
    private DetailPG mContactDetail;
    /**
     * Route JSON from the last successful route response. Null means the next toggle-on fetches a
     * new route, and onLocationChange resets it.
     */
    private String mLastRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_contact_detail, container, false);

        mProgress = mRootView.findViewById(android.R.id.progress);
        mContactDetailWrapper = mRootView.findViewById(R.id.contactDetailWrapper);

        // Starts with the progress view visible and the content hidden, without animation.
        setContentShown(false, false);

        initMap(savedInstanceState);
        return mRootView;
    }

    @AfterViews
    public void init() {
        // Retaining the instance keeps mContactDetail and mLastRoute across configuration changes
        // instead of fetching again.
        setRetainInstance(true);

        final Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        final Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // fillAfter keeps each view at the animation's final alpha, so the toolbar and gradient
        // stay cross-faded after the animation ends.
        animFadeIn.setFillAfter(true);
        animFadeOut.setFillAfter(true);

        mCallButtonClickListener = new CallableBaseAdapter.DefaultCallButtonClickListener((BaseActionActivity)getActivity());
        mCallButtonClickListener.setFromListato(false);


        // Non-utility contacts wait for the detail response, and the description view is styled
        // like the review link and made non-interactive. Utility contacts have no detail to fetch,
        // so their phones are shown, the description and reviews are hidden, and the content
        // appears at once.
        if (mContact.getPointType() != PointType.EMERGENCY_UTILITIES) {
            NetworkService.reqContactDetail(mContact.getId());

            // Copies the size and colour from the review link so the flowing description matches
            // the surrounding text.
            mTextDescr.setTextSize(mTextReviewLink.getTextSize());
            mTextDescr.setColor(mTextReviewLink.getCurrentTextColor());
            mTextDescr.setClickable(false);
            mTextDescr.setFocusable(false);
            mTextDescr.setFocusableInTouchMode(false);
            mTextDescr.setOnTouchListener(null);
        } else {
            populatePhones(mContact.getPhones());
            mExpandableDescr.setVisibility(View.GONE);
            mReviewsWrapper.setVisibility(View.GONE);
            mTextDescr.setVisibility(View.GONE);
            setContentShown(true, true);
        }

        // The header is built for both kinds of contact, since it depends only on mContact.
        populateContactHeaderViews();

        mExpandableMapPanel.setAnchorView(getView(), mContactWrapper);
        // Expanding fades the map toolbar in and the gradient out, and reports the map opening.
        // Collapsing reverses both fades and reports nothing.
        mExpandableMapPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
            @Override
            public void onExpand(View handle, View content) {
                mMapToolbar.startAnimation(animFadeIn);
                mMapGradient.startAnimation(animFadeOut);
                Statistics.getInstance().sendDetail(mContact, Statistics.DetailAction.MAPPA);
            }

            @Override
            public void onCollapse(View handle, View content) {
                mMapToolbar.startAnimation(animFadeOut);
                mMapGradient.startAnimation(animFadeIn);
            }
        });

        Statistics.getInstance().sendDetail(mContact, Statistics.DetailAction.SCHEDA_LISTATO);

    }

    @Override
    public void onReload(int targetRequestCode) {
        // Unknown codes fall through to the empty default and are ignored.
        switch (targetRequestCode) {
            case REQ_CODE_DATA: {
                // Utility contacts never sent a detail request, so a data retry for them does
                // nothing.
                if (mContact.getPointType() != PointType.EMERGENCY_UTILITIES) {
                    NetworkService.reqContactDetail(mContact.getId());
                }
                break;
            }

            case REQ_CODE_ROUTE: {
                // onRouteOnMap reads the toggle state again, so a retry only fetches if the toggle
                // is still checked and no route is cached.
                onRouteOnMap();
                break;
            }

            default: {

            }
        }
    }

    @Override
    protected void restoreWebmapState(Bundle savedInstanceState) {
        super.restoreWebmapState(savedInstanceState);

        // On each resize, the width is converted to density-independent pixels, e.g. 720 px at
        // density 2.0 gives 360. The height always comes from getWebViewHeight.
        webMap.setOnSizeChangeListener(new MapWebView.OnSizeChange() {
            @Override
            public void onSizeChange(int width, int height) {
                // The JavaScript bridge may not exist yet, and resizes that arrive before it does
                // are skipped.
                if (mJavaJS != null) {
                    mJavaJS.setSize((int) (width / Utility.getDisplayMetrics(webMap).density), getWebViewHeight(null));
                }
            }
        });
    }

    @Override
    protected int getWebViewHeight(View view) {
        // Uses the panel's expanded height whatever its current state, and ignores the view
        // argument. For example, 600 px at density 1.5 gives 400.
        return (int) (mExpandableMapPanel.getExpandedHeight() / Utility.getDisplayMetrics(webMap).density);
    }

    /**
     * Keeps the loading flag and the content/progress visibility in step.
     */
    private void setContentShown(boolean isContentShown, boolean anim) {
        mContactIsLoading = !isContentShown;
        Utility.setShown(mContactDetailWrapper, mProgress, isContentShown, anim);
    }

    @Override
    protected void onMapLoad(final View view) {
        super.onMapLoad(view);

        // The map takes a JSON array, so the single contact is wrapped in a one-element list.
        List<ContactPG> pois = new ArrayList<ContactPG>();
        pois.add(mContact);

        GsonBuilder gsonBuilder;
        Gson gson;

        // The type adapter registered depends on the point type: utility contacts use the
        // ListingPG serializer, and every other contact uses the SearchCategory one.
        if(mContact.getPointType() == PointType.EMERGENCY_UTILITIES) {
            gsonBuilder = new GsonBuilder().registerTypeAdapter(ListingPG.Result.class, new ListingPG.ContactSerializer());
            gson = gsonBuilder.create();
        } else {
            gsonBuilder = new GsonBuilder().registerTypeAdapter(SearchCategory.Content.Contact.class, new SearchCategory.ContactSerializer());
            gson = gsonBuilder.create();
        }
        String data = gson.toJson(pois);
        // Passes the current GPS toggle state and the category's marker prefix along with the
        // point JSON.
        mJavaJS.addEmergencyPoints(data, btnToggleGps.isChecked(), mCategory.getMarkerPrefix(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void populateContactHeaderViews() {
        // Utility contacts use the emergency list row. Other contacts map their point type to a
        // row type: DISPONIBILE gives AVAILABLE, STANDBY gives STANDBY, and any other type gives
        // LISTING. The initial value is overwritten by every branch.
        if(mContact.getPointType() == PointType.EMERGENCY_UTILITIES) {
            mContactWrapper.addView(EmergencyListAdapter.contactToView(getActivity(), null, null, mContact));
        } else {
            int viewType = CategoryResultAdapter.VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE;
            switch (mContact.getPointType()) {
                case EMERGENCY_DISPONIBILE:
                    viewType = CategoryResultAdapter.VIEW_TYPE_CONTACT_KEYWORD_AVAILABLE;
                break;
                case EMERGENCY_STANDBY:
                    viewType = CategoryResultAdapter.VIEW_TYPE_CONTACT_KEYWORD_STANDBY;
                break;
                default:
                    viewType = CategoryResultAdapter.VIEW_TYPE_CONTACT_LISTING;
                break;
            }
            mContactWrapper.addView(CategoryResultAdapter.contactTypeToView(getActivity(), viewType, null, null, mContact, mCategory, mTooltipframelayout));
            // The likes view's background is cleared so it blends into the header.
            mContactWrapper.findViewById(R.id.textLikes).setBackgroundResource(android.R.color.transparent);
        }

        // The call button is forced visible and routed to the shared call listener for this
        // contact.
        mContactWrapper.findViewById(R.id.callButton).setVisibility(View.VISIBLE);
        mContactWrapper.findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallButtonClickListener.onCallButtonClick(mContact);
            }
        });
        ((TextView)mContactWrapper.findViewById(R.id.textTitle)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling only runs on a selected or focused TextView, so selecting the title
        // starts it.
        mContactWrapper.findViewById(R.id.textTitle).setSelected(true);

        // Only some header layouts contain a detail button. INVISIBLE hides it while keeping its
        // space.
        if (mContactWrapper.findViewById(R.id.detailButton) != null) {
            mContactWrapper.findViewById(R.id.detailButton).setVisibility(View.INVISIBLE);
        }
    }

    @Click(R.id.textReviewLink)
    public void onTextReviewLinkClick() {

        // Does nothing until the detail has arrived. The reviews path is appended as an extra
        // segment to the detail's mobile URL.
        if (!mContactIsLoading && mContactDetail != null) {
            String url = Uri.parse(mContactDetail.detail.urlDetailMobile).buildUpon().appendPath(Constants.DETAIL_PG_REVIEWS_PATH).toString();
            Utility.startLinkIntent(getActivity(), url);

        }
    }

    @Click(R.id.btnRouteOnMap)
    public void onRouteOnMap() {
        // When checked, either requests a route from the current location to the contact, with the
        // activity's progress indicator on, or redraws the cached route. When unchecked, removes
        // the start, step and end markers and all routes from the map.
        if (mBtnRouteOnMap.isChecked()) {
            if (mLastRoute == null) {
                // Coord takes longitude first. The current location comes from mLocation, so a
                // location must already be known.
                Coord start = new Coord((float) mLocation.getLongitude(), (float) mLocation.getLatitude());
                Coord stop = new Coord(mContact.getLongitude(), mContact.getLatitude());
                ((BaseActionActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                // The map size is sent with the route request, and the answer arrives later in
                // onHTTPResponse as a String.
                NetworkService.getRoute(start, stop, getWebViewWidth(webMap), getWebViewHeight(webMap));
            } else {
                mJavaJS.createRoute(mLastRoute, false);
            }
            Statistics.getInstance().sendDetail(mContact, Statistics.DetailAction.PERCORSO);
        } else {
            mJavaJS.removePoi(PointType.ROUTE_START);
            mJavaJS.removePoi(PointType.ROUTE_STEP);
            mJavaJS.removePoi(PointType.ROUTE_END);
            mJavaJS.removeAllRoutes();
        }
    }

    @Click(R.id.btnCalculateRoute)
    public void onCalculateRoute() {
        // Locale.US makes the coordinates use a dot as the decimal separator, e.g. 45.46 rather
        // than the 45,46 an Italian locale would give.
        final String geoLoc = String.format(Locale.US, Constants.GEO_URI_STRING, mContact.getLatitude(), mContact.getLongitude(), Uri.encode(mContact.getName()));
        Intent viewRoute = new Intent(Intent.ACTION_VIEW, Uri.parse(geoLoc));

        // startActivity is used only if some app can handle the geo intent. Otherwise a dialog
        // offers to open the store page for a navigation app.
        if (viewRoute.resolveActivity(getActivity().getPackageManager()) != null)
            startActivity(viewRoute);
        else {
            //Il dispositivo non ha applicazioni di navigazione disponibili, mostra alert per installare l'app di navigazione di tuttocittà
            new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(getString(R.string.alert_no_nav_title)).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.alert_no_nav_message)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(Constants.MARKET_URI_TUTTOCITTANAV_ANDROID));
                    startActivity(marketIntent);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        }
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseReceivedEvent pResponse) {
        // The event bus delivers every HTTP response, so only detail and route responses are
        // handled, and a null identifier is dropped.
        if (pResponse.identifier == null || (!pResponse.identifier.equals(NetworkService.REQ_CONTACT_DETAIL) && !pResponse.identifier.equals(NetworkService.REQ_ROUTE)))
            return;

        // On success, the first DetailPG fills the views and returns before the activity's
        // progress indicator is turned off, while a String response is cached and drawn as the
        // route. On failure, the activity gets a request code chosen by the identifier, which
        // onReload later receives.
        if (pResponse != null && pResponse.response != null && pResponse.HTTPError == null) {

            // Once mContactDetail is set, further DetailPG responses match no branch and only hide
            // the progress indicator.
            if (mContactDetail == null && pResponse.response instanceof DetailPG) {

                mContactDetail = ((DetailPG) pResponse.response);
                populateContactDetailViews();
                setContentShown(true, true);
                return;

            } else if (pResponse.response instanceof String) {
                mLastRoute = (String) pResponse.response;
                mJavaJS.createRoute(mLastRoute, false);
            }
        } else {
            ((BaseActionActivity) getActivity()).onNetworkError(this, pResponse.HTTPError, pResponse.identifier.equals(NetworkService.REQ_ROUTE) ? REQ_CODE_ROUTE : REQ_CODE_DATA);
        }

        ((BaseActionActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);


    }

    @Override
    public void onLocationChange(Location pLocation) {
        super.onLocationChange(pLocation);
        // A cached route starts from the previous location, so it is dropped and the next
        // toggle-on fetches a fresh one.
        mLastRoute = null;
    }

    private void populateContactDetailViews() {
        // A missing or not-ok detail hides the whole detail layout and logs the contact id.
        if (mContactDetail != null && mContactDetail.isOk) {

            // Without a logo URL, both the image and its progress spinner are hidden and no
            // download starts.
            if (mContactDetail.detail.logo != null && !mContactDetail.detail.logo.isEmpty()) {
                mImgLogo.setVisibility(View.VISIBLE);
                downloadLogo(mContactDetail.detail.logo);
            } else {
                mLogoPogress.setVisibility(View.GONE);
                mImgLogo.setVisibility(View.GONE);
            }

            // Two newlines are appended after the description text.
            mTextDescr.setText(mContactDetail.detail.description+"\n\n");

            // Each string is the cluster key looked up in the detail, and the resource id is the
            // label shown on the panel.
            populateStubExpandablePanel(mStubServices, "Servizi", R.string.contact_detail_services);
            populateStubExpandablePanel(mStubOuvertures, "Apertura", R.string.contact_detail_ouvertures);
            populateStubExpandablePanel(mStubBrands, "Marchi trattati", R.string.contact_detail_brands);
            // The reviews block appears only when the review count is above zero.
            mReviewsWrapper.setVisibility(mContactDetail.detail.getReviewCount() > 0 ? View.VISIBLE : View.GONE);

            mRatingBar.setRating(mContactDetail.detail.getRating());
            mTextReviewCount.setText(getString(R.string.review_count, mContactDetail.detail.getReviewCount()));

            populatePhones(mContactDetail.detail.getPhones());

        } else {
            mContactDetailLL.setVisibility(View.GONE);
            Timber.d("Sono stati richiesti dettagli di un contatto non valido. %s", mContact.getId());
        }
    }

    /**
     * Cerca il cluster indicato nel dettaglio del cliente e popola i dati del panel
     */
    private void populateStubExpandablePanel(ViewStub viewStub, String field, int labelResId) {


        // A missing cluster leaves the stub uninflated, so its panel never appears.
        Cluster servicesCluster = mContactDetail.detail.getClusterByKey(field);

        if (servicesCluster != null) {
            ExpandablePanel panel = (ExpandablePanel) viewStub.inflate();
            TextView valueTextView = (TextView)panel.findViewById(R.id.valueS);

            ((TextView) panel.findViewById(R.id.panelLabel)).setText(labelResId);
            StringBuilder sb = new StringBuilder();
            for (Cluster.Item service : servicesCluster.getItems()) {
                // Each item goes on its own line, e.g. items "A" and "B" give "A\nB\n".
                sb.append(service.getValue() + "\n");
            }

            valueTextView.setText(sb);
            // The fragment's onExpand and onCollapse keep the panel's toggle in step with its
            // state.
            panel.setOnExpandListener(this);
        }
    }

    private void populatePhones(List<NumberInfo> phones) {
        // A null or empty list hides the whole phone panel.
        if (phones == null || phones.size() == 0) {
            mExpandablePhones.setVisibility(View.GONE);
            return;
        }

        int i = 0;
        LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (phones != null && phones.size() == 1) {
            // With exactly one number there is nothing to expand, so the handle is hidden.
            mExpandablePhones.getHandle().setVisibility(View.GONE);
        }

        for (NumberInfo phone : phones) {
            View phoneView;

            // The first number fills the existing mFirstPhone row, and each further number gets a
            // newly inflated row in mOtherPhones. For example, three numbers add two rows.
            if (i == 0) {
                phoneView = mFirstPhone;
            } else {
                phoneView = inflater.inflate(R.layout.list_item_contact_detail_phone, null);
                mOtherPhones.addView(phoneView);
            }

            // The tag carries the NumberInfo, so the click listener reads the number from the
            // clicked view.
            phoneView.setTag(phone);

            int resId;
            // Types without a mapped icon fall back to the mobile icon.
            if (Constants.PHONE_TYPE_TO_RESOURCE.get(phone.getType()) != null) {
                resId = Constants.PHONE_TYPE_TO_RESOURCE.get(phone.getType());
            } else {
                resId = Constants.PHONE_TYPE_TO_RESOURCE.get(NumberInfo.TYPE_MOBILE);
            }

            ((ImageView) phoneView.findViewById(R.id.imageView)).setImageResource(resId);
            ((TextView) phoneView.findViewById(R.id.textInsegna)).setText(phone.getNumber());

            // Fax rows show the number but get no click listener, so they cannot start a call.
            if (!phone.getType().equals(NumberInfo.TYPE_FAX)) {
                phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneSelectionDialogFragment.callContact(getActivity(), mContact, ((NumberInfo) v.getTag()).getNumber());
                    }
                });
            }
            i++;
        }
    }

    private void dismissActivity() {
        this.getActivity().finish();
    }

    public boolean collapseMap() {
        // Collapses by clicking the handle, so the panel's usual collapse path and listeners run.
        // Returns true only when the map was expanded.
        if (mExpandableMapPanel.isExpanded()) {
            mExpandableMapPanel.getHandle().performClick();
            return true;
        }
        return false;
    }

    /**
     * Used by the stub panels, not the map panel: it checks the toggle inside the handle.
     */
    @Override
    public void onExpand(View handle, View content) {
        ((ToggleButton) handle.findViewById(R.id.expandToggler)).setChecked(true);
    }

    @Override
    public void onCollapse(View handle, View content) {
        ((ToggleButton) handle.findViewById(R.id.expandToggler)).setChecked(false);
    }

    // Downloads the logo image and hands it to showLogo
    @Background
    protected void downloadLogo(String aURL) {

        // Any failure leaves bitmap null, but showLogo still runs so the spinner is always
        // replaced.
        Bitmap bitmap = null;
        try {
            URL url = new URL(aURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the data cannot be decoded.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();

        } catch (Exception ex) {
            Timber.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        showLogo(bitmap);
    }

    @UiThread
    protected void showLogo(Bitmap bmImg) {

        // A null bitmap leaves the logo empty. No connection was opened when the url was bad.
        mImgLogo.setImageBitmap(bmImg);
        // Swaps the spinner for the image view even when the bitmap is null.
        Utility.setShown(mImgLogo, mLogoPogress, true, true);

        if (connection != null) connection.disconnect();
    }


}
