/*
 * Gson model of one titled, typed group of string items in a detail response.
 */
package it.seat.gialloemergenza.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cluster {

	@SerializedName("type")
	private String				mType;
	@SerializedName("title")
	private String				mTitle;
	@SerializedName("items")
	private ArrayList<Item>	mItems;

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

	public ArrayList<Item> getItems() {
		return mItems;
	}

	/**
	 * Non-static inner class; each item holds a single value string.
	 */
	public class Item {
		@SerializedName("value")
		private String	mValue;

		public String getValue() {
			return mValue;
		}
	}
}
