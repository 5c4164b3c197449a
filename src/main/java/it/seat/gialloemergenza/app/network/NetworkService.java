/*
 * Builds requests for the app's remote services and starts each one as an asynchronous HTTPTask.
 * Each public method fills a URL template from Constants or ConstantsHost, and some first
 * serialize a model object with Gson into a UTF-8 body. Each then passes a request identifier and
 * the class the response is parsed into to one of three private executeHTTPTask overloads. The GET
 * and POST overloads delegate to the one with an explicit method, which builds the task and hands
 * it to launchHttpTask. All methods share the route date formatter and the interceptor that asks
 * the server for JSON.
 */
package it.seat.gialloemergenza.app.network;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.ConstantsHost;
import it.seat.gialloemergenza.app.model.CallAnalytics;
import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.DetailPG;
import it.seat.gialloemergenza.app.model.EmergencyCategory;
import it.seat.gialloemergenza.app.model.ListingPG;
import it.seat.gialloemergenza.app.model.PushDeviceRegistration;
import it.seat.gialloemergenza.app.model.SSO.LoginResponse;
import it.seat.gialloemergenza.app.model.SSO.UserResponse;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.UserLogin;
import it.seat.gialloemergenza.app.model.admin.LocationAvailability;
import it.seat.gialloemergenza.app.model.admin.UserLocationsResponse;
import it.seat.gialloemergenza.app.model.js.Coord;
import it.seat.gialloemergenza.app.model.lbs.LBSRoot;
import it.seat.gialloemergenza.app.model.reverse.ReverseRoot;
import it.seat.gialloemergenza.app.utils.Strings;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

import timber.log.Timber;

public class NetworkService {

    /**
     * Identifiers handed to each HTTPTask along with the request, so that results of different
     * requests can be told apart; the public ones are meant for callers to match against.
     */
    public static final String REQ_USEFULNUMBERS = "REQ_USEFULNUMBERS";
    public static final String REQ_LISTINGPG = "REQ_LISTINGPG";
    public static final String REQ_REVERSE = "REQ_REVERSE";
    public static final String REQ_ROUTE = "REQ_ROUTE";
    public static final String REQ_SEARCHRESULT = "REQ_SEARCHRESULT";
    public static final String REQ_LBS = "REQ_LBS";
    public static final String REQ_SSO_LOGIN = "REQ_SSO_LOGIN";
    public static final String REQ_SSO_PROFILE = "REQ_SSO_PROFILE";
    public static final String REQ_CONTACT_DETAIL = "REQ_CONTACT_DETAIL";
    public static final String REQ_CHECK_NEED_REVIEW = "REQ_CHECK_NEED_REVIEW";

    /**
     * Private identifier shared by the fire-and-forget posts in sendCallAnalytic and sendReview.
     */
    private static final String REQ_GENERIC = "REQ_GENERIC";

    public static final String REQ_ADMIN_LOCATIONS = "REQ_ADMIN_LOCATIONS";
    public static final String REQ_ADMIN_LOCATION_AVAILABILITY = "REQ_ADMIN_LOCATION_AVAILABILITY ";
    public static final String HTTP_HEADER_JSON_UTF8 = "application/json;charset=UTF-8";

    /**
     * Formats the current local time for the route request without a time zone; Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private static SimpleDateFormat FORMATTER_ROUTE   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final String HTTP_HEADER_KEY_AUTHORIZATION = "Authorization";


    /**
     * Plain GET with no interceptor, so no Accept header is added to this request.
     */
    public static void reqEmergencyCategories() {
        executeHTTPTask(Constants.EMERGENZE_CAT_PB, REQ_USEFULNUMBERS, EmergencyCategory.class, null);
    }



    public static void reqListing(EmergencyCategory.EmergencyResult.EmergencyBranch pCategory, String pWhere, int resultsPerPage, int startPage) {
        // Placeholders are filled in order: the search engine mapped from the branch's engine, the
        // branch id, the percent-encoded place text, the page size and the page number. Locale.US
        // keeps any number formatting stable.
        String url =  String.format(Locale.US, Constants.LISTING_PG + Constants.LISTING_PG_BY_WHERE + Constants.LISTING_PG_PAGE_PARAMS,
                Constants.DBCOLOR_TO_SEARCHENGINE.get(pCategory.getEngine()),
                pCategory.getId(),
                Uri.encode(pWhere),
                resultsPerPage,
                startPage);
        executeHTTPTask(url, REQ_LISTINGPG, ListingPG.class, null);
    }

