/*
 * Turns a business user's locations into list rows: the constructor wraps each location of the
 * response in a UserLocationItem, and the adapter then hands out those items by position, letting
 * each item build or refill its own row view with the shared inflater.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.seat.gialloemergenza.app.model.adapter.viewitems.Item;
import it.seat.gialloemergenza.app.model.adapter.viewitems.UserLocationItem;
import it.seat.gialloemergenza.app.model.admin.UserLocationsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Le righe delle località dell'utente business, una UserLocationItem per località
 */
public class UserLocationsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Filled once in the constructor and never changed afterwards, so a position always points to
     * the same location.
     */
    private List<Item> items = new ArrayList<Item>();

    /**
     * Only the response's locations become rows; the home location is not listed.
     */
    public UserLocationsAdapter(Context context, UserLocationsResponse response) {
        mInflater = LayoutInflater.from(context);
        for (UserLocationsResponse.UserLocation location : response.getLocations()) {
            items.add(new UserLocationItem(location));
        }
    }

    public int getCount() {
        return items.size();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item inflates a new row or refills convertView itself, so this adapter holds no row
        // layout of its own.
        return getItem(position).getView(mInflater, convertView);
    }
}
