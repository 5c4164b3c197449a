package it.seat.gialloemergenza.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.seat.gialloemergenza.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Menu del drawer: area business, note legali, privacy, scrivici. Il tap su una riga passa la sua
 * posizione (0..3) all'activity.
 */
@EFragment
public class DrawerFragment extends ADrawerListFragment {

    public interface OnDrawerItemClickListener {
        void onDrawerItemClick(int which);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_drawer, inflater, container, savedInstanceState);
    }

    @AfterViews
    public void init() {
        // Rows are inflated with the drawer theme, like the rest of the drawer
        setListAdapter(new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_drawer_items)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The host activity must implement OnDrawerItemClickListener
        ((OnDrawerItemClickListener) getActivity()).onDrawerItemClick(position);
    }
}
