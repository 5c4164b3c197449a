/*
 * Top-level route response, readable from XML or JSON. XML gives a msg element, way points and
 * alternatives, while JSON gives msg_id, msg text and alternatives. getResult unifies the two
 * message shapes into one ResultMessage.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class RouteRoot implements Serializable {

    private static final long serialVersionUID = 5644283138653409209L;

    /**
     * Required in XML, so a response without msg fails to parse. Gson maps JSON msg to the string
     * field below, not here.
     */
    @Element(name = "msg")
    private ResultMessage mMessage;

    @SerializedName("msg_id")
    @Expose
    private int mMessageCode;

    @SerializedName("msg")
    @Expose
    private String mMessageDescription;

    /**
     * There is no JSON name, so Gson only matches a key spelled like the field. In practice way
     * points come from XML.
     */
    @ElementList(name = "way_points", entry = "way_point")
    private List<WayPoint> mWayPoints;

    @Expose
    @SerializedName("alternatives")
    @ElementList(name = "alternatives", entry = "rplan")
    private List<RoutePlan> mAlternatives;

    // Builds the message from the JSON fields when it was not parsed from XML
    public ResultMessage getResult() {
        // The built message is cached, so later calls return the same object. A JSON response
        // without msg_id or msg gives code 0 and a null description.
        if (mMessage == null) {
            mMessage = new ResultMessage();
            mMessage.setCode(mMessageCode);
            mMessage.setDescription(mMessageDescription);
        }
        return mMessage;
    }

    public List<WayPoint> getWayPoints() {
        return mWayPoints;
    }

    public List<RoutePlan> getAlternatives() {
        return mAlternatives;
    }

}