    public static void reqListing(EmergencyCategory.EmergencyResult.EmergencyBranch pCategory, Location pWhere, int resultsPerPage, int startPage) {
        // Location variant: the encoded mobile detail URL takes the second slot, and latitude is
        // passed before longitude here, unlike the search and reverse requests.
        String url =  String.format(Locale.US, Constants.LISTING_PG + Constants.LISTING_PG_BY_LOC + Constants.LISTING_PG_PAGE_PARAMS,
                Constants.DBCOLOR_TO_SEARCHENGINE.get(pCategory.getEngine()),
                Uri.encode(pCategory.getUrlDetailMobile()),
                pWhere.getLatitude(),
                pWhere.getLongitude(),
                resultsPerPage,
                startPage);
        executeHTTPTask(url, REQ_LISTINGPG, ListingPG.class, null);
    }


    public static void reqSSOLogin(String pUser, String pPass){

        // Both credentials are percent-encoded, so an '&' or '=' in a password cannot split or
        // corrupt the form fields.
        String form = String.format(Constants.SSO_LOGIN_FORM,
                Uri.encode(pUser),
                Uri.encode(pPass));

        BasicHeader h = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
        StringEntity se = new StringEntity(form, "UTF-8");
        se.setContentType(h);
        // POST with the form Content-Type both on the entity and as a request header; the
        // interceptor asks for a JSON response.
        executeHTTPTask(Constants.SSO_LOGIN, se, REQ_SSO_LOGIN, LoginResponse.class, jsonRequestInterceptor, h);

    }

    public static void reqSSOProfile(){
        // The access token from the UserLogin singleton is sent as the whole Authorization value,
        // with no scheme prefix; the reply is parsed as an array.
        BasicHeader authenticationHeader=new BasicHeader(HTTP_HEADER_KEY_AUTHORIZATION, UserLogin.getInstance().getAccessToken());

        executeHTTPTask(HTTPTask.MethodType.GET,  Constants.SSO_PROFILE, null, REQ_SSO_PROFILE,UserResponse[].class, jsonRequestInterceptor, authenticationHeader);
    }

    public static void reqAdminLocations(String locationId){

        // The location id is percent-encoded before it goes into the URL path.
        String url = String.format(Constants.ADMIN_LOCATIONS, Uri.encode(locationId));

        BasicHeader authenticationHeader=new BasicHeader(HTTP_HEADER_KEY_AUTHORIZATION, UserLogin.getInstance().getAccessToken());

        executeHTTPTask(HTTPTask.MethodType.GET, url, null, REQ_ADMIN_LOCATIONS,UserLocationsResponse.class, jsonRequestInterceptor, authenticationHeader);

    }

    public static void reqContactDetail(String id)
    {
        // The id is inserted as is, so it must already be safe to use in a URL.
        String url = String.format(Constants.DETAIL_PG, id);
        executeHTTPTask(url, REQ_CONTACT_DETAIL, DetailPG.class, null);
    }

	public static void reqLocationAvailability(String aggregationId) {
        BasicHeader authenticationHeader=new BasicHeader(HTTP_HEADER_KEY_AUTHORIZATION, UserLogin.getInstance().getAccessToken());
        // The aggregation id is inserted unencoded, and the reply is parsed as an array of
        // availabilities.
        String url=String.format(Constants.ADMIN_LOCATION_AVAILABILITY, aggregationId);

        executeHTTPTask(HTTPTask.MethodType.GET, url, null, REQ_ADMIN_LOCATION_AVAILABILITY,LocationAvailability[].class, jsonRequestInterceptor, authenticationHeader);
	}

