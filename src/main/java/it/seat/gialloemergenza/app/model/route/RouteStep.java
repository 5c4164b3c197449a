/*
 * Holds one routing step: id, state, time, distance, direction code, road class, flag bits, turn
 * and crossing codes, position, town, street names and public-transport details. Several keys
 * differ between formats, for example dest_st against dest_street, pt_stops against pt_stop and
 * dsc against a name element. The integer flags are exposed as booleans that test for non-zero.
 */
package it.seat.gialloemergenza.app.model.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.seat.gialloemergenza.app.model.route.enums.RouteStepState;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class RouteStep implements Serializable {

	private static final long serialVersionUID = 3229258008957011006L;

	@SerializedName("id")
	@Attribute(name = "id")
	@Expose
	private int mId;
	
	/**
	 * The state attribute is converted to RouteStepState by name, so a value that matches no
	 * constant fails parsing.
	 */
	@SerializedName("state")
	@Attribute(name = "state")
	@Expose
	private RouteStepState mState;
	
	@SerializedName("pt")
	@Attribute(name = "pt")
	@Expose
	private int mTime;
	
	@SerializedName("pdes")
	@Attribute(name = "pdes")
	@Expose
	private int mDistance;
	
	@SerializedName("dir")
	@Attribute(name = "dir")
	@Expose
	private int mDirections;
	
	@SerializedName("fc")
	@Attribute(name = "fc")
	@Expose
	private int mFunctionalClass;

	@SerializedName("sp")
	@Attribute(name = "sp")
	@Expose
	private int mSpecialFlags;

	/**
	 * Both parsers build the object through the implicit no-argument constructor, so these
	 * initializers give the value used when an optional key is absent.
	 */
	@SerializedName("cross")
	@Expose
	@Attribute(name = "cross", required = false)
	private int mCrossingCode = 0;

	@SerializedName("turn")
	@Expose
	@Attribute(name = "turn", required = false)
	private int mTurnCode = 0;

	/**
	 * x is longitude and y is latitude, as floats in both formats.
	 */
	@SerializedName("x")
	@Expose
	@Attribute(name = "x")
	private float mLon;
	
	@SerializedName("y")
	@Expose
	@Attribute(name = "y")
	private float mLat;
	
	@SerializedName("loc")
	@Attribute(name = "loc")
	@Expose
	private String mCity;
	
	@SerializedName("dest_st")
	@Expose
	@Attribute(name = "dest_street", required = false)
	private String mDestinationStreet = "";
	
	/**
	 * rb_exit has no XML annotation, so steps parsed from XML report roundabout exit 0.
	 */
	@SerializedName("rb_exit")
	@Expose
	private int mRoundExit;
	
	@Expose
	@SerializedName("pt_type")
	@Attribute(name = "pt_type", required = false)
	private String mPublicTrasport = "";
	
	@SerializedName("pt_stops")
	@Expose
	@Attribute(name = "pt_stop", required = false)	
	private int mPublicStop = 0;
	
	/**
	 * The default is 1, so a step without a through attribute reports through traffic as allowed.
	 */
	@SerializedName("through")
	@Expose
	@Attribute(name = "through", required = false)
	private int mIsThroughTrafficAllowed = 1;
	
	@SerializedName("ecop")
	@Expose
	@Attribute(name = "ecop", required = false)
	private int mIsEcopassRequired = 0;
	
	@SerializedName("stlev")
	@Expose
	@Attribute(name = "stlev", required = false)
	private int mIsStreetLevelPresent = 0;
	
	/**
	 * In XML the street is the text of a child name element, not an attribute. JSON reads it from
	 * dsc.
	 */
	@SerializedName("dsc")
	@Expose
	@Element(name = "name", required = false)
	private String mStreet = "";


	public int getId() {
		return mId;
	}


	public int getTime() {
		return mTime;
	}


	public int getDistance() {
		return mDistance;
	}


	public RouteStepState getState() {
		return mState;
	}


	public int getDirection() {
		return mDirections;
	}


	public int getFunctionalClass() {
		return mFunctionalClass;
	}


	/**
	 * This returns the raw sp bit field.
	 */
	public int getRestrictions() {
		return mSpecialFlags;
	}


	public int getCrossingCode() {
		return mCrossingCode;
	}


	public int getTurnCode() {
		return mTurnCode;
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


	public String getToAddress() {
		return mDestinationStreet;
	}


	public boolean isThroughTrafficAllowed() {
		// Any non-zero value counts as true, so 2 or -1 behave like 1.
		return mIsThroughTrafficAllowed != 0;
	}


	public boolean isEcopass() {
		return mIsEcopassRequired != 0;
	}


	public boolean isStreetLevel() {
		return mIsStreetLevelPresent != 0;
	}

	
	public String getAddress() {
		return mStreet;
	}

	
    public int getRoundExit() {
        return mRoundExit;
    }
	
	
	public CharSequence getDescription() {
    	// This formats the direction code in base 10, so dir 12 yields "12". It contains no text
    	// description.
    	return Integer.toString(mDirections,10);
    }


	public String getPublicTrasport() {
		return mPublicTrasport;
	}
	
	

	public int getPublicStop() {
		return mPublicStop;
	}
}
