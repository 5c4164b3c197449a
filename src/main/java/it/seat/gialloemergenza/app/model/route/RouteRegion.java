/*
 * Holds a rectangular region of a route as integer bounds. min_x and max_x map to easting and
 * min_y and max_y to northing. The same attribute names serve JSON and XML.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class RouteRegion implements Serializable {

	private static final long serialVersionUID = -9085731823320453562L;
	/**
	 * The values are stored as parsed, with no check that a minimum is below its maximum.
	 */
	@SerializedName("min_x")
	@Attribute(name = "min_x")
	@Expose
	private int mMinEasting;
	
	@SerializedName("max_x")
	@Attribute(name = "max_x")
	@Expose
	private int mMaxEasting;
	
	@SerializedName("min_y")
	@Attribute(name = "min_y")
	@Expose
	private int mMinNorthing;
	
	@SerializedName("max_y")
	@Attribute(name = "max_y")
	@Expose
	private int mMaxNorthing;


	public int getMinEasting() {
		return mMinEasting;
	}

	public int getMaxEasting() {
		return mMaxEasting;
	}

	public int getMinNorthing() {
		return mMinNorthing;
	}

	public int getMaxNorthing() {
		return mMaxNorthing;
	}
}
