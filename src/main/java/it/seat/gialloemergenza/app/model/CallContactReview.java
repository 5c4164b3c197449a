/*
 * Records one contact a user made with a listing, kept for a later review: descriptive fields for
 * display, plus the @Expose-marked fields that Gson writes when built to honour @Expose. The
 * constructor fixes every final field, and the recommend, contacted and checking flags are the
 * only values with setters afterwards.
 */
package it.seat.gialloemergenza.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class CallContactReview implements Serializable {
	private final String	locationId, name, address, category;
	private boolean checking = true;
	private long today;
	private String type;
	private String umsRel;
	public boolean isContacted() {
		return contacted;
	}

	public void setContacted(boolean contacted) {
		this.contacted = contacted;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public String getAddress() {
		return address;
	}

	public String getComment() {
		return comment;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return userId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCategory() {
		return category;
	}

	public String getLocationId() {
		return locationId;
	}

	@Expose
	private final String	userId, uuid, comment, phone;
	@Expose
	private boolean			recommend, contacted;
	@Expose
	private final long			time;

	public CallContactReview(long today, String name, String userId, String phone, String address, String category, String uuid, String locationId, String type, String umsRel) {
		this.today = today;
		this.locationId = locationId;
		this.type = type;
		this.umsRel = umsRel;
		// Stored as the creation instant from Date in milliseconds multiplied by 1000; e.g. 1,500
		// ms since the epoch gives 1,500,000.
		time = new Date().getTime() * 1000;
		this.name = name;
		this.uuid = uuid;
		this.userId = userId;
		this.address = address;
		this.phone = phone;
		// The comment is final and set empty here, so getComment always returns an empty string.
		comment = "";
		this.category = category;
	}

	public long getTime() {
		return time;
	}

	public boolean isChecking() {
		return checking;
	}

	public void setChecking(boolean checking) {
		this.checking = checking;
	}

	public long getToday() {
		return today;
	}

	public String getType() {
		return type;
	}

	public String getUmsRel() {
		return umsRel;
	}
}
