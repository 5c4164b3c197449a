/*
 * Serves as the base for list adapters whose rows have a call button. A click goes to a
 * replaceable CallButtonClickListener, and by default it opens a phone selection dialog for the
 * contact. The default listener removes any fragment already shown under the "dialog" tag in the
 * same transaction and adds that transaction to the back stack, so Back reverses it.
 * setFromListato changes the flag passed to each new dialog; the flag starts true.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.BaseAdapter;

import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.ui.BaseActionActivity;
import it.seat.gialloemergenza.app.ui.fragment.PhoneSelectionDialogFragment;

public abstract class CallableBaseAdapter  extends BaseAdapter {

    protected CallButtonClickListener 	mCallButtonClickListener;

    protected CallableBaseAdapter(BaseActionActivity mContext) {
        this.mCallButtonClickListener = new DefaultCallButtonClickListener(mContext);
    }

    public void setCallButtonClickListener(
            CallButtonClickListener callButtonClickListener) {
        // Replaces the default listener; the adapter holds no other reference to it.
        this.mCallButtonClickListener = callButtonClickListener;
    }

    public interface CallButtonClickListener {
        public void onCallButtonClick(ContactPG contact);
        public void setFromListato(boolean value);
    }

    public static class DefaultCallButtonClickListener implements  CallButtonClickListener{

        protected BaseActionActivity mContext;
        private boolean isFromListato = true;

        public DefaultCallButtonClickListener(BaseActionActivity mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onCallButtonClick(ContactPG contact) {

            PhoneSelectionDialogFragment newFragment = PhoneSelectionDialogFragment.newInstance(contact, isFromListato);
            FragmentTransaction fragmentTransaction  = mContext.getSupportFragmentManager().beginTransaction();
            Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("dialog");

            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);
            // Create and show the dialog.
            newFragment.show(fragmentTransaction , "dialog");
        }

        @Override
        public void setFromListato(boolean value) {
            isFromListato = value;
        }
    }

}
