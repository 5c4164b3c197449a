package it.seat.gialloemergenza.app.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.EmergencyCategory;
import it.seat.gialloemergenza.app.model.adapter.EmergencyCategoryAdapter;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.widget.OverlapLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * Pannello dei numeri utili (ultimo figlio dell'overlap layout): chiede al server le categorie di
 * emergenza ed elenca i rami del primo risultato. Il tap su un ramo lo passa al listener, il tap
 * sull'etichetta del pannello passa null.
 */
@EFragment(R.layout.fragment_emergency_category)
public class EmergencyCategoryFragment extends Fragment implements OverlapLayout.ExpandListener,
        NetworkErrorFragment.OnReloadListener {

    public interface EmergencyClickListener {
        void onEmergencyCategoryClick(EmergencyCategory.EmergencyResult.EmergencyBranch item);
    }

    @ViewById(android.R.id.list)
    ListView mListView;

    @ViewById(android.R.id.progress)
    View mProgress;

    private EmergencyClickListener mListener;

    public void setOnEmergencyCategoryClick(EmergencyClickListener listener) {
        mListener = listener;
    }

    @AfterViews
    public void init() {
        // The first load takes the same path as a retry from the error screen
        onReload(0);
    }

    @Override
    public void onReload(int targetRequestCode) {
        // Registered until the response arrives; the retry registers again
        BusProvider.getBus().register(this);
        mProgress.setVisibility(View.VISIBLE);
        NetworkService.reqEmergencyCategories();
    }

    @Subscribe
    public void onHTTPResponse(HTTPResponseReceivedEvent pResponse) {
        if (!NetworkService.REQ_USEFULNUMBERS.equals(pResponse.identifier)) {
            return;
        }
        BusProvider.getBus().unregister(this);
        mProgress.setVisibility(View.GONE);

        if (pResponse.HTTPError == null && pResponse.response instanceof EmergencyCategory
                && ((EmergencyCategory) pResponse.response).getFirstResult() != null) {
            mListView.setAdapter(new EmergencyCategoryAdapter(getActivity(),
                    ((EmergencyCategory) pResponse.response).getFirstResult()));
        } else {
            ((BaseActionActivity) getActivity()).onNetworkError(this, pResponse.HTTPError);
        }
    }

    @ItemClick(android.R.id.list)
    public void onBranchClick(EmergencyCategory.EmergencyResult.EmergencyBranch item) {
        if (mListener != null) {
            mListener.onEmergencyCategoryClick(item);
        }
    }

    @Click(R.id.emergencyLabel)
    public void onLabelClick() {
        // null: the activity only toggles the panel
        if (mListener != null) {
            mListener.onEmergencyCategoryClick(null);
        }
    }

    @Override
    public void onExpand(int position) {
        // NULLA DA FARE
    }

    @Override
    public void onCollapse(int position) {
        mListView.setSelection(0);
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
