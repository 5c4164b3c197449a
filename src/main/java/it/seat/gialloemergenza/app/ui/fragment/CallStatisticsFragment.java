/*
 * Shows the recorded call statistics in a dialog and lets the user review or discard each call.
 * onCreateDialog builds a list over the CallStatistics singleton, or shows a plain message when
 * there is nothing to list. Rows can be swiped away, and tapping a row opens a ReviewFragment
 * dialog with this fragment as its target. Removing rows, by swipe or through onReviewSubmitted,
 * dismisses the dialog once the call list is empty.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.adapter.CallStatisticsAdapter;
import it.seat.gialloemergenza.app.model.adapter.viewitems.CallItem;
import it.seat.gialloemergenza.app.ui.MainActivity;
import it.seat.gialloemergenza.app.utils.CallStatistics;
import it.seat.gialloemergenza.app.widget.listener.SwipeDismissListViewTouchListener;

public class CallStatisticsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key for the optional location id given to newInstance(String).
     */
    private static final String EXTRA_ARG_LOCATIONID = "EXTRA_ARG_LOCATIONID";

    private CallStatistics mCs;
    private String mPreselectedLocationId;
    private ListView mListView;
    private AlertDialog mDialog;
    private CallStatisticsAdapter mCallStatisticsAdapter;

    public CallStatisticsFragment() {}

    public static CallStatisticsFragment newInstance(String locationId) {
        CallStatisticsFragment frag = new CallStatisticsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ARG_LOCATIONID, locationId);
        frag.setArguments(args);

        return frag;
    }

    public static CallStatisticsFragment newInstance() {
        return new CallStatisticsFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCs = CallStatistics.getInstance(getActivity());
        // Arguments are null when the no-argument newInstance was used, and mPreselectedLocationId
        // then stays null.
        if (getArguments() != null) mPreselectedLocationId = getArguments().getString(EXTRA_ARG_LOCATIONID);

        mListView = new ListView(getActivity());

        TextView titleView = new TextView(getActivity().getApplicationContext());
        titleView.setText(R.string.call_statistics_title);
        titleView.setTextColor(getResources().getColor(R.color.epg_default_foreground));
        // One padding value serves all four sides, and the text size is set in pixels because
        // getDimension already returns pixels.
        int padding = getResources().getDimensionPixelSize(R.dimen.epg_padding_all);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(3);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epg_smallFont));

        mDialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(titleView)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CallStatisticsFragment.this.dismiss();
                    }
                }).create();

        mCallStatisticsAdapter = new CallStatisticsAdapter(getActivity(), mCs);

        // Whether the list or the empty message shows is decided once, when the dialog is built;
        // when empty, the list is never attached.
        if (mCallStatisticsAdapter.getCount() == 0) {
            mDialog.setMessage(getString(R.string.call_statistics_empty));
        }
        else {
            //add custom list
            mDialog.setView(mListView);

            //Export the statistics list to the list
            mListView.setAdapter(mCallStatisticsAdapter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setOnItemClickListener(this);

            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
                        @Override
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            // Positions come sorted from high to low, so each removal leaves the
                            // remaining positions unchanged: for [5, 2], removing row 5 leaves row
                            // 2 where it was.
                            for (int position : reverseSortedPositions) {
                                mCallStatisticsAdapter.remove(position);
                            }
                            mCallStatisticsAdapter.notifyDataSetChanged();
                            // Checks the call list of the statistics rather than the adapter, and
                            // closes the dialog when the last call is gone.
                            if (mCs.getCallList().size() == 0) dismiss();
                        }
                    }, getResources().getDimensionPixelSize(R.dimen.dismiss_slop_threshold));
            mListView.setOnTouchListener(touchListener);
            mListView.setOnScrollListener(touchListener.makeScrollListener());
        }

        return mDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startReviewFragment(position);
    }

    private void startReviewFragment(int position) {
        // The original position maps the shown row to its entry in the call list. The row position
        // itself also goes to the review, and onReviewSubmitted takes a row position to remove.
        CallItem ci = (CallItem) mListView.getAdapter().getItem(position);
        // Create the fragment and show it as a dialog.
        ReviewFragment newFragment = ReviewFragment.newInstance(position,
                mCs.getCallList().get(ci.getOriginalPosition()));

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any open review dialog is removed first so only one review shows. The back stack entry
        // lets Back close it.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.DIALOG_REVIEW_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, MainActivity.DIALOG_REVIEW_FRAGMENT);
    }

    /**
     * Removes the row at itemPosition, refreshes the list and closes the dialog when no calls
     * remain; it expects the row position, not the call list index.
     */
    public void onReviewSubmitted(int itemPosition) {
        CallStatistics cs = CallStatistics.getInstance(getActivity());
        // Data Cleanup
        mCallStatisticsAdapter.remove(itemPosition);
        mCallStatisticsAdapter.notifyDataSetChanged();
        if (cs.getCallList().size() == 0) dismiss();
    }
}
