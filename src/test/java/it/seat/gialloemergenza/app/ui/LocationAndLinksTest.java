package it.seat.gialloemergenza.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.map.search.LocationsReader;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.model.reverse.ReverseRoot;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.ui.fragment.CategoryFragment;
import it.seat.gialloemergenza.app.ui.fragment.DrawerFragment;
import it.seat.gialloemergenza.app.widget.LocationAutoComplete;

import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where the search looks (GPS fix, typed town, deep link), the drawer's pages and the statistics. */
public class LocationAndLinksTest extends PhoneTest {

    // job 2: a GPS fix is reverse-geocoded by the server and shown in the panel's field
    @Test
    public void gpsFixShowsTheReverseGeocodedPlace() {
        phone().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FragmentActivity main = (FragmentActivity) launchMain();
        shadowOf(getMainLooper()).idle(); // the location client connects
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.1896);
        fix.setTime(System.currentTimeMillis());
        phone().simulateLocation(fix);
        final LocationAutoComplete field = field(main, 0);
        waitUntil("the place of the fix", () -> field.getText().toString().contains("Milano"));
        assertEquals("Ti trovi in Milano (MI) - Via Torino", field.getText().toString());

        // a later fix at sea, where the server finds no place, leaves the place shown
        final List<ReverseRoot> noPlace = new ArrayList<>();
        Object answers = new Object() {
            @Subscribe
            public void onAnswer(HTTPResponseReceivedEvent<?> answer) {
                if (answer.response instanceof ReverseRoot && ((ReverseRoot) answer.response).getChoice().isEmpty()) {
                    noPlace.add((ReverseRoot) answer.response);
                }
            }
        };
        BusProvider.getBus().register(answers);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31)); // the location updates' interval
        Location sea = new Location(LocationManager.GPS_PROVIDER);
        sea.setLatitude(43.0);
        sea.setLongitude(6.0);
        sea.setTime(System.currentTimeMillis());
        sea.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        phone().simulateLocation(sea);
        waitUntil("the answer for the fix at sea", () -> !noPlace.isEmpty());
        BusProvider.getBus().unregister(answers);
        assertEquals("Ti trovi in Milano (MI) - Via Torino", field.getText().toString());
    }

    // job 3: suggestions from the towns file, the chosen one geocoded by the server; an ambiguous name offers the towns
    @Test
    public void typedTownIsSuggestedGeocodedAndAnAmbiguousOneOffersTheTowns() {
        FragmentActivity main = (FragmentActivity) launchMain();
        final LocationAutoComplete field = field(main, 0);
        field.performClick(); // leaves the current position
        field.requestFocus();
        // the app reads the towns file in the background at start; its suggestions skip the first filtering
        waitUntil("the towns file", () -> LocationsReader.getStatusFileReader() == LocationsReader.StatusReader.PROCESSED);
        assertNotNull(LocationsReader.getTQElement()); // converted with the files
        type(field, "Os");
        type(field, "Ost");
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Ostia, Roma (RM)", field.getAdapter().getItem(0));
        field.showDropDown(); // as the filter does in a focused window, which Robolectric's is not
        shadowOf(getMainLooper()).idle();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        waitUntil("the geocoded town", () -> field.getText().toString().equals("Ostia (RM)"));
        assertEquals(41.732, field.getLastValidLocation().getLatitude(), 1e-4);

        field.setText("Castro");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("the choice of towns", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Scegli la località", choice.getTitle().toString());
        assertEquals("Castro (BG)", choice.getItems()[0].toString());
        assertEquals("Castro (LE)", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("Castro (LE)", field.getText().toString());
        assertEquals(40.0072, field.getLastValidLocation().getLatitude(), 1e-4);
    }

    // job 11: legal and privacy rows load the server's pages in the drawer, the last row writes an e-mail
    @Test
    public void drawerRowsLoadLegalAndPrivacyPagesAndWriteAnEmail() {
        FragmentActivity main = (FragmentActivity) launchMain();
        ListView rows = ((DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_drawer)).getListView();
        String[] urls = {Constants.URL_LEGALI, Constants.URL_PRIVACY};
        for (int row = 1; row <= 2; row++) {
            rows.performItemClick(rows.getChildAt(row), row, row);
            shadowOf(getMainLooper()).idle();
            View page = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DRAWER_FRAGMENT).getView();
            assertEquals(urls[row - 1], shadowOf((WebView) page.findViewById(R.id.drawerWebView)).getLastLoadedUrl());
            page.findViewById(R.id.btnDrawerBack).performClick();
            shadowOf(getMainLooper()).idle();
        }
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:assistenza@example.com", mail.getDataString());
    }

    // job 13: a search link with what and where opens the result list of that category and place,
    // under the header of the category's own panel
    @Test
    public void searchLinkOpensTheResultListForCategoryAndPlace() {
        launch(searchLink("Gommisti", "Torino"));
        waitUntil("the result list", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ContactListActivity_ list = (ContactListActivity_) followStartedActivity();
        assertEquals("Torino", list.getSupportActionBar().getSubtitle());
        assertEquals("Auto", list.mCategory.getMainCategory().getName());
        final ListView contacts = (ListView) list.findViewById(android.R.id.list);
        waitUntil("the contacts", () -> contacts.getItemAtPosition(0) instanceof ContactPG);
        // the business that answers emergencies comes before the nearer ones in Torino
        assertEquals("Gommista Express Certosa", ((ContactPG) contacts.getItemAtPosition(0)).getName());
        assertEquals("Gommisti", ((ContactPG) contacts.getItemAtPosition(0)).getCategory());
    }

    // job 14: with no location provider on, turning on the current position offers the location settings
    @Test
    public void noLocationProviderOffersTheLocationSettings() {
        phone().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FragmentActivity main = (FragmentActivity) launchMain();
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        atStart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        panel(main, 0).mToggleGps.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(atStart, dialog);
        assertEquals("Localizzazione disattivata", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    // job 15: starting and browsing a category send their hits to the statistics counter
    @Test
    public void startAndBrowsingSendStatistics() {
        FragmentActivity main = (FragmentActivity) launchMain();
        waitUntil("the start hit", () -> hit("START") != null);
        assertEquals("1", hit("START").get("SA"));
        openPanelAndPick(main, 0, 0, 1);
        waitUntil("the browse hit", () -> hit("BROWSE_1") != null);
        assertEquals("medici", hit("BROWSE_1").get("COSA"));
    }

    // error path: a category picked with an empty address shows the alert
    @Test
    public void categoryWithEmptyAddressShowsTheAlert() {
        FragmentActivity main = (FragmentActivity) launchMain();
        openPanelAndPick(main, 0, 0, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Indirizzo mancante", shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // error path: a search link with an unknown category shows the toast
    @Test
    public void searchLinkWithUnknownCategoryShowsTheToast() {
        launch(searchLink("Pizzerie", "Milano"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Si è verificato un errore durante la ricerca.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // error path: a place the geocoder does not know is reported as an invalid address, and OK leaves
    @Test
    public void searchLinkWithUnknownPlaceReportsTheInvalidAddress() {
        Activity main = launch(searchLink("Farmacie", "Paperopoli"));
        // the search's progress dialog shows first, then the alert
        waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Indirizzo non valido", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ShadowLocationManager phone() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static CategoryFragment panel(FragmentActivity main, int i) {
        int[] panels = {R.id.overlap1, R.id.overlap2, R.id.overlap3};
        return (CategoryFragment) main.getSupportFragmentManager().findFragmentById(panels[i]);
    }

    private static LocationAutoComplete field(FragmentActivity main, int i) {
        return (LocationAutoComplete) panel(main, i).getView().findViewById(R.id.editLocation);
    }

    /** Types the text, waits out the field's typing delay and the filtering of the suggestions. */
    private static void type(LocationAutoComplete field, String text) {
        final AtomicInteger filtered = new AtomicInteger();
        DataSetObserver observer = new DataSetObserver() {
            @Override public void onChanged() { filtered.incrementAndGet(); }
            @Override public void onInvalidated() { filtered.incrementAndGet(); }
        };
        field.getAdapter().registerDataSetObserver(observer);
        field.setText(text);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil("the suggestions for " + text, () -> filtered.get() > 0);
        field.getAdapter().unregisterDataSetObserver(observer);
    }

    /** Taps the panel open, then the category in the given row and column of its list. */
    private static void openPanelAndPick(FragmentActivity main, int panel, int row, int column) {
        CategoryFragment fragment = panel(main, panel);
        fragment.getView().getRootView().findViewById(fragment.getId()).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View rowView = fragment.mCategoryList.getChildAt(row);
        rowView.findViewById(column == 0 ? R.id.leftCategory : R.id.rightCategory).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent searchLink(String what, String where) {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme(app.getString(R.string.custom_uri_scheme))
                .authority("app").appendPath(app.getString(R.string.custom_uri_path_search))
                .appendQueryParameter("what", what).appendQueryParameter("where", where).build());
    }

    private static Map<String, String> hit(String page) {
        for (Map<String, String> hit : StandInServer.statisticsHits()) {
            if (page.equals(hit.get("PAG"))) return hit;
        }
        return null;
    }
}
