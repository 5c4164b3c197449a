/*
 * Lists the search results for a category around a chosen location. After the views are bound,
 * init adds a loading footer and calls onReload, which registers on the Otto bus and sends one
 * search request; onHTTPResponse picks out the search-result reply, unregisters, and either hands
 * the error to the activity, which can call onReload again, or installs a CategoryResultAdapter.
 * Tapping a result opens the contact detail with the same category and location.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.adapter.CallableBaseAdapter;
import it.seat.gialloemergenza.app.model.adapter.CategoryResultAdapter;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.ui.ContactDetailActivity_;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * Risultati della ricerca per categoria intorno alla posizione scelta. Il tap su una riga apre il
 * dettaglio; la voce di menu della mappa è gestita dall'activity.
 */
@EFragment(R.layout.fragment_contact_list)
@OptionsMenu(R.menu.contact_list)
public class ContactListFragment extends Fragment implements NetworkErrorFragment.OnReloadListener {

    /**
     * Passed as the result count of the single request made in onReload.
     */
    private static final int RESULTS_PER_PAGE = 50;

    /**
     * Its children codes drive the search; the same category is passed to the detail screen and to
     * the listing statistics.
     */
    @FragmentArg("category-activity")
    public Category mCategory;

    @FragmentArg("address")
    public String mAddress;

    /**
     * Centre of the search, also handed to the detail screen.
     */
    @FragmentArg("location")
    public Location mLocation;

    @ViewById(android.R.id.list)
    ListView mListView;

    @ViewById(R.id.tooltipframelayout)
    ToolTipRelativeLayout mTooltipframelayout;

    private CategoryResultAdapter mContactAdapter;

    /**
     * One footer row serves both states: the spinner while loading and the message when nothing
     * was found.
     */
    private View mFooterView;
    private View mLoadingProgress;
    private TextView mEmptyList;

    @AfterViews
    public void init() {
        // Footer in loading state until the results arrive
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loading, mListView, false);
        mEmptyList = (TextView) mFooterView.findViewById(android.R.id.message);
        mLoadingProgress = mFooterView.findViewById(android.R.id.progress);
        mFooterView.findViewById(R.id.btnNext).setVisibility(View.GONE);
        // Not selectable, so taps on the footer never reach onContactClick.
        mListView.addFooterView(mFooterView, null, false);
        // The adapter is still null here, so the list shows just the footer; the footer is added
        // before setAdapter, as older Android versions require.
        mListView.setAdapter(mContactAdapter);

        onReload(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().sendGaScreen(Statistics.GaScreenName.listato);
    }

    @Override
    public void onReload(int targetRequestCode) {
        // Registered before the request so its response cannot be missed
        BusProvider.getBus().register(this);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mEmptyList.setVisibility(View.GONE);
        NetworkService.reqSearchResult(mCategory.getChildrenCodes(), mLocation, RESULTS_PER_PAGE, 0, 0);
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseReceivedEvent pResponse) {
        // The bus delivers every HTTP response to every subscriber; replies to other requests are
        // ignored and the fragment stays registered.
        if (!NetworkService.REQ_SEARCHRESULT.equals(pResponse.identifier)) {
            return;
        }
        BusProvider.getBus().unregister(this);
        mLoadingProgress.setVisibility(View.GONE);

        // A reply with no error but with an unexpected type is treated as an error too, in which
        // case HTTPError may be null.
        if (pResponse.HTTPError != null || !(pResponse.response instanceof SearchCategory)) {
            ((BaseActionActivity) getActivity()).onNetworkError(this, pResponse.HTTPError);
            return;
        }

        mContactAdapter = new CategoryResultAdapter((BaseActionActivity) getActivity(), mCategory,
                (SearchCategory) pResponse.response, mTooltipframelayout);
        mContactAdapter.setCallButtonClickListener(
                new CallableBaseAdapter.DefaultCallButtonClickListener((BaseActionActivity) getActivity()));

        // No results: the footer stays, now showing the message in place of the spinner.
        if (mContactAdapter.getCount() == 0) {
            mEmptyList.setText(R.string.sorry_empty_search_result);
            mEmptyList.setVisibility(View.VISIBLE);
            mListView.setAdapter(mContactAdapter);
        } else {
            // With results the footer is removed, so positions match adapter items one to one;
            // statistics are sent only for listings that are not empty.
            mListView.removeFooterView(mFooterView);
            mListView.setAdapter(mContactAdapter);
            Statistics.getInstance().sendStatListing(null, mCategory, mAddress, mContactAdapter);
        }
    }

    @ItemClick(android.R.id.list)
    public void onContactClick(int position) {
        // The position maps straight to the adapter because the only extra row, the footer, is
        // unselectable.
        ContactDetailActivity_.intent(getActivity()).mCategory(mCategory).mLocation(mLocation)
                .mContact(mContactAdapter.getItem(position)).start();
    }

    /**
     * The adapter of the loaded results, null until they arrive.
     */
    public CategoryResultAdapter getContactAdapter() {
        return mContactAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Otto throws when unregistering an object that is not registered
            BusProvider.getBus().unregister(this);
        } catch (Exception ignored) {
        }
    }
}
