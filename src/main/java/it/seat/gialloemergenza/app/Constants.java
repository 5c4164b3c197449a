/*
 * Collects the app's shared configuration: SharedPreferences keys, web-service URL templates,
 * query-parameter maps, and paging and timing limits. The URL fields are format strings built
 * once, when the class loads, by joining ConstantsHost host prefixes with paths. The host choice
 * ConstantsHost makes from system properties is therefore fixed from then on. Callers fill the %s,
 * %f and %d slots with String.format.
 */
package it.seat.gialloemergenza.app;

import android.util.SparseArray;

import it.seat.gialloemergenza.app.model.NumberInfo;
import it.seat.gialloemergenza.app.model.PushDeviceRegistration;
import it.seat.gialloemergenza.app.model.adapter.wrapper.TabItem;
import it.seat.gialloemergenza.app.model.adapter.wrapper.TrovaQuiItem;
import it.seat.gialloemergenza.app.utils.QueryMap;

import java.util.HashMap;

public class Constants {

	/**
	 * Final only fixes the reference; the map itself stays mutable and is shared by every reader.
	 */
	public static final HashMap<String, TrovaQuiItem[]> TQSECTION = new HashMap<String, TrovaQuiItem[]>();

	/**
	 * A zero-length array, so any loop over it does nothing and any index access throws.
	 */
	public static final TabItem[] TQTAB = new TabItem[]{};

	public static final int MINIMUM_TIME = 5000;

	public static final float MININUM_DISTANCE = 5.0f;

	public static final int MAX_AUTOCOMPLETE_RESULTS = 10;

	public static final int MAX_DISTANCE = 50;


	public static final long MAX_TIME = 1000 * 60 * 5; // milliseconds * seconds * minutes = 5 minutes

	public static final String GEO_URI_STRING = "geo:0,0?q=%f,%f(%s)";

	public static final String GEO_URI_STRING_ADDRESS = "geo:0,0?q=%s";

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


	/**
	 * The string values, not the field names, are the keys under which settings are stored, and
	 * some differ from their names (PREFS_ADMIN_ACTIVE_LOCATION is stored as
	 * "ADMIN_ACTIVE_LOCATION"); changing a value makes data saved under the old key unreachable.
	 */
	public static final String PREFS_NAME = "appemergenze";

	public static final String PREFS_LAST_MANUAL_SEARCH = "PREFS_LAST_SEARCH_LOCATION";


	/**
	 * GpsLocationReceiver reads this flag and PREFS_ADMIN_TRACK_USER_GPS with a default of true,
	 * so an unset flag counts as enabled.
	 */
	public static final String PREFS_LOCCURPOS_ENABLED = "PREFS_LOCCURPOS_ENABLED";

	public static final String PREFS_REMEMBER_PASSWORD = "PREFS_REMEMBER_PASSWORD";

	public static final String PREFS_LOGIN_TOKEN = "PREFS_LOGIN_TOKEN";

	public static final String PREFS_LOGIN_NAME = "PREFS_LOGIN_NAME";

	public static final String PREFS_ADMIN_ACTIVE_LOCATION = "ADMIN_ACTIVE_LOCATION";

	public static final String PREFS_ADMIN_ACTIVE_LOCATION_JSON = "PREFS_ADMIN_ACTIVE_LOCATION_JSON";

	public static final String PREFS_ADMIN_TRACK_USER_GPS = "ADMIN_TRACK_USER_GPS";


	public static final String PREFS_CALL_LIST = "PREFS_CALL_LIST";

	public static final String PREFS_CALL_LIST_COUNT = "PREFS_CALL_LIST_COUNT";


	public static final PushDeviceRegistration.OSType THIS_OS = PushDeviceRegistration.OSType.ANDROID;

	public static final String THIS_OS_VERSION = "0";

	/**
	 * Not final, so any code can reassign it, and every reader sees the latest value.
	 */
	public static String UUID = "";


	public static final String CATEGORY_CODE_SEPARATOR = "|";

	public static final String URL_PRIVACY = ConstantsHost.EMBO_HOST + "/static/privacy.html";

