/*
 * Holds a POI colour as three integer channels that Gson reads and writes under the keys r, g and
 * b. The no-argument constructor gives all zeros.
 */
package it.seat.gialloemergenza.app.model.js;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe Globale che rappresenta un Colore per i POI
 */
public class Color implements Serializable {

    private static final long serialVersionUID = -4501805298435236424L;

    @Expose
    @SerializedName("b")
    private int mBlue;
    @Expose
    @SerializedName("g")
    private int mGreen;
    @Expose
    @SerializedName("r")
    private int mRed;

    /**
     * Costruttore dell'oggetto di default
     */
    public Color() {
        mBlue = 0;
        mGreen = 0;
        mRed = 0;
    }

    /**
     * Arguments come in red, green, blue order, while the fields are declared blue first.
     */
    public Color(int r, int g, int b) {
        this.mRed = r;
        this.mGreen = g;
        this.mBlue = b;
    }
}
