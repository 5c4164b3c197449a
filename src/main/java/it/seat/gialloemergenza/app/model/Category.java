/*
 * Maps one category node of a Simple XML tree, whose child element nests sub-categories, and reads
 * the same fields from JSON through Gson under code and description. Resource-name getters drop
 * the file extension, getChildrenCodes collects leaf codes recursively, and marker prefixes fall
 * back to the main category that Child.findCategoryByName sets.
 */
package it.seat.gialloemergenza.app.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "category", strict = false)
public class Category implements Serializable {

	@Element(name = "background", required = false)
	private String	mBackground;
	@Element(name = "child", required = false, type = Child.class)
	private Child		mChild;
	@Element(name = "code", required = false)
	@SerializedName("code")
	private String	mCode;
	@Element(name = "headerBgImg", required = false)
	private String	mHeaderBgImg;
	@Element(name = "icon", required = false)
	private String	mIcon;
	@Element(name = "group", required = false)
	private Boolean	mGroup	= true;

	@Element(name = "markerPrefix", required = false)
	private String	mMarkerPrefix;

	@Element(name = "searchable", required = false)
	private Boolean	mSearchable;
	@Element(name = "rgb", required = false)
	private String	mRgb;

	@Element(name = "name", required = false)
	@SerializedName("description")
	private String	mName;

	/**
	 * Not mapped from XML; filled by setMainCategory.
	 */
	private Category mMainCategory;
	public Boolean isGroup() {
		return mGroup;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public Boolean isSearchable() {
		return mSearchable;
	}

	public Child getChild() {
		return mChild;
	}

	public String getBackgroundResourceName() {
		if (mBackground == null)
			return null;
		else {
			// Cuts at the last dot unless it is at index 0: bg.png gives bg, a.b.png gives a.b,
			// while .png and bg stay whole.
			int end = (mBackground.lastIndexOf(".") > 0) ? mBackground.lastIndexOf(".") : mBackground.length();
			return mBackground.substring(0, end);
		}
	}

	public int getColor() {
		// Expects three comma-separated integers without spaces, e.g. 255,0,0 gives red; a null
		// value, fewer parts or padded numbers throw.
		String[] rgbStrings = mRgb.split(",");
		return Color.rgb(Integer.parseInt(rgbStrings[0]), Integer.parseInt(rgbStrings[1]), Integer.parseInt(rgbStrings[2]));
	}

	public String getIconResourceName() {
		if (mIcon == null)
			return null;
		else {
			int end = (mIcon.lastIndexOf(".") > 0) ? mIcon.lastIndexOf(".") : mIcon.length();
			return mIcon.substring(0, end);
		}
	}

	public ArrayList<String> getChildrenCodes() {
		ArrayList<String> codes = new ArrayList<String>();
		// Only leaves contribute codes: a group A holding leaves B and C yields B and C, not A.
		if ((getChild() == null) || (getChild().getCategories() == null))
			codes.add(getCode());
		else
			for (Category cat : getChild().getCategories())
				codes.addAll(cat.getChildrenCodes());
		return codes;
	}

	public String getHeaderBgImg() {
		return mHeaderBgImg;
	}

	public String getMarkerPrefix() {
		// Without its own prefix, the main category must have been set.
		return mMarkerPrefix != null ? mMarkerPrefix : mMainCategory.getMarkerPrefix();
	}

	public void setMarkerPrefix(String newMarkerPrefix) {
		mMarkerPrefix = newMarkerPrefix;
	}

	public void setColor(String newRgb) {
		mRgb = newRgb;
	}

	public String getRgb() {
		return mRgb;
	}

	public void setHeaderBgImg(String headerBgImg) {
		mHeaderBgImg = headerBgImg;
	}

	public void setMainCategory(Category mainCategory) {
		mMainCategory = mainCategory;
	}

	public Category getMainCategory() {
		return mMainCategory;
	}
}
