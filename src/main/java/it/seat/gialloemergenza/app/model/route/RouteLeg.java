/*
 * Models one leg of a route plan, bound for both Gson JSON and Simple XML. It holds travel time,
 * distance, from and to ids, a route type and, in JSON only, the ordered steps. Several per-step
 * arrays with their getters also live here.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.seat.gialloemergenza.app.model.js.Color;
import it.seat.gialloemergenza.app.model.js.Coord;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class RouteLeg implements Serializable {

    private static final long serialVersionUID = 2206699299513705843L;

    @SerializedName("tt")
    @Attribute(name = "tt")
    private int mTime;

    @SerializedName("td")
    @Attribute(name = "td")
    private int mDistance;

    @SerializedName("from")
    @Attribute(name = "from")
    private int mFromId;

    @SerializedName("to")
    @Attribute(name = "to")
    private int mToId;

    @Expose
    @SerializedName("rtg")
    @Attribute(name = "rtg")
    private String mRouteType;

    /**
     * This field has no XML annotation, so legs parsed from XML keep steps null.
     */
    @Expose
    @SerializedName("rleg")
    private List<RouteStep> mSteps;
    /**
     * These arrays have no binding annotation and no assignment in this class, so neither parser
     * fills them and their getters return null unless they are set by other means.
     */
    private Coord[] mCoordsArray;
    private int[] mStepEndsArray;
    private int[] mStepIndexInCoordsArray;
    private Color[] mStepColorsArray;
    private int[] mStepTypesArray;
    private Coord[] mStepLatLonArray;
    private int[] mStepDescriptionArray;

    public int getTime() {
        return mTime;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getFromId() {
        return mFromId;
    }

    public int getToId() {
        return mToId;
    }

    public String getRouteType() {
        return mRouteType;
    }

    // route type "atq" marks a public transport leg
    public boolean isPublicTransport() {
        // The value is trimmed before comparing, so " atq " also counts. A null route type yields
        // false instead of throwing.
        return (mRouteType != null) ? mRouteType.trim().equals("atq") : false;
    }

    public Coord[] getCoords() {
        return mCoordsArray;
    }

    public int[] getStepEnds() {
        return mStepEndsArray;
    }

    public int[] getStepIndexInCoords() {
        return mStepIndexInCoordsArray;
    }

    public Color[] getStepColors() {
        return mStepColorsArray;
    }

    public int[] getStepTypes() {
        return mStepTypesArray;
    }

    public Coord[] getStepLatLons() {
        return mStepLatLonArray;
    }

    public int[] getStepDescriptions() {
        return mStepDescriptionArray;
    }

    public List<RouteStep> getSteps() {
        return mSteps;
    }
}
