/*
 * Dialog that reports a network error, with its response code when an HTTPError argument is given,
 * and lets a target fragment retry. The target is cast to OnReloadListener in onCreate and gets
 * the target request code when the reload button is clicked, after which the dialog closes.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.network.HTTPError;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_network_error)
public class NetworkErrorFragment extends DialogFragment {

	@ViewById(R.id.textView) TextView mTextError;

	@FragmentArg
	protected HTTPError error;

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A target that is no longer added is cleared before state is saved, so the saved state
        // holds no reference to it.
        if (getTargetFragment() != null && !getTargetFragment().isAdded()) setTargetFragment(null, -1);
    }
	
    // Target fragment must implement this interface
    public interface OnReloadListener {
        public void onReload(int requestCode);
    }
    
	private OnReloadListener mListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
            // A null target leaves mListener null; a target of another type fails here with a
            // message naming it.
            mListener = (OnReloadListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + " must implement OnReloadListener");
        }

	}

	@AfterViews
	protected void init() {
		if(error != null) {
			// The response code is formatted into the status string; without an error the layout's
			// own text stays.
			mTextError.setText(getString(R.string.common_network_error_with_status, error.responseCode));
		}
	}
	
	@Click(R.id.button1)
	public void onReloadClick() {
		// Returns the target request code so the caller knows which request to repeat. Without a
		// target there is no one to reload, and the dialog only closes.
		if (mListener != null) mListener.onReload(getTargetRequestCode());
		dismiss();
	}
	
}
