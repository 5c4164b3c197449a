package it.seat.gialloemergenza.app.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Fragment senza vista: quando viene agganciato avvisa l'activity, che può così gestire una push
 * o un deep link in sospeso.
 */
public class EmptyFragment extends Fragment {

    public interface OnFragmentAttachedListener {
        void onFragmentAttached();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentAttachedListener
        ((OnFragmentAttachedListener) activity).onFragmentAttached();
    }
}
