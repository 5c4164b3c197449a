/*
 * Holds a route service status as a numeric code and a description. XML fills it from an id
 * attribute and the element text, and RouteRoot.getResult fills it through the setters when the
 * response was JSON.
 */
package it.seat.gialloemergenza.app.model.route;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class ResultMessage implements Serializable {

	private static final long serialVersionUID = -2319694637608730131L;

	@Attribute(name = "id")
	private int mId;
	/**
	 * With data = true, Simple writes the description as CDATA when serializing.
	 */
	@Text(data = true)
	private String mDescription;


	public int getCode() {
		return mId;
	}

	public void setCode(int code) {
		this.mId = code;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}


}
