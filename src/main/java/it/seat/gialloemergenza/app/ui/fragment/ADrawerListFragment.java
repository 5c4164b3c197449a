/*
 * Sends list fragment inflation through the drawer-themed inflater from ADrawerFragment.
 * PatchedListFragment still inflates the layout, so list layouts pick up the drawer styling.
 */
package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.seat.gialloemergenza.app.widget.PatchedListFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class ADrawerListFragment extends PatchedListFragment {

    @Override
    public View onCreateView(int pResource, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(pResource, ADrawerFragment.getLayoutInflater(this, inflater), container, savedInstanceState);
    }
}
