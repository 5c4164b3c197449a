package it.seat.gialloemergenza.app.model.adapter.viewitems;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.adapter.ViewHolder;

/**
 * Classe adapter per la visualizzazione in formato ListItem della rubrica telefonica Contact
 */
public class CallItem implements Item {

    /**
     * Entry and position are fixed at construction. No setter changes them.
     */
    private CallContactReview mCallEntry;
    private int mPosition;

    /**
     * Costruttore dell'oggetto
     * 
     * @param callEntry l'oggetto da contenere come oggetto adapter
     * @param position la posizione originale dell'oggetto
     */
    public CallItem(CallContactReview callEntry, int position) {
        mCallEntry = callEntry;
        mPosition = position;
    }

    /**
     * Metodo per la gestione di come viene visualizzata la classe trattata all'interno dell'adapter
     */
    @Override
    public int getViewType() {
        // The view type is the enum ordinal, so reordering RowType changes this number for every
        // item that uses it.
        return RowType.LIST_ITEM.ordinal();
    }

    /**
     * Ritorna la View associata all'oggetto
     * 
     * @param inflater il LayoutInflater dell'Adapter
     * @param convertView la View da convertire
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        // se non c'è una View disponibile da convertire, ne costruisco una nuova mediante la
        // list_item_callstatistics.xml
        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the root of the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.list_item_callstatistics, null);
        }

        // modifico i campi della View
        itemToView(convertView, mCallEntry, inflater.getContext());

        // ritorna la View
        return convertView;
    }

    /**
     * Metodo che modifica i campi della View precedentemente ottenuta da un Inflater
     * 
     * @param convertView la View da convertire
     * @param c il CallContactReview per la creazione della View
     * @param context il riferimento al Context
     */
    public static void itemToView(View convertView, CallContactReview c, Context context) {

        // ottengo gli oggetti della View da modificare
        TextView textName = ViewHolder.get(convertView, R.id.textTitle);
        // All three fields are rewritten on every bind, so a recycled row never keeps text from a
        // previous entry.
        TextView textAddress = ViewHolder.get(convertView, R.id.textAddress);
        TextView textCategory = ViewHolder.get(convertView, R.id.textCategory);

        // setto il testo di questi oggetti
        textName.setText(c.getName());
        textAddress.setText(c.getAddress());
        // The category is inserted into a string resource and the result is parsed as HTML, so
        // markup in either is rendered.
        textCategory.setText(Html.fromHtml(context.getString(R.string.contact_category,
                c.getCategory())));
    }

    /**
     * Returns the index passed to the constructor, not the item's current place in the list.
     */
    public int getOriginalPosition() {
        return mPosition;
    }
}
