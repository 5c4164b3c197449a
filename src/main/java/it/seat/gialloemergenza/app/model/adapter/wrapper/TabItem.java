package it.seat.gialloemergenza.app.model.adapter.wrapper;

import android.support.v4.app.Fragment;

/**
 * La classe TabItem rappresenta una tab: contiene il testo, le icone associate e il Fragment
 * da visualizzare
 */
public class TabItem {

    /**
     * Fields are package-private, so classes in this package can read and change them without the
     * getters.
     */
    String mText;

    int mResourceOff;
    int mResourceOn;
    int mResourceLand;

    Fragment mFragment;

    /**
     * Costruttore dell'oggetto
     * 
     * @param text il testo della tab
     * @param res_off l'id dell'immagine di tipo off
     * @param res_on l'id dell'immagine di tipo on
     * @param res_land l'id dell'immagine per il landscape
     * @param fragment il Fragment associato
     */
    public TabItem(String text, int res_off, int res_on, int res_land, Fragment fragment) {
        mText = text;
        mResourceOff = res_off;
        mResourceOn = res_on;
        mResourceLand = res_land;
        mFragment = fragment;
    }

    /**
     * Costruttore dell'oggetto di default
     * 
     * @param text il testo della tab
     * @param fragment il Fragment associato
     */
    public TabItem(String text, Fragment fragment) {
        // The off, on and landscape icon ids stay 0 with this constructor.
        mText = text;
        mFragment = fragment;
    }

    /**
     * Ritorna il Fragment dell'oggetto
     * 
     * @return il Fragment dell'oggetto
     */
    public Fragment getFragment() {
        return mFragment;
    }

    /**
     * Setta il valore del campo testuale
     * 
     * @param text il testo descrittivo da utilizzare
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * Ritorna il valore del campo testuale
     * 
     * @return il testo dell'oggetto
     */
    public String getText() {
        return mText;
    }

    /**
     * Ritorna l'id dell'immagine di tipo off associato
     * 
     * @return
     */
    public int getIconOff() {
        return mResourceOff;
    }

    /**
     * Ritorna l'id dell'immagine di tipo on associato
     * 
     * @return
     */
    public int getIconOn() {
        return mResourceOn;
    }

    /**
     * Landscape icon id. It is 0 when the two-argument constructor was used.
     */
    public int getIconLand() {
        return mResourceLand;
    }

    /**
     * Override dell'omonimo metodo dell'Object, per ottenere la stringa rappresentante la classe
     */
    @Override
    public String toString() {
        // Returns mText as is, so a tab built with null text yields null here.
        return getText();
    }
}