	public static final String URL_LEGALI = ConstantsHost.EMBO_HOST + "/static/legal.html";


	/**
	 * The double-brace anonymous subclass fills the map once. LISTING_PG and DETAIL_PG concatenate
	 * its text at class load, so later puts do not change those URLs. Static fields initialize top
	 * to bottom, so this map must stay above them, as SSO_LOGIN_PARAM must stay above
	 * SSO_LOGIN_FORM.
	 */
	public static final QueryMap DEFAULT_PARAM = new QueryMap() {{
		put("device", "android");
		put("version", "1.0");
		put("client", "gemobile");
		put("output", "json");
	}};

	public static final int HTTP_TIMEOUT_CONNECTION = 30000;

	public static final int HTTP_TIMEOUT_DATA = 60000;
	/**
	 * Specifica tutte le caratteristiche di search
	 */
	public static final String SEARCH_PARAM_ROUTE = "lx=%f&ly=%f&ex=%f&ey=%f&rt=%s&pt=%s&mdf=wp,sd,ss,lc,rel,meta,%s&xpix=%d&ypix=%d&date=%s";

	public static final String LBS_PARAM_GEO = "loclon=%f&loclat=%f";

	public static final String LBS_PARAM_TOPOTIPO = "topotipo=%d&nresout=%d&sito=appAndroid";

	public static final String REVERSE_PARAM_GEO = "x=%f&y=%f";

	/**
	 * Takes two %s values, then the DEFAULT_PARAM text. LISTING_PG_PAGE_PARAMS and
	 * LISTING_PG_BY_LOC or LISTING_PG_BY_WHERE are separate fragments, the last two carrying their
	 * own & separators on both sides.
	 */
	public static final String LISTING_PG = ConstantsHost.HOST + "%s?rgc=6&what=%s&"+DEFAULT_PARAM;

	public static final String LISTING_PG_PAGE_PARAMS = "pagesize=%d&page=%d&sortby=distance";

	public static final String LISTING_PG_BY_LOC = "&lat=%f&lon=%f&";

	public static final String LISTING_PG_BY_WHERE = "&where=%s&";

	public static final String DETAIL_PG = ConstantsHost.HOST + "detailpg?id=%s&"+DEFAULT_PARAM;

	public static final String DETAIL_PG_REVIEWS_PATH = "recensioni";

	public static final String PBMOB = ConstantsHost.PBMOB_HOST + "cgi-bin/aemob.cgi?";

	public static final String NAVIGATION_INTENT_URI_BASE = "geo:0,0?q=";
	public static final String NAVIGATION_INTENT_PARAMS = "%s@%f,%f";

	/**
	 * url GioialloEmergenze
	 */
	public static final String EMBO_PUBLIC_WS = ConstantsHost.EMBO_HOST + "ws/api/public";

	public static final String EMBO_PRIVATE_WS = ConstantsHost.EMBO_HOST + "ws/api/private";

	/**
	 * One %s, then two %f values; EMBO_SEARCHLIST_BY_CODES has the same slot order.
	 */
	public static final String EMBO_SEARCHLIST = EMBO_PUBLIC_WS + "/search/free/%s/%f/%f";

	public static final String EMBO_SEARCHLIST_BY_CODES = EMBO_PUBLIC_WS + "/search/category/%s/%f/%f";

	public static final int RESULTS_PER_PAGE = 20;

	public static final String EMBO_SEARCHLIST_PAGE_PARAMS = "num=%d&start=%d&rank=%d";

	public static final int DEFAULT_RADIUS = 100;

	/**
	 * asset
	 */
	public static final String ASSETS_BASE_URI = "file:///android_asset";

	public static final String MAPS_MAP_HTML_ASSET = "/maps/map.html";

	public static final String MARKER_PREFIX_UTILITIES = "marker_";

	public static final String SYSTEM_FEATURE_MULTITOUCH = "android.hardware.touchscreen.multitouch";

