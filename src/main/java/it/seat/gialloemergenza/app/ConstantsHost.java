package it.seat.gialloemergenza.app;

public class ConstantsHost {
	/**
	 * host + name of services
	 */
	public static final String HOST = "http://mobile.example/";
	/**
	 * Embo host
	 */
	public static final String EMBO_HOST = "https://backend.example/embo/";
	public static final String SSO_HOST = "https://sso.example/";
	public static final String SSO_CLIENTSECRET = "YOUR_SSO_CLIENT_SECRET";
	/**
	 * reverse geocoding ws
	 */
	public static final String REVERSE = "http://geo.example/reverse?";
	/**
	 * lbs ws (address to latlong)
	 */
	public static final String LBS = "http://geo.example/lbs?st=it&dv=%s";
	/**
	 * route ws
	 */
	public static final String ROUTE = "http://routing.example/route_px?sito=android&mode=hod&format=json&vpt=utm&pfr=100&alt=0&";
	/**
	 * indirizzi incroci pc
	 */
	public static final String ROUTE_IMAGE_PATH = "http://img.example/tc/img/android/incroci/";
}
