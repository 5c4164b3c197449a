package it.seat.gialloemergenza.app.model.adapter.viewitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.adapter.ViewHolder;
import it.seat.gialloemergenza.app.model.admin.UserLocationsResponse.UserLocation;

/**
 * Classe adapter per la visualizzazione in formato ListItem di una località dell'utente
 */
public class UserLocationItem implements Item {

    private UserLocation mUserLocation;

    /**
     * Costruttore dell'oggetto
     * 
     * @param userLocation l'oggetto da contenere come oggetto adapter
     */
    public UserLocationItem(UserLocation userLocation) {
        mUserLocation = userLocation;
    }

    /**
     * Metodo per la gestione di come viene visualizzata la classe trattata all'interno dell'adapter
     */
    @Override
    public int getViewType() {
        // Returns the ordinal of LIST_ITEM, which is 0, the same value CallItem uses.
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
        // list_item_userlocation.xml
        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the root of the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.list_item_userlocation, null);
        }

        // modifico i campi della View
        itemToView(convertView, mUserLocation, inflater.getContext());

        // ritorna la View
        return convertView;
    }

    /**
     * Metodo che modifica i campi della View precedentemente ottenuta da un Inflater
     * 
     * @param convertView la View da convertire
     * @param c la UserLocation per la creazione della View
     * @param context il riferimento al Context
     */
    public static void itemToView(View convertView, UserLocation c, Context context) {

        // ottengo gli oggetti della View da modificare
        TextView textName = ViewHolder.get(convertView, R.id.textTitle);
        // Both text fields are set on every bind, so a reused row shows only this location's name
        // and address.
        TextView textAddress = ViewHolder.get(convertView, R.id.textAddress);

        // setto il testo di questi oggetti
        textName.setText(c.getName());
        textAddress.setText(c.getAddress());
    }

    /**
     * Returns the same UserLocation instance given to the constructor.
     */
    public UserLocation getData() {
        return mUserLocation;
    }
}
