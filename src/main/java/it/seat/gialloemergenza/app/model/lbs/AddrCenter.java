/*
 * Maps the Addr_Center element of the location reply, read by Simple XML, into address text fields
 * and a point exposed only through getters. LBSResponseWrapper and LBSRoot read them to build
 * address strings and RevGeoData.
 */
package it.seat.gialloemergenza.app.model.lbs;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class AddrCenter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every text field is optional, so any of them may be null when its element is absent; callers
     * check fraz and comune before using them.
     */
    @Element(required = false)
    private String dug;
    @Element(required = false)
    private String topo;
    @Element(name = "civico", required = false)
    private String civico;
    @Element(name = "com", required = false)
    private String comune;
    @Element(name = "prov", required = false)
    private String provincia;
    @Element(name = "ds_prov", required = false)
    private String ds_provincia;
    @Element(name = "reg", required = false)
    private String regione;
    /**
     * The coordinates lack required=false, so Simple rejects an Addr_Center missing ipsilon or
     * ics. lbsToLocation reads y as latitude and x as longitude.
     */
    @Element(name = "ipsilon")
    private float y;
    @Element(name = "ics")
    private float x;
    @Element(required = false)
    private String toponimo;
    @Element(required = false)
    private String fraz;
    @Element(required = false)
    private String locdesc;


    public String getLocdesc() {
        return locdesc;
    }


    public String getFraz() {
        return fraz;
    }

    public String getCivico() {
        return civico;
    }

    public String getComune() {
        return comune;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getRegione() {
        return regione;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }

    public String getDug() {
        return dug;
    }

    public String getTopo() {
        return topo;
    }

    public String getToponimo() {
        return toponimo;
    }
    
    /**
     * Used as the town name when both fraz and comune are null.
     */
    public String getDsProvincia() {
        return ds_provincia;
    }
}
