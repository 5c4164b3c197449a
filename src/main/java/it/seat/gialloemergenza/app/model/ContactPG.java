/*
 * Common read-only view of a contact from any source, which PoiSerializer turns into JSON and
 * ListingPG and SearchCategory implement.
 */
package it.seat.gialloemergenza.app.model;

import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;

import java.io.Serializable;
import java.util.List;

public interface ContactPG extends Serializable {
	int	CONTACT_ACTION_DETAIL	= 0;
	int	CONTACT_ACTION_CALL		= 1;

	String getId();

	String getName();

	String getAddress();

	float getDistance();

	List<NumberInfo> getPhones();

	String getType();

	boolean isAvailable();

	int getETA();

	int getLikes();

	float getLongitude();

	float getLatitude();

	String getCategory();

	PointType getPointType();

}
