/*
 * Gson model of a paged listing search: paging fields, the query's what and where, and the
 * results. Each result adapts its raw fields to ContactPG, answering fixed values for fields a
 * listing lacks.
 */
package it.seat.gialloemergenza.app.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ListingPG implements Serializable {

	public int	lastPage;
	private int	currentPage;
	private int	resultsNumber;
	public int	pagesize;
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	private String	where, what;

	public String getWhere() {
		return where;
	}

	public String getWhat() {
		return what;
	}

	public int getResultsNumber() {
		return resultsNumber;
	}

	public List<Result> results;

	/**
	 * Concrete subclass that delegates unchanged, since PoiSerializer is abstract.
	 */
	public static class ContactSerializer extends PoiSerializer {

		@Override
		public JsonElement serialize(ContactPG src, Type typeOfSrc, JsonSerializationContext context) {
			return super.serialize(src, typeOfSrc, context);
		}
	}
	/**
	 * Non-static inner class, so each result is tied to a ListingPG instance.
	 */
	public class Result implements Serializable, ContactPG {
		private float				distance;
		private List<NumberInfo>	phones;
		public List<String>		emails;
		public boolean				isInsertionist;
		public double				latitude, longitude;
		public String				city, province, zip, tif, lastname, urlDetail, type;
		private String address;
		private String id;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		private ResultCategory category;
		private String name;
		private class ResultCategory implements Serializable {
			public String	description, code;
		}
		@Override
		public String getId() {
			return id;
		}
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAddress() {
			// Appends city and province on a second line when city is set, e.g. address A, city C,
			// province P gives A, then C (P).
			return address + (city == null ? "" : "\n" + city + " (" + province + ")");
		}

		@Override
		public float getDistance() {
			return distance;
		}

		@Override
		public List<NumberInfo> getPhones() {
			return phones;
		}

		@Override
		public String getType() {
			// Listings carry no type, availability, ETA or likes, so these answer null, false, 0
			// and 0.
			return null;
		}

		@Override
		public boolean isAvailable() {
			return false;
		}

		@Override
		public int getETA() {
			return 0;
		}

		@Override
		public int getLikes() {
			return 0;
		}

		@Override
		public float getLongitude() {
			// Coordinates arrive as doubles and are narrowed to float.
			return (float) longitude;
		}

		@Override
		public float getLatitude() {
			return (float) latitude;
		}

		@Override
		public String getCategory() {
			// Requires the category object to be present.
			return category.description;
		}

		@Override
		public PointType getPointType() {
			// Every listing result maps to the same point type.
			return PointType.EMERGENCY_UTILITIES;
		}

	}
}