	/**
	 * Both mobile number types share one icon. A type with no entry gets null from get, which
	 * throws if unboxed to int.
	 */
	public static final HashMap<String, Integer> PHONE_TYPE_TO_RESOURCE = new HashMap<String, Integer>(){{
		put(NumberInfo.TYPE_LAND, R.drawable.telefono_1);
		put(NumberInfo.TYPE_FAX, R.drawable.fax);
		put(NumberInfo.TYPE_MOBILE, R.drawable.mobile);
		put(NumberInfo.TYPE_MOBILE2, R.drawable.mobile);
	}};

	/**
	 * push url
	 */
	public static final String PUSH_NOTIFICATION = EMBO_PUBLIC_WS + "/push/device";
	public static final String CALL_ANALYTICS =  EMBO_PUBLIC_WS + "/analytics";

	/**
	 * card Emergenze
	 */
	public static final String EMERGENZE_CAT_PB = ConstantsHost.EMBO_HOST + "static/useful_numbers.xml";

	public static final int EMERGENZE_DEFAULT_PAGE = 1;

	public static final int EMERGENZE_RESULTS_PER_PAGE = 100;

	/**
	 * SSO urls
	 */
	public static final String SSO_CLIENTID = "YOUR_SSO_CLIENT_ID";
	public static final QueryMap SSO_LOGIN_PARAM = new QueryMap() {{
		put("client_id", SSO_CLIENTID);
		put("client_secret", ConstantsHost.SSO_CLIENTSECRET);
		put("oauth_service_version","v2");
	}};

	public static final String SSO_PROFILE = EMBO_PRIVATE_WS + "/profile/users";
	public static final QueryMap SSO_PROFILE_PARAM = new QueryMap() {{
		put("clientId", SSO_CLIENTID);
		put("clientSecret", ConstantsHost.SSO_CLIENTSECRET);
	}};

	/**
	 * Login function: SSO_LOGIN_FORM goes in the body of a POST to SSO_LOGIN, never in the url
	 */
	public static final String SSO_LOGIN = ConstantsHost.SSO_HOST+"oauth/oauth_auto";
	//%s= user mail
	//%s= password
	public static final String SSO_LOGIN_FORM = "auth_username=%s&auth_password=%s&"+SSO_LOGIN_PARAM;

	/**
	 * Admin availability for business user
	 */
	public static final String ADMIN_LOCATIONS = EMBO_PRIVATE_WS + "/profile/%s/locations?grouped=true";

	public static final String ADMIN_LOCATION_AVAILABILITY = EMBO_PRIVATE_WS + "/profile/%s/availabilities";

	public static final String ADMIN_LOCATION_AVAILABILITY_UPDATE = EMBO_PRIVATE_WS + "/availability/%s/%s";

	public static final String CHECK_NEED_REVIEW = EMBO_PUBLIC_WS+"/review/can/%s/%s";

	public static final String CONTACT_REVIEW = EMBO_PUBLIC_WS+"/review";


	/**
	 * GcmIntentService compares a push "action" URI's path with this. On a match it uses
	 * notification id 1 and reads the PUSH_PARAM_LOCATIONID query parameter. If that parameter is
	 * absent it shows nothing; otherwise it posts a LocationAvailability set to false on the bus.
	 */
	public static final String PUSH_ACTION_PATH_ADMIN_AVAILABILITY = "/admin/availability";
	public static final String PUSH_ACTION_PATH_REVIEW = "/home/review";
	public static final String PUSH_PARAM_LOCATIONID = "locationId";

	/**
	 * other
	 */
	public static final SparseArray<String> DBCOLOR_TO_SEARCHENGINE = new SparseArray<String>(){{
		put(1, "searchpb");
		put(19, "searchtaxi");
	}};

	public static final int EMBO_PARAMS_RANK_AVAILABILITY = 0;

	public static final int EMBO_PARAMS_RANK_DISTANCE = 1;

	public static final String MARKET_URI_TUTTOCITTANAV_ANDROID = "market://details?id=it.tuttocittanav.android";

    public static final String MARKET_URI_PLAYSERVICES = "market://details?id=com.google.android.gms";
}
