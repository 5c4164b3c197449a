package it.seat.gialloemergenza.app.model.adapter.wrapper;

import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;
import it.seat.gialloemergenza.app.utils.Utility;

import java.util.Calendar;

/**
 * La classe TrovaQuiItem contiene le informazioni sul bottone di TrovaQui. Viene utilizzato come
 * classe adapter per la griglia di azioni disponibili sulla TabBar di TrovaQui
 */
public class TrovaQuiItem extends Item {

    private static final long serialVersionUID = -7753859498667782674L;
    /**
     * Non-event items keep POI_TQ and an optional color of 0. Only the event constructor changes
     * them.
     */
    private boolean mIsEvent = false; // se mIsEvent è true l'Item rappresenta un evento
    private PointType mPointType = PointType.POI_TQ; // tipo del punto
    private int mIconOn;
    private int mIconOff;
    private int mOptionalColor;

    // periodo per gli eventi
    private Calendar mWhenFrom;
    /**
     * Both stay null for non-event items, which makes getPeriod return an empty string.
     */
    private Calendar mWhenTo;

    /**
     * Costruttore dell'oggetto
     * 
     * @param id l'identificativo dell'Item
     * @param text la label di visualizzazione dell'Item
     * @param icon_on l'id dell'immagine on
     * @param icon_off l'id dell'immagine off
     */
    public TrovaQuiItem(String id, String text, int icon_on, int icon_off) {
        super(id, text);
        mIconOn = icon_on;
        mIconOff = icon_off;
    }

    /**
     * Costruttore dell'oggetto per un evento
     * 
     * @param id l'identificativo dell'Item
     * @param text la label di visualizzazione dell'Item
     * @param icon_on l'id dell'immagine on
     * @param icon_off l'id dell'immagine off
     * @param optionalColor
     * @param type
     */
    public TrovaQuiItem(String id, String text, int icon_on, int icon_off, int optionalColor,
            PointType type) {
        super(id, text);
        mIconOn = icon_on;
        mIconOff = icon_off;
        mOptionalColor = optionalColor;
        mPointType = type;
        mIsEvent = true;
        // Both bounds start at the current time, so a fresh event reads "Oggi" until setWhenFrom
        // and setWhenTo are called.
        mWhenFrom = Calendar.getInstance();
        mWhenTo = Calendar.getInstance();
    }

    /**
     * Ritorna l'id dell'immagine on associata all'oggetto
     * 
     * @return l'id dell'immagine
     */
    public int getIconOn() {
        return mIconOn;
    }

    /**
     * Ritorna l'id dell'immagine off associata all'oggetto
     * 
     * @return l'id dell'immagine
     */
    public int getIconOff() {
        return mIconOff;
    }

    /**
     * Ritorna il colore opzionale da associare al punto specificato da questo Item
     * 
     * @return
     */
    public int getOptionalColor() {
        return mOptionalColor;
    }

    /**
     * Ritorna il tipo associato al punto (PointType) specificato da questo Item
     * 
     * @return
     */
    public PointType getPointType() {
        return mPointType;
    }

    /**
     * Setta lo stato di evento dei TrovaQuiItem
     * 
     * @param flag se true vuol dire che l'Item è un evento
     */
    public void setIsEvent(boolean flag) {
        mIsEvent = flag;
    }

    /**
     * Ritorna lo stato di evento dei TrovaQuiItem
     * 
     * @return se true vuol dire che l'Item è un evento
     */
    public boolean isEvent() {
        return mIsEvent;
    }

    /**
     * Builds the period label. If the bounds fall on the 3rd and the 5th, it gives "Dal <3rd> al
     * <5th>", formatted by Utility.tqBarformatter. If both fall on one day, it gives "Il <day>",
     * or "Oggi" when that day is today. If either bound is missing, it gives "".
     */
    public String getPeriod() {

        String period;
        if (getWhenFrom() != null && getWhenTo() != null) {

            Calendar start = getWhenFrom();
            Calendar end = getWhenTo();
            Calendar today = Calendar.getInstance();

            // removeTime truncates the stored mWhenFrom and mWhenTo themselves, so after this call
            // both hold midnight of their day.
            start = removeTime(start);
            end = removeTime(end);
            today = removeTime(today);

            // Comparisons are between midnights, so two times on the same date count as equal.
            if (start.compareTo(end) != 0) {
                period = String.format("Dal %s al %s",
                        Utility.tqBarformatter.format(start.getTimeInMillis()),
                        Utility.tqBarformatter.format(end.getTimeInMillis()));
            } else {
                if (start.compareTo(today) != 0) {
                    period = String.format("Il %s",
                            Utility.tqBarformatter.format(start.getTimeInMillis()));
                } else {
                    period = "Oggi";
                }
            }
        } else {
            period = "";
        }

        return period;
    }

    /**
     * Sets the time of day to 00:00:00.000 on the Calendar passed in and returns that same
     * instance. No copy is made.
     */
    public Calendar removeTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public void setWhenFrom(Calendar from) {
        mWhenFrom = from;
    }

    public void setWhenTo(Calendar to) {
        mWhenTo = to;
    }

    public Calendar getWhenFrom() {
        return mWhenFrom;
    }

    public Calendar getWhenTo() {
        return mWhenTo;
    }

}
