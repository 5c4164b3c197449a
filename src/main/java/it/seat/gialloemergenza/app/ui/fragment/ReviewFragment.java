/*
 * Dialog asking the user to review a called contact through two radio groups, contacted and would
 * suggest; Send stays disabled until both groups have a choice. On send it passes the contact's
 * list position to the target fragment, which must be a CallStatisticsFragment. It then posts the
 * review through NetworkService, with each answer true when button1 is checked, shows a toast,
 * records a statistic and closes.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.adapter.viewitems.CallItem;
import it.seat.gialloemergenza.app.network.NetworkService;
import it.seat.gialloemergenza.app.utils.Statistics;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_review)
public class ReviewFragment extends DialogFragment {
	public static final String EXTRA_ARG_CONTACT = "contact";
	public static final String EXTRA_ARG_POSITION = "position";
	private CallContactReview mContactReview;
	private int mContactPosition;
	private RadioGroup mContactedRadioGroup;
	private RadioGroup mSuggestRadioGroup;
	private Button mPositiveButton;

	public static ReviewFragment newInstance(int position, CallContactReview contact) {
		ReviewFragment frag = new ReviewFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_ARG_POSITION, position);
		args.putSerializable(EXTRA_ARG_CONTACT, contact);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);

		mContactReview = (CallContactReview) getArguments().getSerializable(EXTRA_ARG_CONTACT);
		mContactPosition = getArguments().getInt(EXTRA_ARG_POSITION);

		// Same layout as the @EFragment annotation, inflated by hand because its content goes into
		// the AlertDialog built here.
		View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_review, null);
		
		mContactedRadioGroup = (RadioGroup) layout.findViewById(R.id.review_radio_contacted);
		mSuggestRadioGroup = (RadioGroup) layout.findViewById(R.id.review_radio_suggest);
		
		CallItem.itemToView(layout, mContactReview, getActivity());
		// The shared call item view includes a call button, which is hidden in the review.
		layout.findViewById(R.id.callButton).setVisibility(View.GONE);
		

		// make the alert dialog using builder
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.review_dialog_title))
			.setView(layout)
			.setCancelable(true)
			.setPositiveButton(getString(R.string.review_dialog_send), null)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			}).create();

		// The Send listener is set on the button in onShow, after the dialog exists, instead of
		// through setPositiveButton. That way the button can start disabled, and a click runs only
		// this code, closing the dialog explicitly at the end.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mPositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				mPositiveButton.setEnabled(false);
				mPositiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CallStatisticsFragment fragment = (CallStatisticsFragment) getTargetFragment();
						fragment.onReviewSubmitted(mContactPosition);

						NetworkService.sendReview(mContactReview, 
								mContactedRadioGroup.getCheckedRadioButtonId() == android.R.id.button1,
								mSuggestRadioGroup.getCheckedRadioButtonId() == android.R.id.button1);

						Toast.makeText(getActivity(), getString(R.string.review_dialog_sending), Toast.LENGTH_SHORT).show();
						Statistics.getInstance().sendDetailReview(mContactReview);
						
						alertDialog.dismiss();
					}
				});
			}
		});
		
		// Both groups share one listener that enables Send once neither group reports -1, meaning
		// no selection; nothing disables it again.
		mSuggestRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		mContactedRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);


		return alertDialog;
	}



	/**
	 * Created with the fragment, before onCreateDialog attaches it to the two groups.
	 */
	RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(mSuggestRadioGroup.getCheckedRadioButtonId() != -1 && mContactedRadioGroup.getCheckedRadioButtonId() != -1) {
				mPositiveButton.setEnabled(true);
			}
		}
	};
}
