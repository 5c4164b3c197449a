/*
 * Holds a route way point with an id, geographic longitude and latitude, town, address and a
 * separate integer drawing position. The drawing position is read only from XML.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class WayPoint implements Serializable {

	private static final long serialVersionUID = -2159071242786225636L;

	@SerializedName("id")
	@Attribute(name = "id")
	private int mId;

	@SerializedName("x")
	@Attribute(name = "x")
	private float mLon;

	@SerializedName("y")
	@Attribute(name = "y")
	private float mLat;

	/**
	 * loc and dsc are child elements rather than attributes. dsc is written as CDATA.
	 */
	@SerializedName("loc")
	@Element(name = "loc")
	private String mCity;

	@SerializedName("dsc")
	@Element(data = true, name = "dsc")
	private String mAddress;

	@Path("draw_at")
	@Attribute(name = "x")
	private int mEasting;

	@Path("draw_at")
	@Attribute(name = "y")
	private int mNorthing;

	public int getId() {
		return mId;
	}

	public float getLon() {
		return mLon;
	}

	public float getLat() {
		return mLat;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddress() {
		return mAddress;
	}

	public int getEasting() {
		return mEasting;
	}

	public int getNorthing() {
		return mNorthing;
	}
}
