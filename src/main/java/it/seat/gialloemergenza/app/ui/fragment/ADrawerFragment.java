/*
 * Gives drawer fragments a layout inflater bound to the drawer theme, so the views they inflate
 * take that theme's styling instead of the activity's own.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.seat.gialloemergenza.app.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class ADrawerFragment extends Fragment {

    public View onCreateView(int pResource, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null root, so the view is returned unattached and the layout root's own
        // layout params are not applied.
        return getLayoutInflater(this, inflater).inflate(pResource, null);
    }

    public static LayoutInflater getLayoutInflater(Fragment pFragment, LayoutInflater inflater) {
        // Inflate views with the drawer theme
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(pFragment.getActivity(), R.style.AppTheme_Drawer);
        // Clones the activity's inflater rather than the one passed in, so the fragment must be
        // attached when this runs.
        return pFragment.getActivity().getLayoutInflater().cloneInContext(themedContext);
    }
}
