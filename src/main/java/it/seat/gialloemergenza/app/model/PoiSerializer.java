/*
 * Base Gson serializer that flattens any ContactPG into the JSON shape shared by its subclasses,
 * with HTML-escaped text and readable distance and time strings.
 */
package it.seat.gialloemergenza.app.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.seat.gialloemergenza.app.utils.Strings;

import java.lang.reflect.Type;

public abstract class PoiSerializer implements JsonSerializer<ContactPG> {

	@Override
	public JsonElement serialize(ContactPG src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = new JsonObject();
		obj.addProperty("id", src.getId());
		obj.addProperty("name", TextUtils.htmlEncode(src.getName()));
		// Escaping before the newline swap keeps the inserted br tags intact; in the other order
		// they would be escaped into plain text.
		obj.addProperty("address", TextUtils.htmlEncode(src.getAddress()).replaceAll("\n", "<br/>"));
		obj.addProperty("lon", src.getLongitude());
		obj.addProperty("lat", src.getLatitude());
		obj.addProperty("likes", src.getLikes());
		obj.addProperty("distance", Strings.metersToNiceDistance(src.getDistance()));
		obj.addProperty("eta", Strings.minutesToNiceTime(src.getETA()));
		// Phones go through the context, so Gson's normal mapping of NumberInfo applies.
		obj.add("phones", context.serialize(src.getPhones()));
		obj.addProperty("pointType", src.getPointType().toString());
		return obj;
	}

}
