package it.seat.gialloemergenza.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.NumberInfo;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.utils.CallStatistics;
import it.seat.gialloemergenza.app.utils.Statistics;
import it.seat.gialloemergenza.app.utils.Utility;

/**
 * Lists a contact's phone numbers and calls the one picked.
 */
public class PhoneSelectionDialogFragment extends DialogFragment {
	public static final String EXTRA_ARG_CONTACT = "contact";
	public static final String EXTRA_ARG_LIST = "is-listato";
	private ContactPG mContact;
	private boolean mIsFromListato;

	/**
	 * Creates a dialog listing the phones of a contact.
	 * @param contact
	 * 			The contact to show the list of phones to call.
	 * @param isListato
	 * 			Tells us if we call from a listing.
	 * @return
	 * 			PhoneSelectionDialogFragment instance
	 */
	public static PhoneSelectionDialogFragment newInstance(ContactPG contact, boolean isListato) {
		PhoneSelectionDialogFragment frag = new PhoneSelectionDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_ARG_CONTACT, contact);
		args.putBoolean(EXTRA_ARG_LIST, isListato);

		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read from the arguments, which survive recreation, rather than from fields.
		mContact = (ContactPG) getArguments().getSerializable(EXTRA_ARG_CONTACT);
		mIsFromListato = getArguments().getBoolean(EXTRA_ARG_LIST);
		setRetainInstance(true);
	
		// One entry per phone in list order, so the clicked index maps straight to its number.
		final CharSequence[] choiceList = new String[mContact.getPhones().size()];
		
		int index=0;
		for (NumberInfo phone : mContact.getPhones()) {
			choiceList[index] = phone.number;
			index++;
		}

		return new AlertDialog.Builder(getActivity()).setTitle(mContact.getName())
				.setItems(choiceList, new DialogInterface.OnClickListener() {
					// it will be called when one alert dialog item from list is clicked
					// the itemPostion has the position of the clicked item
					public void onClick(DialogInterface dialog, int itemPostion) {
                        callContact(getActivity(), mContact, choiceList[itemPostion].toString(), mIsFromListato);
					}
				}).setCancelable(true).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				}).create();
	}

    /**
     * Same as the four-argument form, with the call treated as not coming from a listing.
     */
    public static void callContact(FragmentActivity context, ContactPG calledContact, String calledNum) {
        callContact(context, calledContact, calledNum, false);
    }

    /**
     * The call intent starts first, then statistics are recorded. Every call is sent to
     * Statistics, but only pronto-intervento contacts outside EMERGENCY_UTILITIES are stored as
     * called contacts. Any contact outside EMERGENCY_UTILITIES must be a
     * SearchCategory.Content.Contact for the cast to succeed.
     */
    public static void callContact(FragmentActivity context, ContactPG calledContact, String calledNum, boolean callFromListato) {
        Utility.startCallIntent(context, calledNum);

        // Do NOT add UTILS to calledContacts
        if (!calledContact.getPointType().equals(PointType.EMERGENCY_UTILITIES)) {
            // Info card for statistics
            if (((SearchCategory.Content.Contact) calledContact).isProntoIntervento())
                CallStatistics.getInstance(context.getApplicationContext()).addCalledContact(calledContact, calledNum);
        }

        Statistics.getInstance().sendDetail(calledContact, Statistics.DetailAction.CHIAMATA, callFromListato);
    }
}
