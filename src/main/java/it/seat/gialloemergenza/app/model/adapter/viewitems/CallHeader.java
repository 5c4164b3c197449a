package it.seat.gialloemergenza.app.model.adapter.viewitems;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.adapter.ViewHolder;

/**
 * Intestazione con la data di un gruppo di chiamate salvate
 */
public class CallHeader implements Item {

    private String mDate;

    /**
     * @param date la data già formattata da mostrare
     */
    public CallHeader(String date) {
        mDate = date;
    }

    @Override
    public int getViewType() {
        return RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_callheader, null);
        }
        ((TextView) ViewHolder.get(convertView, R.id.textCallHeader)).setText(mDate);
        return convertView;
    }
}
