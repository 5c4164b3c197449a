/*
 * Gson model of a search response whose content holds paging data and contacts under short JSON
 * keys. Each contact adapts those fields to ContactPG: the display name prefers the sign, the id
 * comes from the ums block, phones are split from one comma list and the point type follows tipo
 * and availability. ContactSerializer adds category and the secondary name to PoiSerializer's
 * output.
 */
package it.seat.gialloemergenza.app.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.annotations.SerializedName;

import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchCategory implements Serializable {

	public Content	content;

	public static class ContactSerializer extends PoiSerializer {
		@Override
		public JsonElement serialize(ContactPG src, Type typeOfSrc, JsonSerializationContext context) {
			// Accepts only Content.Contact values; any other ContactPG fails this cast.
			Content.Contact contact = (Content.Contact) src;
			JsonObject obj = (JsonObject) super.serialize(contact, typeOfSrc, context);
			obj.addProperty("category", TextUtils.htmlEncode(contact.getCategory()));
			// getInsegna is null only when the sign is null, and then the key is left out; with a
			// sign it holds the contact's name.
			if (contact.getInsegna() != null)
				obj.addProperty("insegna", contact.getInsegna());
			return obj;
		}
	}

	public class Content implements Serializable {
		public List<Contact>	contacts;
		public Response		response;

		/**
		 * Page number, result count and results per page of the search.
		 */
		public class Response implements Serializable {
			@SerializedName("pg")
			public int	numPagina;
			@SerializedName("nr")
			public int	numRisultati;
			@SerializedName("ns")
			public int	risultatiPerPagina;
			public int	rank;
		}

		public class Contact implements ContactPG, Serializable {
			public static final String	PHONE_LIST_SEPARATOR	= ",";
			public static final String	TYPE_CONTACT_KEYWORD		= "k", TYPE_CONTACT_ADVERTISER = "a", TYPE_CONTACT_INSERCTION = "s",
					TYPE_CONTACT_FREE = "f";
			@SerializedName("dist")
			public int						distanza;
			@SerializedName("id")
			public String					locationId;
			@SerializedName("na")
			public String					name;
			@SerializedName("tipo")
			public String					tipo;
			@SerializedName("si")
			public String					insegna;
			@SerializedName("ad")
			public String					indirizzo;
			@SerializedName("cp")
			public String					cap;
			@SerializedName("lo")
			public String					localita;
			@SerializedName("pr")
			public String					provincia;
			@SerializedName("reviews")
			private int						likes;
			@SerializedName("rg")
			public String					regione;
			@SerializedName("te")
			public String					telefono;
			@SerializedName("available")
			public boolean				disponibile;
			@SerializedName("ums")
			public Ums						ums;

			@SerializedName("time")
			private int						time;
			@SerializedName("cx")
			public float					longitude;
			@SerializedName("cy")
			public float					latitude;
			@SerializedName("category")
			public String					category;
			@SerializedName("ed")
			public String					userId;

			@Override
			public int getETA() {
				return time;
			}

			@Override
			public int getLikes() {
				return likes;
			}

			@Override
			public float getLongitude() {
				return longitude;
			}

			@Override
			public float getLatitude() {
				return latitude;
			}

			@Override
			public String getCategory() {
				return category;
			}

			@Override
			public PointType getPointType() {
				// Insertion contacts (tipo s) show as available or standby from disponibile; every
				// other tipo, null included, is generic.
				return TYPE_CONTACT_INSERCTION.equals(tipo) ? isAvailable() ? PointType.EMERGENCY_DISPONIBILE : PointType.EMERGENCY_STANDBY
						: PointType.EMERGENCY_GENERICO;
			}



			public class Ums implements Serializable {
				@SerializedName("rel")
				public String	rel;
				@SerializedName("value")
				public String	value;
			}
			@Override
			public String getId() {
				// Requires the ums block; the id is its rel value, not the id field.
				return ums.rel;
			}

			@Override
			public String getName() {
				// A non-empty sign wins and getInsegna then returns name, so the two swap: sign S
				// and name N give getName S and getInsegna N; without a sign, getName is N.
				return insegna != null && !insegna.isEmpty() ? insegna : name;
			}

			public String getInsegna() {
				return insegna != null && !insegna.isEmpty() ? name : insegna;
			}

			@Override
			public String getAddress() {
				// Adds locality and province on a second line when locality is set, which
				// PoiSerializer turns into a br tag.
				return indirizzo + (localita == null ? "" : "\n" + localita + " (" + provincia + ")");
			}

			@Override
			public float getDistance() {
				return distanza;
			}

			@Override
			public List<NumberInfo> getPhones() {
				List<NumberInfo> phones = new ArrayList<NumberInfo>();
				// Blank parts are dropped but kept parts are not trimmed: 0612,, 0634 gives 0612
				// and 0634 with a leading space; types stay null, so each reads as land.
				for (String num : telefono.split(PHONE_LIST_SEPARATOR)) {
					if (num.trim().length() > 0) {
						phones.add(new NumberInfo(num, null));
					}
				}
				return phones;
			}

			@Override
			public String getType() {
				return tipo;
			}

			@Override
			public boolean isAvailable() {
				return disponibile;
			}

			public String getUserId() {
				return userId;
			}

			public Ums getUms() {
				return ums;
			}

			public boolean isProntoIntervento() {
				// True for insertion and keyword contacts; tipo must not be null here.
				return tipo.equals(TYPE_CONTACT_INSERCTION) || tipo.equals(TYPE_CONTACT_KEYWORD);
			}

		}

	}

}