    public static void updateLocationAvailability(LocationAvailability locationAvailability) {

        BasicHeader authenticationHeader=new BasicHeader(HTTP_HEADER_KEY_AUTHORIZATION, UserLogin.getInstance().getAccessToken());
        BasicHeader h = new BasicHeader("Content-Type", HTTP_HEADER_JSON_UTF8);

        // Overwrites the caller's object with the device UUID before serializing, so the mutation
        // stays visible to the caller.
        locationAvailability.setUuid(Constants.UUID);
        String url=String.format(Constants.ADMIN_LOCATION_AVAILABILITY_UPDATE, locationAvailability.getLocationId(),locationAvailability.getId());
        StringEntity se = null;

        Gson gson = new GsonBuilder().create();

        try {
            // A default Gson serializes every non-transient field; unlike sendReview, no @Expose
            // filter applies.
            se = new StringEntity(gson.toJson(locationAvailability),"UTF-8");
            se.setContentType(h);

            Timber.d("locationAvailab:" + gson.toJson(locationAvailability));

            // PUT with both the JSON Content-Type and the Authorization header; the reply is
            // parsed as a single availability.
            executeHTTPTask(HTTPTask.MethodType.PUT, url, se, REQ_ADMIN_LOCATION_AVAILABILITY,LocationAvailability.class, jsonRequestInterceptor, h,authenticationHeader);

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

    }

    public static void reqFreeSearchResult(String pCategoryName, Location location, int resultsPerPage, int startPage) {

        // Longitude comes before latitude, and both are cast to float, which keeps only about
        // seven significant digits. The offset is resultsPerPage * startPage, so pages are
        // zero-based: 20 per page on page 2 gives offset 40.
        String url=String.format(Locale.US, Constants.EMBO_SEARCHLIST + "?" + Constants.EMBO_SEARCHLIST_PAGE_PARAMS,
                Uri.encode(pCategoryName),
                (float)location.getLongitude(),
                (float)location.getLatitude(),
                resultsPerPage,
                resultsPerPage * startPage,
                Constants.EMBO_PARAMS_RANK_AVAILABILITY);

        executeHTTPTask(url, REQ_SEARCHRESULT, SearchCategory.class, jsonRequestInterceptor);
    }

    public static void reqSearchResult(ArrayList<String> categoryID, Location location, int resultsPerPage, int startPage,int orderBy) {

        // Category codes are joined with the separator and encoded as one parameter, and orderBy
        // takes the slot that holds the fixed rank constant in the free search. No interceptor is
        // passed here.
        String url=String.format(Locale.US, Constants.EMBO_SEARCHLIST_BY_CODES + "?" + Constants.EMBO_SEARCHLIST_PAGE_PARAMS,
                Uri.encode(Strings.join(Constants.CATEGORY_CODE_SEPARATOR, categoryID)),
                (float)location.getLongitude(),
                (float)location.getLatitude(),
                resultsPerPage,
                resultsPerPage * startPage,
                orderBy);

        executeHTTPTask(url, REQ_SEARCHRESULT, SearchCategory.class, null);
    }


    public static void getReverse(double lng, double lat){

        // Coordinates go in as floats, longitude first, matching the method's parameter order.
        String url=String.format(Locale.US, ConstantsHost.REVERSE + Constants.REVERSE_PARAM_GEO, (float)lng, (float)lat);

        executeHTTPTask(url, REQ_REVERSE, ReverseRoot.class, null);
    }




    public static void getRoute(Coord from, Coord to, int mapWidth, int mapHeight){

		// The literals "c", "f" and "" fill fixed template slots. The last slot gets the current
		// time formatted by FORMATTER_ROUTE.
		String url =  String.format(Locale.US, ConstantsHost.ROUTE + Constants.SEARCH_PARAM_ROUTE,
                from.getLon(),
                from.getLat(),
                to.getLon(),
                to.getLat(),
                "c",
                "f","",
                mapWidth,
                mapHeight,
                FORMATTER_ROUTE.format(Calendar.getInstance().getTimeInMillis()));

        // The reply is kept as a raw String instead of being parsed into a model.
        executeHTTPTask(url, REQ_ROUTE, String.class, null);
    }

    public static void getLBSKey(String key){
        String url = String.format(ConstantsHost.LBS, Uri.encode(key));
        // Appends the topotipo parameters with the fixed values -1 and 10 after the encoded key.
        url += String.format("&" + Constants.LBS_PARAM_TOPOTIPO, -1, 10);



        executeHTTPTask(url, REQ_LBS, LBSRoot.class, null);

    }


    public static void registerGCMId(String regid) {

        // The registration body pairs the device UUID and OS details with the push token received
        // as regid.
        PushDeviceRegistration pdr = new PushDeviceRegistration();
        pdr.setUuid(Constants.UUID);
        pdr.setOsType(Constants.THIS_OS);
        pdr.setOsVersion(Constants.THIS_OS_VERSION);
        pdr.setPushToken(regid);

        StringEntity se = null;

        Gson gson = new GsonBuilder().create();



        try {
            BasicHeader h = new BasicHeader("Content-Type", HTTP_HEADER_JSON_UTF8);
            se = new StringEntity(gson.toJson(pdr), "UTF-8");
            se.setContentType(h);

            Timber.d("pdr:" + gson.toJson(pdr));

            // POST with a null identifier, unlike the other posts, which pass REQ_GENERIC.
            executeHTTPTask(Constants.PUSH_NOTIFICATION, se, null, PushDeviceRegistration.class, jsonRequestInterceptor, h);

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }


    /**
     * contact.ums must be non-null, because its rel field is read while the body is built.
     */
    public static void sendCallAnalytic(SearchCategory.Content.Contact contact, String calledNumber) {

        CallAnalytics callAnalytics = new CallAnalytics();


        callAnalytics.setUuid(Constants.UUID);
        callAnalytics.setOsType(Constants.THIS_OS);
        callAnalytics.setCC(calledNumber);
        callAnalytics.setUserId(contact.userId);
        callAnalytics.setUrlMiniSite(contact.ums.rel);
        callAnalytics.setLocationId(contact.locationId);

        StringEntity se = null;

        Gson gson = new GsonBuilder().create();



        try {
            BasicHeader h = new BasicHeader("Content-Type", HTTP_HEADER_JSON_UTF8);
            se = new StringEntity(gson.toJson(callAnalytics), "UTF-8");
            se.setContentType(h);

            Timber.d("sendCallAnalytic:" + gson.toJson(callAnalytics));

            executeHTTPTask(Constants.CALL_ANALYTICS, se, REQ_GENERIC, CallAnalytics.class, jsonRequestInterceptor, h);

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }


    }

    public static void checkNeedReview(SearchCategory.Content.Contact contact) {

        String url=String.format(Constants.CHECK_NEED_REVIEW, Constants.UUID, Uri.encode(contact.userId));
        // The identifier ends with the contact's userId, so concurrent checks for different
        // contacts produce distinct identifiers; the reply is parsed as a Boolean.
        executeHTTPTask(url, REQ_CHECK_NEED_REVIEW+contact.userId, Boolean.class, null);

    }


    public static void sendReview(CallContactReview callContactReview, boolean contacted, boolean recommend) {

        // Sets the two answers on the caller's object before it is serialized.
        callContactReview.setRecommend(recommend);
        callContactReview.setContacted(contacted);

        StringEntity se = null;

        // Only fields marked with @Expose are written, so other fields of the review stay out of
        // the body.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();


        try {
            BasicHeader h = new BasicHeader("Content-Type", HTTP_HEADER_JSON_UTF8);
            se = new StringEntity(gson.toJson(callContactReview), "UTF-8");
            se.setContentType(h);

            Timber.d(gson.toJson(callContactReview));
            executeHTTPTask(Constants.CONTACT_REVIEW, se, REQ_GENERIC, CallContactReview.class, jsonRequestInterceptor, h);

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }


    }


    /**
     * GET helper: it sends no body and casts null to BasicHeader[], so the varargs parameter
     * receives null instead of an empty array.
     */
    private static <T> void executeHTTPTask(String pUrl, String pIdentifier, Class<T> pClass, HttpRequestInterceptor pHttpRequestInterceptor) {

        //GET request so we send null...
        executeHTTPTask(HTTPTask.MethodType.GET, pUrl, null, pIdentifier, pClass, pHttpRequestInterceptor, (BasicHeader[]) null);
    }

    /**
     * POST helper: it forwards the body and any headers unchanged.
     */
    private static <T> void executeHTTPTask(String pUrl, AbstractHttpEntity httpPostEntity, String pIdentifier, Class<T> pClass, HttpRequestInterceptor pHttpRequestInterceptor, BasicHeader... headers) {
        executeHTTPTask(HTTPTask.MethodType.POST, pUrl, httpPostEntity, pIdentifier, pClass, pHttpRequestInterceptor, headers);
    }



    /**
     * Every request passes through here: the task carries the method, identifier, body, response
     * class, interceptor and headers, and only the URL is supplied at launch.
     */
    private static <T> void executeHTTPTask(HTTPTask.MethodType pMethod, String pUrl, AbstractHttpEntity httpPostEntity, String pIdentifier, Class<T> pClass, HttpRequestInterceptor pHttpRequestInterceptor, BasicHeader... headers) {
        HTTPTask<T> httpTask = new HTTPTask<T>(pMethod, pIdentifier, httpPostEntity, pClass, pHttpRequestInterceptor,  headers);
        launchHttpTask(pUrl, httpTask);
    }



    /**
     * From Honeycomb on, AsyncTask.execute runs tasks one at a time on a single background thread,
     * so executeOnExecutor with the thread pool keeps one slow request from holding up the others.
     * Older versions already run execute in parallel.
     */
    private static <T> void launchHttpTask(String pUrl, HTTPTask<T> httpTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pUrl);
        } else {
            httpTask.execute(pUrl);
        }
    }


    /**
     * Shared stateless interceptor that adds the Accept header to each request it is attached to.
     * Requests built with a null interceptor go out without it.
     */
    private static HttpRequestInterceptor jsonRequestInterceptor = new HttpRequestInterceptor() {

        @Override
        public void process(HttpRequest pHttpRequest, HttpContext pHttpContext) throws HttpException, IOException {

            // Ask the server for JSON responses
            pHttpRequest.addHeader("Accept", HTTP_HEADER_JSON_UTF8);
        }
    };

}
