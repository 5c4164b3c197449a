/*
 * Models the Addr_MapOut_U XML reply of the location service as read by Simple XML: an outcome
 * code, a precision level, an optional centre address and a list of candidate addresses. After
 * parsing, a validation hook derives a map zoom level from outcod and level_coord. The two
 * conversion methods turn the centre, or a chosen candidate with the centre as fallback, into
 * RevGeoData for location events.
 */
package it.seat.gialloemergenza.app.model.lbs;

import it.seat.gialloemergenza.app.model.reverse.RevGeoData;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name = "Addr_MapOut_U")
public class LBSRoot implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values matched against levelCoord by getFullAddress and by the zoom hook below.
     */
    public static final int kTCGeoLevelNone = -1;
    public static final int kTCGeoLevelPlaceCenter = 3;
    public static final int kTCGeoLevelStreetCenter = 2;
    public static final int kTCGeoLevelStreetNumNear = 1;
    public static final int kTCGeoLevelStreetNumOk = 0;

    @Element(required = false)
    private In in;

    /**
     * Contiene il codice di esito della risposta
     */
    @Element(required = false)
    private int outcod;
    /**
     * Contiene la risoluzione di che tipo di dettaglio minimo ha agito la ricerca
     */
    @Element(name = "level_coord", required = false)
    private int levelCoord;
    /**
     * Contiene la risposta al reverse geocoding se avvenuto, in forma di stringa
     */
    @Element(name = "reverse_geocoding", required = false)
    private String reverse;

    @ElementList(name = "Addr_Choice", empty = true, required = false)
    private ArrayList<TopoAddrU> topoAddr;

    @Element(name = "Addr_Center", required = false)
    private AddrCenter addressCenter;

    @Element(required = false)
    private int inLocFound;
    // variabile che mi permette di elaborare a seconda dei parametri la zoomLevel per la mappa
    private int zoomLevel;

    @Validate
    private void elaborateZoomFromResponse() {
        // elaboro lo zoom in base al codice di esito della risposta
        switch (getOutcod()) {
            case 0:
            case 4:
            case 5:
            case 60:
                zoomLevel = 0;
                if (getLevelCoord() == LBSRoot.kTCGeoLevelPlaceCenter) {
                    zoomLevel = 4;
                } else if (getLevelCoord() == LBSRoot.kTCGeoLevelStreetCenter) {
                    zoomLevel = 1;
                }
                break;

            case 6:
                zoomLevel = 12;
                break;

            case 9:
                zoomLevel = 7;
                break;

            case 8:
                zoomLevel = 9;
                break;

            case 40:
                zoomLevel = 6;
                break;

        }
    }

    public In getIn() {
        return in;
    }

    public int getOutcod() {
        return outcod;
    }

    public int getLevelCoord() {
        return levelCoord;
    }

    public String getReverse() {
        return reverse;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public ArrayList<TopoAddrU> getTopoAddr() {
        return topoAddr;
    }

    public AddrCenter getAddressCenter() {
        return addressCenter;
    }

    public int getInLocFound() {
        return inLocFound;
    }

    /**
     * Needs a non-null addressCenter, or it throws NullPointerException; lbsToLocation checks the
     * centre before calling it.
     */
    public RevGeoData toAddrCenterGeoData() {
        RevGeoData geoData = new RevGeoData();

        geoData.setCom(getAddressCenter().getComune());
        geoData.setProv(getAddressCenter().getProvincia());
        geoData.setReg(getAddressCenter().getRegione());
        geoData.setInLocFound(getInLocFound());
        return geoData;
    }

    public RevGeoData toAddrCenterGeoData(TopoAddrU topoAddrU) {
        RevGeoData geoData = new RevGeoData();

        // Each field prefers the candidate's value, then the centre's, then null. For example, a
        // candidate with no comune and a centre that has one takes the centre's comune.
        geoData.setCom(topoAddrU.getComune() != null ? topoAddrU.getComune() : getAddressCenter() != null ? getAddressCenter().getComune()
                : null);
        geoData.setProv(topoAddrU.getProvincia() != null ? topoAddrU.getProvincia() : getAddressCenter() != null ? getAddressCenter()
                .getProvincia() : null);
        geoData.setReg(topoAddrU.getRegione() != null ? topoAddrU.getRegione() : getAddressCenter() != null ? getAddressCenter().getRegione()
                : null);
        geoData.setInLocFound(getInLocFound());

        return geoData;
    }
}
