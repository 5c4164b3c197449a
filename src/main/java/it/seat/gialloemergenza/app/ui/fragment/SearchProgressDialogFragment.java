/*
 * Shows a non-cancelable spinner while it resolves where to search for the category named by
 * "what", then opens the contact list there. The dialog is built in onCreateDialog, which also
 * calls loadData. With a non-empty "where", loadData posts USER_LOCCURPOS_OFF, requests an LBS key
 * for that text and waits for a ChangeLocationEvent. Otherwise it posts USER_LOCCURPOS_ON and
 * waits for a ReverseEvent. The first accepted event unregisters the fragment from the bus and
 * goes to onLocation, or is held until onResume when the fragment is not resumed.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.ContactListActivity_;
import it.seat.gialloemergenza.app.ui.MainActivity;

public class SearchProgressDialogFragment extends DialogFragment {


    private String what;
    private String where;
    private boolean isWaiting;
    private Category mCategory;
    private Context mContext;
    private LocationEvent mLocationEvent;
    public static final String
            EXTRA_ARG_WHAT = "what",
            EXTRA_ARG_WHERE = "where";


    /**
     * A null "where" is left out of the arguments, so getString returns null for it and the search
     * is local, as with an empty string.
     */
    public static SearchProgressDialogFragment newInstance(String what, String where) {
        SearchProgressDialogFragment frag = new SearchProgressDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ARG_WHAT, what);

        if (where != null) {
            args.putSerializable(EXTRA_ARG_WHERE, where);
        }

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        mContext = getActivity().getApplicationContext();
        what = getArguments().getString(EXTRA_ARG_WHAT);
        where = getArguments().getString(EXTRA_ARG_WHERE);
        // The host must be MainActivity or this cast throws; a null category sends loadData down
        // its error path.
        mCategory = ((MainActivity) getActivity()).getCategoryModel().findCategoryByName(null, what);

        if (where != null && !where.isEmpty()) {
            dialog.setMessage(Html.fromHtml(getString(R.string.search_by_what_where, what, where)));
        } else {
            dialog.setMessage(Html.fromHtml(getString(R.string.search_by_what_locally, what)));
        }

        dialog.setIndeterminate(true);
        // Not cancelable, so the user cannot leave the fragment registered and waiting with no
        // dialog.
        dialog.setCancelable(false);

        loadData();
        return dialog;
    }

    private void loadData() {

        if (mCategory == null) {
            Toast.makeText(mContext, R.string.sorry_error_search_result, Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            // Registration comes before the posts, so a reply delivered during them still reaches
            // the handlers.
            BusProvider.getBus().register(this);

            if (where != null && !where.isEmpty()) {
                BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_OFF);
                NetworkService.getLBSKey(where);
                isWaiting = true;
            } else {
                isWaiting = true;
                BusProvider.getBus().post(LocationEvent.GpsEventType.USER_LOCCURPOS_ON);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event handlers may already have unregistered, and Otto's unregister throws for an
        // object that is not registered.
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onGpsLocation(LocationEvent.ReverseEvent pGpsEvent) {
        // Accepts reverse-geocoded positions only in local mode, so a position arriving during a
        // typed-address search is ignored.
        if (isWaiting && (where == null || where.isEmpty())) {
            BusProvider.getBus().unregister(this);
            if (isResumed()) {
                onLocation(pGpsEvent);
            } else {
                mLocationEvent = pGpsEvent;
            }
        }
    }

    @Subscribe
    public void onManualLocationEvent(LocationEvent.ChangeLocationEvent pGpsEvent) {
        if (isWaiting && where != null && !where.isEmpty()) {
            BusProvider.getBus().unregister(this);
            // Replaces the event's address with the user's own text, which is what the contact
            // list receives.
            pGpsEvent.setReverse(where);
            if (isResumed()) {
                onLocation(pGpsEvent);
            } else {
                mLocationEvent = pGpsEvent;
            }

        }
    }

    private void onLocation(final LocationEvent locationEvent) {
        // A null location means the address could not be resolved; both closing paths also finish
        // the host activity.
        if (locationEvent.getLocation() == null) {

            new AlertDialog.Builder(getActivity()).setTitle(R.string.invalid_address).setMessage(R.string.invalid_address)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SearchProgressDialogFragment.this.dismiss();
                            getActivity().finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            SearchProgressDialogFragment.this.dismiss();
                            getActivity().finish();
                        }
                    })
                    .create().show();
        } else {
            // The dialog is dismissed before the next activity starts, and the category found
            // earlier goes with the address and location.
            dismiss();
            ContactListActivity_.intent(getActivity()).mAddress(locationEvent.getReverse()).mLocation(locationEvent.getLocation()).mCategory(mCategory).start();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mLocationEvent != null) {
            onLocation(mLocationEvent);
            // Replayed once: a later resume shows nothing again.
            mLocationEvent = null;
        }
    }
}
