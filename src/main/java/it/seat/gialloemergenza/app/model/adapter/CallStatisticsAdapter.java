/*
 * Shows the call history from CallStatistics as rows, walking the call list from its last entry to
 * its first, with a date header before each run of calls that share a day value. Each row is an
 * Item, either a CallHeader or a CallItem, that renders itself; the adapter reports the row type
 * so that only call rows are enabled. initList rebuilds the rows from CallStatistics in the
 * constructor and on every notifyDataSetChanged.
 */
package it.seat.gialloemergenza.app.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.adapter.viewitems.CallHeader;
import it.seat.gialloemergenza.app.model.adapter.viewitems.CallItem;
import it.seat.gialloemergenza.app.model.adapter.viewitems.Item;
import it.seat.gialloemergenza.app.utils.CallStatistics;

import java.util.ArrayList;
import java.util.List;

public class CallStatisticsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private CallStatistics mCs;
    private List<Item> items;
    private Drawable mBackgroundColor;


    /**
     * Removes only call rows, using the call-list index that the CallItem stored, and ignores
     * header rows. The visible rows change only after notifyDataSetChanged rebuilds them.
     */
    public void remove(int position) {
        if (getItemViewType(position) == Item.RowType.LIST_ITEM.ordinal()) {
            mCs.removeContact(((CallItem) getItem(position)).getOriginalPosition());
        }
    }

    public CallStatisticsAdapter(Context context, CallStatistics cs) {
        mCs = cs;
        mInflater = LayoutInflater.from(context);
        initList();
    }

    private void initList() {
        int size;
        CallContactReview prevCe = null;
        items = null;
        // With an empty call list, items stays null and getCount returns 0.
        if ((size = mCs.getCallList().size()) > 0) {
            items = new ArrayList<Item>(0);
            for (int i = size - 1; i >= 0; i--) {
                CallContactReview ce = mCs.getCallList().get(i);
                // Calls still being checked are skipped; prevCe tracks only kept calls, so skipped
                // calls do not affect the header grouping.
                if (!ce.isChecking()) {
                    // Adds a header for the first kept call and whenever a call's day value
                    // differs from that of the previous kept call.
                    if (prevCe == null || ce.getToday() != prevCe.getToday()) {
                        items.add(new CallHeader(CallStatistics.DATE_FORMATTER.format(ce.getTime() / 1000)));
                    }
                    // i is the index in the call list, kept so remove can address the original
                    // entry.
                    items.add(new CallItem(ce, i));
                    prevCe = ce;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are always rebuilt from mCs before the list is told, so changes made directly to
        // mCs appear after this call.
        initList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Gives one view type per RowType constant, which must match the values returned by each
        // Item's getViewType.
        return Item.RowType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == Item.RowType.LIST_ITEM.ordinal());
    }

    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }

}
