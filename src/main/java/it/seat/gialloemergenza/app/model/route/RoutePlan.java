/*
 * Models one alternative route: total time and distance, from and to ids, the bounding regions and
 * the ordered legs. Gson and Simple XML both bind it, using the same names tt, td, from and to.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class RoutePlan implements Serializable {

    private static final long serialVersionUID = 2006203308085078361L;

    @SerializedName("tt")
    @Attribute(name = "tt")
    @Expose
    private int mTime;

    @SerializedName("td")
    @Attribute(name = "td")
    @Expose
    private int mDistance;

    @SerializedName("from")
    @Attribute(name = "from")
    private int mFromId;

    @SerializedName("to")
    @Attribute(name = "to")
    private int mToId;

    /**
     * In XML the regions sit inside a regions wrapper, one region element each.
     */
    @Expose
    @SerializedName("regions")
    @ElementList(name = "regions", entry = "region")
    private List<RouteRegion> mRegions;

    /**
     * inline = true means the rleg elements appear directly under the plan with no wrapper. In
     * JSON they are read from the rplan array.
     */
    @Expose
    @SerializedName("rplan")
    @ElementList(entry = "rleg", inline = true)
    private List<RouteLeg> mLegs;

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

    public List<RouteRegion> getRegions() {
        return mRegions;
    }

    public List<RouteLeg> getLegs() {
        return mLegs;
    }
}
