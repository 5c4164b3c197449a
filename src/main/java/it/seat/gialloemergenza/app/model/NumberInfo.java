/*
 * Simple XML model of one phone number with an optional type among the four constants.
 */
package it.seat.gialloemergenza.app.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class NumberInfo implements Serializable {
	public static final String	TYPE_LAND			= "fisso";
	public static final String	TYPE_MOBILE		= "mobile";
	public static final String	TYPE_MOBILE2		= "cellulare";
	public static final String	TYPE_FAX			= "fax";
	@Element(name = "type", required = false)
	public String				type;
	@Element(name = "number")
	public String				number;

	/**
	 * Defaults to mobile, unlike the land fallback of getType.
	 */
	public NumberInfo() {
		this.type = TYPE_MOBILE;
	}

	public NumberInfo(String number, String type) {
		this.number = number;
		this.type = type;
	}
	public String getNumber() {
		return number;
	}

	public String getType() {
		// Only a null type, e.g. from new NumberInfo(num, null), reads as land.
		return type != null ? type : TYPE_LAND;
	}
}
