/*
 * Builds statistics hits for user actions and sends each one twice: as an HTTP GET to
 * Constants.PBMOB followed by the hit map's string form, and as a Google Analytics event on the
 * application's Tracker. Every send method starts from getStaticParam, which fills a static
 * template of install-wide fields, clones it and adds the screen orientation. The method then adds
 * page-specific parameters and passes the map to makeRequest. setContext must be called before any
 * hit is built, because the device helpers, the location lookup and the tracker all read the
 * static context. The HTTP call runs on an AsyncTask, so makeRequest returns before the request
 * completes.
 */
package it.seat.gialloemergenza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.seat.gialloemergenza.app.BackgroundLocationService;
import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.MainApplication;
import it.seat.gialloemergenza.app.map.interfaces.enums.PointType;
import it.seat.gialloemergenza.app.model.CallContactReview;
import it.seat.gialloemergenza.app.model.Category;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.EmergencyCategory;
import it.seat.gialloemergenza.app.model.ListingPG;
import it.seat.gialloemergenza.app.model.SearchCategory;
import it.seat.gialloemergenza.app.model.adapter.CategoryResultAdapter;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

import timber.log.Timber;

public class Statistics {
    private static final String TAG = Statistics.class.getName();
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static Statistics _instance;
    /**
     * Context used by the Utility helpers, the last-location lookup and the tracker lookup; it
     * stays null until setContext runs.
     */
    private static Context mContext;
    /**
     * getStaticParam rebuilds staticStatInfo whenever this is null.
     */
    private static String staticInfo = null;
    /**
     * Template of fields common to every hit. getStaticParam hands out clones so per-hit
     * parameters stay out of it, while setFonte writes into it directly.
     */
    private static StatQueryMap staticStatInfo = null;
    /**
     * Defaults to "LANCIO" and is copied into the template's FONTE entry when the template is
     * built.
     */
    private String fonte = Fonte.LANCIO.name();

    /**
     * Keys are enum names, matched against the ACTION value stored in a hit. Actions with no entry
     * fall back to their raw value in sendGAEvent.
     */
    static HashMap<String, String> ACTION_TO_GA_ACTION = new HashMap<>();
    /**
     * Keys are enum names, matched against the hit's PAG value to choose the GA category. Free,
     * bonus, P and U details share one label, A and C details share another, and START, LOGIN and
     * RICERCA_S have no entry, so their category is null.
     */
    static HashMap<String, String> PAGE_TO_GA_CATEGORY = new HashMap<>();

