package it.seat.gialloemergenza.app.model.adapter.wrapper;

import java.io.Serializable;

/**
 * Elemento con identificativo e label di visualizzazione
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mText;

    /**
     * Costruttore dell'oggetto
     * 
     * @param id l'identificativo dell'Item
     * @param text la label di visualizzazione dell'Item
     */
    public Item(String id, String text) {
        mId = id;
        mText = text;
    }

    public String getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }
}
