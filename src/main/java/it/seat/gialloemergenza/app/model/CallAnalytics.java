/*
 * Holds the fields of one call analytics record: user, cc, location, mini-site URL, uuid and OS
 * type, plus an event name. Setters are public while most getters are package-private, so only
 * same-package code reads the values back.
 */
package it.seat.gialloemergenza.app.model;

public class CallAnalytics {
	private String		userId, cc, locationId, urlMiniSite, uuid;
	private PushDeviceRegistration.OSType osType;

	String getUrlMiniSite() {
		return urlMiniSite;
	}

	public void setUrlMiniSite(String urlMiniSite) {
		this.urlMiniSite = urlMiniSite;
	}

	String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	String getEvent() {
		return event;
	}

	void setEvent(String event) {
		this.event = event;
	}

	/**
	 * Starts as CALL; only same-package code can change it through setEvent.
	 */
	private String		event	= "CALL";

	String getCC() {
		return cc;
	}

	public void setCC(String cc) {
		this.cc = cc;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	String getLocationId() {
		return locationId;
	}

	String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public PushDeviceRegistration.OSType getOsType() {
		return osType;
	}

	public void setOsType(PushDeviceRegistration.OSType osType) {
		this.osType = osType;
	}
}