    static {
        PAGE_TO_GA_CATEGORY.put(Page.BROWSE_1.name(), "RICERCA PRIMO LIVELLO");
        PAGE_TO_GA_CATEGORY.put(Page.BROWSE_2.name(), "RICERCA SECONDO LIVELLO");
        PAGE_TO_GA_CATEGORY.put(Page.BROWSE_S.name(), "RICERCA NUMERI UTILI");
        PAGE_TO_GA_CATEGORY.put(Page.LISTING_B.name(), "LISTATO CATEGORICO");
        PAGE_TO_GA_CATEGORY.put(Page.LISTING_S.name(), "LISTATO NUMERI UTILI");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_P.name(), "SCHEDA INSERITO");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_U.name(), "SCHEDA INSERITO");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_F.name(), "SCHEDA INSERITO");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_B.name(), "SCHEDA INSERITO");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_A.name(), "SCHEDA CLIENT");
        PAGE_TO_GA_CATEGORY.put(DetailType.DETAIL_C.name(), "SCHEDA CLIENT");

        ACTION_TO_GA_ACTION.put(ActionListing.NAVIGA_MP.name(), "VISTA MAPPA");
        ACTION_TO_GA_ACTION.put(DetailAction.MAPPA.name(), "VISTA MAPPA");
        ACTION_TO_GA_ACTION.put(ActionListing.NAVIGA_LS.name(), "VISTA LISTATO");
    }

    public static Statistics getInstance() {
        if (_instance == null) {
            _instance = new Statistics();
        }
        return _instance;
    }

    public static void setContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * Imposta la fonte, aggiornandola anche nei parametri statici
     *
     * @param fonte la nuova fonte
     */
    public void setFonte(String fonte) {
        // Called first so that staticStatInfo exists before FONTE is written into it.
        getStaticParam();
        this.fonte = fonte;
        staticStatInfo.put(StatParam.FONTE.name(), fonte);
    }

    public void sendStatStart(boolean firtstStart, Intent intent) {
        StatQueryMap statObject = getStaticParam();

        statObject.put(StatParam.PAG.name(), Page.START);
        // SA is "1" on the first start and "0" otherwise.
        statObject.put(StatParam.SA.name(), firtstStart ? "1" : "0");
        if (firtstStart) {
            // Only the first start sets a screen name, so only then does sendGAEvent also send a
            // "home" screen view.
            statObject.screenName = GaScreenName.home;
        }

        makeRequest(statObject);
    }

    public void sendLogin(LoginAction loginAction) {
        StatQueryMap statObject = getStaticParam();
        statObject.put(StatParam.PAG.name(), Page.LOGIN);
        // LOGIN has no GA category and login actions have no GA label, so the event action is the
        // raw name, for example "GPS_ON".
        statObject.put(StatParam.ACTION.name(), loginAction);
        makeRequest(statObject);
    }

    public void sendStatCat1Level(Category cat) {
        StatQueryMap statObject = getStaticParam();
        statObject.put(StatParam.PAG.name(), Page.BROWSE_1);
        String cosa;
        // COSA prefers the category code and falls back to the name when the code is null.
        if (cat.getCode() != null) {
            cosa = cat.getCode();
        } else {
            cosa = cat.getName();
        }

        statObject.put(StatParam.COSA.name(), cosa);
        makeRequest(statObject);
    }

    public void sendStatCatLevel2(Category cat) {
        StatQueryMap statObject = getStaticParam();
        statObject.put(StatParam.PAG.name(), Page.BROWSE_2);

        // COSA is the child category codes joined with "@", for example children A and B give
        // "A@B".
        statObject.put(StatParam.COSA.name(), Strings.join("@", cat.getChildrenCodes()));
        makeRequest(statObject);
    }

    public void sendStatListing(
            ActionListing action, Category cat, String address, CategoryResultAdapter searchCategoryAdapter) {
        // Reports a category listing. When the adapter is null, sort stays null, the counts and
        // page stay 0 and user stays empty.
        StatQueryMap statObject = getStaticParam();
        String cosa;
        String dove;
        String dove_n;
        String cosa_n;
        Sort sort = null;
        int nr = 0;
        int numPagina = 0;
        String user = "";
        int nfree = 0;
        int nadv = 0;
        //cosa sono i codici delle sottocategorie, dove è l'indirizzo
        cosa = Strings.join("@", cat.getChildrenCodes());
        dove = address;

        //sort è dato dall'adapter
        if (searchCategoryAdapter != null) {
            // Ranking 1 is reported as sort DI; any other ranking is reported as RL.
            if (searchCategoryAdapter.getRanking() == 1) {
                sort = Sort.DI;
            } else {
                sort = Sort.RL;
            }
            //nr è dato dall'adapter
            nr = searchCategoryAdapter.getSearchCategory().content.response.numRisultati;
            //pagina è data dall'adapter
            numPagina = searchCategoryAdapter.getSearchCategory().content.response.numPagina;

            // Each contact is counted as either free or advertiser, so nfree + nadv equals the
            // number of contacts on the page.
            for (SearchCategory.Content.Contact c :
                    searchCategoryAdapter.getSearchCategory().content.contacts) {
                if (SearchCategory.Content.Contact.TYPE_CONTACT_FREE.equals(c.getType())) {
                    nfree++;
                } else {
                    // Builds a comma-prefixed list of advertiser ids, for example rel values 10
                    // and 20 give ",mweb-10,mweb-20".
                    user += ",mweb-" + c.getUms().rel;
                    nadv++;
                }
            }
        }
        dove_n = address;
        cosa_n = cosa;

        // Overrides the template's LISTING value of 0.
        statObject.put(StatParam.LISTING.name(), 1);
        statObject.put(StatParam.PAG.name(), Page.LISTING_B);
        statObject.put(StatParam.SE.name(), Engine.PG);
        // ACTION is added only when given, so the hit has no ACTION entry otherwise.
        if (action != null) {
            statObject.put(StatParam.ACTION.name(), action);
        }
        statObject.put(StatParam.COSA.name(), cosa);
        statObject.put(StatParam.DOVE.name(), dove);
        statObject.put(StatParam.SORT.name(), sort);
        statObject.put(StatParam.NR.name(), nr);
        statObject.put(StatParam.PAGINA.name(), numPagina);
        statObject.put(StatParam.CAT.name(), cat.getName());
        statObject.put(StatParam.NADV.name(), nadv);
        statObject.put(StatParam.NFREE.name(), nfree);
        statObject.put(StatParam.DOVE_N.name(), dove_n);
        statObject.put(StatParam.COSA_N.name(), cosa_n);
        statObject.put(StatParam.USER.name(), user);
        putLocationParams(statObject);
        makeRequest(statObject);
    }

    public void sendStatUsefulNumber() {
        StatQueryMap statObject = getStaticParam();
        // Sets LISTING to 0 explicitly for this page.
        statObject.put(StatParam.LISTING.name(), 0);
        statObject.put(StatParam.PAG.name(), Page.BROWSE_S);
        makeRequest(statObject);
    }

    public void sendStatUsefulNumberCat(EmergencyCategory.EmergencyResult.EmergencyBranch emergencyCategory) {
        StatQueryMap statObject = getStaticParam();
        statObject.put(StatParam.LISTING.name(), 0);
        statObject.put(StatParam.PAG.name(), Page.RICERCA_S);
        // ACTION carries the emergency branch name, which also becomes the GA action because no
        // mapping matches it.
        statObject.put(StatParam.ACTION.name(), emergencyCategory.getName());
        makeRequest(statObject);
    }

    public void sendStatUsefulNumberListing(EmergencyCategory.EmergencyResult.EmergencyBranch emergencyCategory,
            ListingPG result) {
        StatQueryMap statObject = getStaticParam();
        statObject.put(StatParam.LISTING.name(), 1);
        statObject.put(StatParam.PAG.name(), Page.LISTING_S);
        // Useful-number listings use engine PB and a fixed DI sort. NADV is 0 and NFREE equals the
        // result count, so every result is reported as free.
        statObject.put(StatParam.SE.name(), Engine.PB);
        // The casts give the nulls a String type for put, marking ACTION and USER as empty for
        // this page.
        statObject.put(StatParam.ACTION.name(), (String) null);
        statObject.put(StatParam.CAT.name(), emergencyCategory.getName());
        statObject.put(StatParam.NR.name(), result.getResultsNumber());
        statObject.put(StatParam.PAGINA.name(), result.getCurrentPage());
        statObject.put(StatParam.USER.name(), (String) null);
        statObject.put(StatParam.NADV.name(), 0);
        statObject.put(StatParam.SORT.name(), Sort.DI);
        statObject.put(StatParam.NFREE.name(), result.getResultsNumber());
        statObject.put(StatParam.DOVE.name(), result.getWhere());
        statObject.put(StatParam.DOVE_N.name(), result.getWhere());
        statObject.put(StatParam.COSA_N.name(), result.getWhat());
        statObject.put(StatParam.COSA.name(), result.getWhat());
        putLocationParams(statObject);
        makeRequest(statObject);
    }

    public void sendDetail(ContactPG contact, DetailAction detailAction) {
        // Same as the three-argument form with callFromListato false, so COSA stays empty.
        sendDetail(contact, detailAction, false);
    }

    public void sendDetail(ContactPG contact, DetailAction detailAction, boolean callFromListato) {
        String cosaPassed = "";
        // A call on an available contact is reported as CHIAMATA_D, and a call made from the
        // listing puts "LISTATO" in COSA.
        if (detailAction == DetailAction.CHIAMATA) {
            if (contact.isAvailable())
                detailAction = DetailAction.CHIAMATA_D;
            if (callFromListato)
                cosaPassed = "LISTATO";
        }
        if (contact.getPointType() != PointType.EMERGENCY_UTILITIES) {
            // Non-utility contacts must be SearchCategory.Content.Contact instances, because the
            // cast reads their ums rel; emergency utilities pass an empty rel instead.
            sendDetailGeneral(contact.getPointType(), contact.getType(),
                    ((SearchCategory.Content.Contact) contact).getUms().rel, detailAction, cosaPassed);
        } else
            sendDetailGeneral(contact.getPointType(), contact.getType(), "", detailAction, cosaPassed);

    }

    public void sendDetailReview(CallContactReview contact) {
        // EMERGENCY_GENERICO takes the non-utility path in sendDetailGeneral. COSA packs the two
        // flags as digits, for example contacted and not recommended gives "10".
        sendDetailGeneral(PointType.EMERGENCY_GENERICO, contact.getType(),
                contact.getUmsRel(), DetailAction.REVIEW, (contact.isContacted() ? 1 : 0) + "" + (contact.isRecommend() ? 1 : 0));
    }

    private void putLocationParams(StatQueryMap statObject) {
        // Coordinates and TIPOD default to -1 and the place names default to null when no location
        // or geodata is known; these defaults are still written into the hit.
        double x = -1;
        double y = -1;
        String comune = null;
        String provincia = null;
        String regione = null;
        int tipod = -1;
        if (BackgroundLocationService.getLastLocation() != null) {
            // X holds the longitude and Y holds the latitude.
            x = BackgroundLocationService.getLastLocation().getLongitude();
            y = BackgroundLocationService.getLastLocation().getLatitude();
        }

        LocationEvent lastLocationEvent =
                BackgroundLocationService.getLastUserLocationEvent(mContext);
        if (null != lastLocationEvent && null != lastLocationEvent.getGeoData()) {
            comune = lastLocationEvent.getGeoData().getCom();
            provincia = lastLocationEvent.getGeoData().getProv();
            regione = lastLocationEvent.getGeoData().getReg();
            tipod = lastLocationEvent.getGeoData().getInLocFound();
        }

        statObject.put(StatParam.X.name(), x);
        statObject.put(StatParam.Y.name(), y);
        statObject.put(StatParam.TIPOD.name(), tipod);
        statObject.put(StatParam.COMUNE.name(), comune);
        statObject.put(StatParam.PROV.name(), provincia);
        statObject.put(StatParam.REGIONE.name(), regione);
    }

    private void sendDetailGeneral(PointType pointType, String contactType, String umsRel, DetailAction detailAction, String cosa) {
        StatQueryMap statObject = getStaticParam();
        String user = "";
        DetailType pag;
        // Emergency utilities are always DETAIL_B. Other contacts become DETAIL_F when the type is
        // the free type, or DETAIL_C with USER "mweb-<rel>". On that path contactType must be
        // non-null because equals is called on it.
        if (pointType != PointType.EMERGENCY_UTILITIES) {

            if (contactType.equals(SearchCategory.Content.Contact.TYPE_CONTACT_FREE)) {
                pag = DetailType.DETAIL_F;
            } else {
                pag = DetailType.DETAIL_C;
                user += "mweb-" + umsRel;
            }
        } else {
            pag = DetailType.DETAIL_B;
        }

        statObject.put(StatParam.LISTING.name(), 0);
        statObject.put(StatParam.PAG.name(), pag);
        statObject.put(StatParam.USER.name(), user);
        statObject.put(StatParam.ACTION.name(), detailAction);
        statObject.put(StatParam.COSA.name(), cosa);
        makeRequest(statObject);
    }

    private String getManufacturerCode() {
        // The code is "AAD", then one manufacturer letter from the first substring match in this
        // order, then T for tablet or S otherwise, then "_AE". For example a Samsung phone gives
        // "AADSS_AE".
        String ret = "AAD";
        if (Build.MANUFACTURER.toLowerCase().contains("samsung")) ret += "S";
        else if (Build.MANUFACTURER.toLowerCase().contains("sony")) ret += "Y";
        else if (Build.MANUFACTURER.toLowerCase().contains("htc")) ret += "H";
        else if (Build.MANUFACTURER.toLowerCase().contains("lg")) ret += "L";
        else if (Build.MANUFACTURER.toLowerCase().contains("motorola")) ret += "M";
        else ret += "A";

        if (Utility.isTablet(mContext)) ret += "T";
        else ret += "S";

        // A non-Android device replaces the whole prefix, giving "ABB10_AE".
        if (!Utility.isAndroidDevice(mContext)) ret = "ABB10";
        return ret + "_AE";
    }

    private String getSysOp() {
        // The result is the version name plus "_" plus one store letter. A null or unrecognised
        // app id leaves just "version_", and a Play Store install with version V gives "V_A".
        String ret = Utility.getVersionName(mContext) + "_";
        String appID = Utility.getAppID(mContext);
        if (appID == null) ret = "" + ret;
        else if (appID.equals("playstore")) ret += "A";
        else if (appID.equals("samsungstore")) ret += "B";
        else if (appID.equals("windstore")) ret += "C";
        else if (appID.equals("vodafonestore")) ret += "D";
        else if (appID.equals("mobango")) ret += "M";
        else if (appID.equals("getjar")) ret += "G";
        else if (appID.equals("amazon")) ret += "Z";
        else if (appID.equals("preinstalled")) ret += "R";
        return ret;
    }

    private StatQueryMap getStaticParam() {
        StatQueryMap map;
        try {
            // The template holds the fields that describe the install and device rather than a
            // single action.
            if (staticInfo == null) {
                staticStatInfo = new StatQueryMap();
                //listing
                staticStatInfo.put(StatParam.LISTING.name(), 0);
                //Fonte
                staticStatInfo.put(StatParam.FONTE.name(), fonte);
                //UKEY, unico per ogni installazione
                staticStatInfo.put(StatParam.UKEY.name(), Utility.getAndroidID(mContext));
                //Device: produttore e tipo di dispositivo, es. AASS_AE
                staticStatInfo.put(StatParam.DEVICE.name(), getManufacturerCode());
                //versione dell'app e store di provenienza
                staticStatInfo.put(StatParam.VERSION.name(), getSysOp());
                //Sysop
                staticStatInfo.put(StatParam.SYSOP.name(), Utility.getDeviceType(mContext));

                //OS
                staticStatInfo.put(StatParam.SO.name(), Utility.getDeviceType(mContext));

                //VER
                staticStatInfo.put(StatParam.VER.name(), "1.1");
            }

            // Orientation is read on every call, so each hit reflects the current rotation even
            // though the template is shared.
            String orientation = Utility.isRotated(mContext) ? "LAND" : "PORT";

            // Cloning keeps per-hit puts out of the shared template.
            map = (StatQueryMap) staticStatInfo.clone();
            //VERTICALE ORIZZONTALE
            map.put(StatParam.UUID.name(), orientation);
        } catch (Exception e) {
            Timber.e("getStaticParam exception", e);
            // Any failure while building yields an empty map, so the hit is still sent but without
            // the static fields.
            map = new StatQueryMap();
        }
        return map;
    }

    private void makeRequest(StatQueryMap statObject) {
        // The URL is the base constant followed directly by the map's string form.
        Timber.d("NEW_STAT:" + Constants.PBMOB + statObject);
        httpSend(Constants.PBMOB + statObject);

        // GA is sent after the HTTP request has been queued, using the same map.
        sendGAEvent(statObject);
    }

    private void sendGAEvent(StatQueryMap statObject) {
        Tracker t = ((MainApplication) mContext.getApplicationContext()).getTracker();
        String category = PAGE_TO_GA_CATEGORY.get(statObject.get(StatParam.PAG.name()));
        String action;

        // For BROWSE pages the GA action is the CAT value; other pages translate ACTION through
        // ACTION_TO_GA_ACTION.
        if (statObject.get(StatParam.PAG.name()).startsWith("BROWSE")) {
            action = statObject.get(StatParam.CAT.name());
        } else {
            action = ACTION_TO_GA_ACTION.get(statObject.get(StatParam.ACTION.name()));
        }

        // When neither lookup yields a value, the raw ACTION value is used, for example "CHIAMATA"
        // for a detail call.
        if (action == null) {
            action = statObject.get(StatParam.ACTION.name());
        }

        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());

        // A screen view is sent only for hits that set screenName, which in this class happens
        // only on the first start.
        if (statObject.screenName != null) {
            sendGaScreen(statObject.screenName);
        }
    }

    public void sendGaScreen(GaScreenName screenName) {
        Tracker t = ((MainApplication) mContext.getApplicationContext()).getTracker();
        // The screen name is set on the shared tracker only for this app-view hit.
        t.setScreenName(screenName.name());
        t.send(new HitBuilders.AppViewBuilder().build());
        // Cleared afterwards so that later events on the same tracker do not carry this screen
        // name.
        t.setScreenName(null);
    }

    private void httpSend(String url) {
        // The request is built on the calling thread and executed in the background.
        final HttpGet request = new HttpGet(url);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // A new client is created for each hit and closed after the call, whether or not
                // it failed.
                AndroidHttpClient http = AndroidHttpClient.newInstance("android");
                try {
                    // The response is not read; only an IOException is logged.
                    http.execute(request);
                } catch (IOException e) {
                    Timber.e("Stats exception", e);
                }
                http.close();
                return null;
            }
        }.execute();
    }

    /**
     * Each entry's name() is used as a parameter key in the hit map.
     */
    public enum StatParam {SA, PAG, ACTION, COSA, X, Y, TIPOD, COMUNE, PROV, REGIONE, LISTING, SE, DOVE, SORT, NR, PAGINA, CAT, NADV, NFREE, DOVE_N, COSA_N, USER, FONTE, UKEY, DEVICE, SYSOP, SO, VER, UUID, CODCATPRIO, MACROCATPRIO, VERSION}

    public static class StatQueryMap extends QueryMap {
        /**
         * When set, sendGAEvent also sends a screen view under this name.
         */
        public GaScreenName screenName;
    }

    public static enum GaScreenName {
        home,
        listato,
        mappa,
        dettaglio,
        admin,
        info,
        login,
        locations,
        dashboard
    }

    /**
     * sendStatListing uses only DI and RL, and useful-number listings always use DI.
     */
    public static enum Sort {RL, DI, AZ, VO, PA, CL, II, CR}

    /**
     * NAVIGA_MP and NAVIGA_LS have GA labels; the other values are sent under their raw names.
     */
    public static enum ActionListing {NAVIGA_LS, NAVIGA_MP, NAVIGA_RA, NAVIGA_GC, NAVIGA_AL, NAVIGA_MR, EMERGENZE}

    public static enum Fonte {LANCIO, MTC, SITE, APP_PB, APP_PG, APP_89, APP_GL, ADV, SVEGLIA_STAND, SVEGLIA_QUIT}

    public static enum Engine {PB, PPG, PG, TC}

    /**
     * Stored under PAG; BROWSE_1, BROWSE_2 and BROWSE_S take their GA action from CAT.
     */
    public static enum Page {LISTING_B, BROWSE_S, RICERCA_S, BROWSE_2, BROWSE_1, START, LOGIN, LISTING_S}

    /**
     * Stored under PAG for detail hits; sendDetailGeneral produces only F, C and B.
     */
    public static enum DetailType {DETAIL_F, DETAIL_C, DETAIL_B, DETAIL_A, DETAIL_P, DETAIL_U}

    /**
     * CHIAMATA_D is substituted for CHIAMATA when the contact is available, and REVIEW is used by
     * sendDetailReview.
     */
    public static enum DetailAction {SCHEDA_LISTATO, CHIAMATA, CHIAMATA_D, PERCORSO, MAPPA, REVIEW}

    public static enum LoginAction {GPS_ON, GPS_OFF, DISPONIBILITA_ON, DISPONIBILITA_OFF}
}
