package it.seat.gialloemergenza.app.model.adapter.viewitems;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Interfaccia per l'elemento di una ListView con formattazione personalizzata
 */
public interface Item {

    /**
     * Enumerazione dei TipoElementi contenuti
     */
    public enum RowType {
        /**
         * getViewType returns ordinals of these values, so their order fixes the numeric view
         * types: LIST_ITEM is 0 and HEADER_ITEM is 1.
         */
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Metodo per la gestione di come viene visualizzata la classe trattata all'interno dell'adapter
     */
    public int getViewType();

    /**
     * Ritorna la View associata all'oggetto
     * 
     * @param inflater il LayoutInflater dell'Adapter
     * @param convertView la View da convertire
     */
    public View getView(LayoutInflater inflater, View convertView);

}
