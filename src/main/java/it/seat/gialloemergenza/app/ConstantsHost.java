package it.seat.gialloemergenza.app;

public class ConstantsHost {
	/**
	 * Setting: with the system property app.server.host (and app.server.port, default 8089) every
	 * back end below is http://host:port/prefix/ of one server; unset, the real hosts are used.
	 */
	private static final String SERVER_HOST = System.getProperty("app.server.host");
	private static final String SERVER_PORT = System.getProperty("app.server.port", "8089");

	/**
	 * host + name of services
	 */
	public static final String HOST = host("http://mobile.example/", "mobile/");
	/**
	 * Embo host
	 */
	public static final String EMBO_HOST = host("https://backend.example/embo/", "embo/");
	public static final String SSO_HOST = host("https://sso.example/", "sso/");
	public static final String SSO_CLIENTSECRET = "YOUR_SSO_CLIENT_SECRET";
	/**
	 * reverse geocoding ws
	 */
	public static final String REVERSE = host("http://geo.example/", "geo/") + "reverse?";
	/**
	 * lbs ws (address to latlong)
	 */
	public static final String LBS = host("http://geo.example/", "geo/") + "lbs?st=it&dv=%s";
	/**
	 * route ws
	 */
	public static final String ROUTE = host("http://routing.example/", "routing/") + "route_px?sito=android&mode=hod&format=json&vpt=utm&pfr=100&alt=0&";
	/**
	 * indirizzi incroci pc
	 */
	public static final String ROUTE_IMAGE_PATH = host("http://img.example/", "img/") + "tc/img/android/incroci/";
	/**
	 * contatore statistiche
	 */
	public static final String PBMOB_HOST = host("http://search.example/", "search/");

	/**
	 * The real host, or the stand-in server's address with the back end's path prefix.
	 */
	private static String host(String real, String prefix) {
		return SERVER_HOST == null ? real : "http://" + SERVER_HOST + ":" + SERVER_PORT + "/" + prefix;
	}
}
