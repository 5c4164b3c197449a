/*
 * Holds a geographic point that may arrive from JSON either as lon/lat or as x/y. The getters fall
 * back to x and y when lon or lat is zero. The constructor and setters write both names, so either
 * form reads back the same value.
 */
package it.seat.gialloemergenza.app.model.js;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe Globale che rappresenta una coordinata geografica
 */
public class Coord implements Serializable {

    private static final long serialVersionUID = -2995227192536176656L;

    @SerializedName("lon")
    private float lon;
    @Expose
    @SerializedName("x")
    private float x;

    @SerializedName("lat")
    private float lat;
    @Expose
    @SerializedName("y")
    private float y;

    private String data;

    /**
     * Costruttore dell'oggetto di default
     */
    public Coord() {
        lon = 0f;
        x = 0f;
        lat = 0f;
        y = 0f;
    }

    public Coord(float lon, float lat) {
        this.lon = lon;
        this.x = lon;
        this.lat = lat;
        this.y = lat;
    }

    /**
     * @return la longitudine (x se lon non è valorizzata)
     */
    public float getLon() {
        // A real longitude of exactly 0 cannot be told apart from an unset one, so it yields x;
        // e.g. lon 0 and x 9.19 returns 9.19.
        if (lon == 0f) {
            return x;
        } else {
            return lon;
        }
    }

    /**
     * @return la latitudine (y se lat non è valorizzata)
     */
    public float getLat() {
        if (lat == 0f) {
            return y;
        } else {
            return lat;
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLon(float lon) {
        this.x = lon;
        this.lon = lon;
    }

    public void setLat(float lat) {
        this.y = lat;
        this.lat = lat;
    }
}
