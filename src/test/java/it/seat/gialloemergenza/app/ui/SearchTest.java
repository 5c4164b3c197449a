/*
 * Drives the app from the main screen: a simulated GPS fix, then the category search down to the
 * result list, the map page and back, and a contact's detail with its route and navigation. It
 * also covers the useful-numbers branches and, through server answers set with StandInServer, the
 * empty-list and refused-request paths. Most tests start from mainWithFix, which turns the
 * location providers on, launches the main screen and waits until the Salute panel names the town
 * of the fix. searchPediatri builds on mainWithFix and keeps the result activity in resultsScreen,
 * which the map test then reads. Asynchronous loads are awaited by polling a visible condition,
 * fragment transactions are flushed by idling the main looper, and the map and route checks read
 * the javascript: URLs the app loads into its WebView.
 */
package it.seat.gialloemergenza.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.ui.fragment.ContactListFragment;
import it.seat.gialloemergenza.app.ui.fragment.ContactsMapFragment;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyListFragment;
import it.seat.gialloemergenza.app.ui.fragment.NetworkErrorFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Category search, its results on the list and the map, a contact's detail, and the useful numbers. */
public class SearchTest extends PhoneTest {

    /**
     * This is the fix that mainWithFix simulates; the route test expects the first route step at x
     * = LON, y = LAT.
     */
    private static final double LAT = 45.4642, LON = 9.1896; // Milano, Piazza del Duomo
    /**
     * These are the expected titles in the expected order. The list test compares every adapter
     * row against this list, and the map test compares every map point, so an extra row or a
     * different order fails both.
     */
    private static final List<String> PEDIATRI = Arrays.asList(
            "Studio Pediatrico Rossi", "Pediatra Dott.ssa Neri", "Centro Pediatrico Tevere");

    /** The result screen that searchPediatri opened */
    private FragmentActivity resultsScreen;

    // job 4: expanding Salute, opening Medici and picking Pediatri with a GPS fix lists the contacts, nearest first
    @Test
    public void categoryLeafListsNearestContacts() {
        // titles covers every adapter position, not only the rows on screen, so the result list
        // must hold exactly these three rows and no header.
        assertEquals(PEDIATRI, titles(searchPediatri()));
    }

    // job 5: the map item sends the results to the map page; the list item returns to the list
    @Test
    public void mapItemShowsContactsOnMapAndListItemReturns() {
        // This is called for its side effect, which sets resultsScreen; the returned list is not
        // needed here.
        searchPediatri();
        FragmentActivity list = resultsScreen;
        // clickMenuItem returns whether the activity handled the item, so false means the map
        // action is missing or was ignored.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_map));
        // Idling runs the fragment transaction the menu item posted; without it, findFragmentById
        // would still return the old fragment.
        shadowOf(getMainLooper()).idle();
        ContactsMapFragment map = (ContactsMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.content);
        WebView page = (WebView) map.getView().findViewById(R.id.mapWebview);
        // Robolectric's WebView loads no page, so the test calls the page-finished callback
        // itself, with the map asset URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/maps/map.html");
        // The points arrive as the first quoted argument of the addEmergencyPoints call: a JSON
        // array of objects, each with a name.
        JsonArray points = JsonParser.parseString(firstArgument(awaitScript(page, "addEmergencyPoints"))).getAsJsonArray();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) names.add(points.get(i).getAsJsonObject().get("name").getAsString());
        assertEquals(PEDIATRI, names);

        assertTrue(shadowOf(list).clickMenuItem(R.id.action_list));
        shadowOf(getMainLooper()).idle();
        Fragment shown = list.getSupportFragmentManager().findFragmentById(R.id.content);
        // The list fragment must be back in the content container and not hidden.
        assertTrue(shown instanceof ContactListFragment && !shown.isHidden());
        // The map must be removed, not just hidden behind the list.
        assertFalse(map.isAdded());
    }

    // job 6: a result opens its detail with description and phones; route on map and navigate
    @Test
    public void resultOpensDetailWithRouteAndNavigation() {
        ListView results = searchPediatri();
        // This clicks the first visible row, at adapter position 0 with id 0.
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The click starts the detail activity, which followStartedActivity hands back as an
        // Activity.
        Activity detail = followStartedActivity();
        final View root = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.content).getView();
        final TextView firstPhone = (TextView) root.findViewById(R.id.firstPhone).findViewById(R.id.textInsegna);
        // The detail loads asynchronously, and the first phone number showing is the sign that it
        // has arrived.
        waitUntil("the contact's detail", () -> "0255501021".equals(firstPhone.getText().toString()));
        ViewGroup others = (ViewGroup) root.findViewById(R.id.otherPhones);
        // The second number is shown as the first child of the otherPhones container, in the same
        // textInsegna layout as the first phone.
        assertEquals("3355501021", ((TextView) others.getChildAt(0).findViewById(R.id.textInsegna)).getText().toString());
        // Pending main-thread work is run before drawing, so the description is drawn with its
        // loaded text.
        shadowOf(getMainLooper()).idle();
        // The description is read from what the view draws, through the canvas text history, not
        // through getText.
        assertTrue(drawnText(root.findViewById(R.id.textDescr)).contains("Visite pediatriche anche a domicilio."));

        WebView page = (WebView) root.findViewById(R.id.mapWebview);
        root.findViewById(R.id.btnRouteOnMap).performClick();
        // The route steps sit at alternatives[0].rplan[0].rleg in the createRoute argument; an
        // empty alternatives or rplan array makes get(0) throw.
        JsonArray steps = JsonParser.parseString(firstArgument(awaitScript(page, "createRoute"))).getAsJsonObject()
                .getAsJsonArray("alternatives").get(0).getAsJsonObject().getAsJsonArray("rplan").get(0)
                .getAsJsonObject().getAsJsonArray("rleg");
        JsonObject start = steps.get(0).getAsJsonObject(), stop = steps.get(steps.size() - 1).getAsJsonObject();
        // In each step, x holds the longitude and y the latitude. The first step must start at the
        // fix, within 1e-4 degrees.
        assertEquals(LON, start.get("x").getAsDouble(), 1e-4);
        assertEquals(LAT, start.get("y").getAsDouble(), 1e-4);
        // The last step must end at the first contact's position, with the same tolerance.
        assertEquals(9.184, stop.get("x").getAsDouble(), 1e-4);
        assertEquals(45.4605, stop.get("y").getAsDouble(), 1e-4);

        // a navigation app on the phone takes geo links
        ComponentName navigator = new ComponentName("org.example.navigator", "org.example.navigator.Navigate");
        // The filter takes ACTION_VIEW with CATEGORY_DEFAULT on geo URIs. Registering it gives the
        // navigation intent an activity that can resolve it.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(navigator, geo);
        root.findViewById(R.id.btnCalculateRoute).performClick();
        // The application shadow records started activities, and the navigation intent is the next
        // one after the detail.
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The URI must be geo:0,0 with a query of latitude,longitude and the URL-encoded contact
        // name in brackets, so a space becomes %20. The fixed digits of each coordinate are
        // checked, and any further decimals may vary.
        assertTrue(navigate.getDataString().matches("geo:0,0\\?q=45\\.460\\d*,9\\.18\\d*\\(Studio%20Pediatrico%20Rossi\\)"));

        // after a rotation the detail is shown again
        final View rotated = ((FragmentActivity) recreate(detail)).getSupportFragmentManager()
                .findFragmentById(R.id.content).getView();
        // The view is looked up again in the recreated activity, and the check passes only once
        // the reloaded detail shows the same first phone.
        waitUntil("the detail after the rotation", () -> "0255501021".equals(((TextView) rotated
                .findViewById(R.id.firstPhone).findViewById(R.id.textInsegna)).getText().toString()));
    }

    // job 8: tapping a branch lists it under its header with the server's listings near the fix
    @Test
    public void usefulNumbersBranchListsNearestListings() {
        FragmentActivity main = mainWithFix();
        FragmentManager fm = main.getSupportFragmentManager();
        // The fourth panel holds the useful-numbers branches; its list is the same one the
        // main-screen test counts.
        final ListView branches = (ListView) fm.findFragmentById(R.id.overlap4).getView().findViewById(android.R.id.list);
        waitUntil("the useful numbers", () -> branches.getAdapter() != null);
        // Clicking the first branch puts its listings fragment in the same overlap4 container.
        branches.performItemClick(branches.getChildAt(0), 0, 0);
        // Idling runs the transaction, so the next lookup finds the new fragment and not the
        // branch list.
        shadowOf(getMainLooper()).idle();
        Fragment opened = fm.findFragmentById(R.id.overlap4);
        assertTrue(opened instanceof EmergencyListFragment);
        final ListView listings = (ListView) opened.getView().findViewById(android.R.id.list);
        // the loading footer goes once the listings arrived
        waitUntil("the listings", () -> listings.getFooterViewsCount() == 0);
        // Adapter position 0 is the header row for the branch, showing its number and description.
        View header = listings.getAdapter().getView(0, null, listings);
        assertEquals("118", ((TextView) header.findViewById(R.id.textNumber)).getText().toString());
        assertEquals("pronto soccorso", ((TextView) header.findViewById(R.id.numberDescr)).getText().toString());
        // Positions 1 to 3 must be the listings in this order. titles gives null for the header
        // row, which has no textTitle, so the sublist starts at 1.
        assertEquals(Arrays.asList("Pronto Soccorso Policlinico", "Pronto Soccorso Ospedale Niguarda",
                "Pronto Soccorso Policlinico Umberto I"), titles(listings).subList(1, 4));

        // a row of a listing without phones, recycled for one with phones, shows the call button again
        View row = listings.getAdapter().getView(4, null, listings);
        // Position 4 is built with no convertView, so it is a fresh row for a listing that has no
        // phones.
        assertEquals("Pronto Soccorso Ospedale di Lecce", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.callButton).getVisibility());
        // Passing that row as the convertView for position 1 checks that the adapter sets the call
        // button's visibility back, instead of keeping GONE.
        assertEquals(View.VISIBLE, listings.getAdapter().getView(1, row, listings).findViewById(R.id.callButton).getVisibility());
    }

    // error path: a branch whose listings come back empty shows the empty list
    @Test
    public void emptyListingsShowTheEmptyList() {
        // The next single request whose path contains searchpb gets a 200 with an empty body. It
        // is set before launch, and the branch click below is the request that uses it.
        StandInServer.answerEmpty("searchpb", 1);
        FragmentManager fm = mainWithFix().getSupportFragmentManager();
        final ListView branches = (ListView) fm.findFragmentById(R.id.overlap4).getView().findViewById(android.R.id.list);
        waitUntil("the useful numbers", () -> branches.getAdapter() != null);
        branches.performItemClick(branches.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        // The same container now holds the listings fragment, whose mEmptyList view is read
        // directly.
        final EmergencyListFragment listings = (EmergencyListFragment) fm.findFragmentById(R.id.overlap4);
        waitUntil("the empty list", () -> listings.mEmptyList.getVisibility() == View.VISIBLE);
    }

    // error path: a refused request shows the error screen, found by its tag (issue 5 item 1), only once after a
    // second refusal, and Reload brings the data
    @Test
    public void refusedRequestShowsOneErrorScreenAndReloadRetries() {
        // The first two requests whose path contains useful_numbers are refused with 500: the load
        // at launch and the first reload. The second reload then succeeds.
        StandInServer.refuse("useful_numbers", 2);
        final FragmentManager fm = ((FragmentActivity) launchMain()).getSupportFragmentManager();
        waitUntil("the error screen", () -> fm.findFragmentByTag("NETWORK_ERROR_DIALOG") != null);
        final Fragment first = fm.findFragmentByTag("NETWORK_ERROR_DIALOG");
        // The error text must include the status code of the refused request.
        assertTrue(((TextView) first.getView().findViewById(R.id.textView)).getText().toString().contains("500"));

        // button1 is the Reload button, and its click makes the second request, which is also
        // refused.
        first.getView().findViewById(R.id.button1).performClick();
        // The wait asks for a new fragment under the tag, because the first one still found there
        // would satisfy a plain non-null check at once.
        waitUntil("the second error screen", () -> fm.findFragmentByTag("NETWORK_ERROR_DIALOG") != null
                && fm.findFragmentByTag("NETWORK_ERROR_DIALOG") != first);
        // Only NetworkErrorFragments that are still added are counted, so a second refusal must
        // replace the error screen rather than stack another one.
        int screens = 0;
        for (Fragment f : fm.getFragments()) if (f instanceof NetworkErrorFragment && f.isAdded()) screens++;
        assertEquals(1, screens);

        // The third request is no longer refused, so this reload brings the data.
        fm.findFragmentByTag("NETWORK_ERROR_DIALOG").getView().findViewById(R.id.button1).performClick();
        // The branch list is found by the activity's tag, because this test never looks at the
        // panel container ids.
        final ListView branches = (ListView) fm.findFragmentByTag(MainActivity.EMERGENCY_FRAGMENT).getView()
                .findViewById(android.R.id.list);
        waitUntil("the useful numbers", () -> branches.getAdapter() != null);
        assertEquals(4, branches.getAdapter().getCount());
        // Once the data is shown, no error fragment may be left under the tag.
        assertNull(fm.findFragmentByTag("NETWORK_ERROR_DIALOG"));
    }

    /** Opens the main screen with the location providers on and gives the phone a fix, which the Salute panel shows. */
    private FragmentActivity mainWithFix() {
        // Both providers are switched on before launch, so the app finds them enabled when it
        // starts.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FragmentActivity main = (FragmentActivity) launchMain();
        // Pending start-up tasks on the main thread run before the fix is simulated.
        shadowOf(getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        // The fix has an accuracy of 20 m and the current time, so it reads as a fresh GPS fix.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to whatever listeners the app has registered with the
        // manager.
        shadowOf(lm).simulateLocation(fix);
        final TextView field = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.overlap1)
                .getView().findViewById(R.id.editLocation);
        // The town showing in the Salute panel's location field shows that the fix has reached the
        // app.
        waitUntil("the place of the fix", () -> field.getText().toString().contains("Milano (MI)"));
        return main;
    }

    /** Salute panel, Medici, Pediatri: the result list once the contacts arrived. */
    private ListView searchPediatri() {
        FragmentActivity main = mainWithFix();
        ViewGroup panels = (ViewGroup) main.findViewById(R.id.content_frame);
        // Clicking the first child of the panel container opens the Salute panel, whose categories
        // the taps below select.
        panels.getChildAt(0).performClick();
        View salute = main.getSupportFragmentManager().findFragmentById(R.id.overlap1).getView();
        tap(salute, "Medici");
        // Idling lets the Medici subcategories appear before Pediatri is looked for; otherwise tap
        // would fail with "no Pediatri on screen".
        shadowOf(getMainLooper()).idle();
        tap(salute, "Pediatri");
        // Choosing the leaf starts the result activity, which is kept for the map test.
        resultsScreen = (FragmentActivity) followStartedActivity();
        final ListView results = (ListView) resultsScreen.getSupportFragmentManager().findFragmentById(R.id.content)
                .getView().findViewById(android.R.id.list);
        // The footer going and at least one child existing together show that the contacts have
        // arrived.
        waitUntil("the results", () -> results.getFooterViewsCount() == 0 && results.getChildCount() > 0);
        return results;
    }

    /** Taps the label showing text, as a finger does: the nearest clickable view holding it takes the click. */
    private static void tap(View root, String text) {
        // The first view in depth-first order whose whole text equals text is chosen.
        View v = find(root, text);
        if (v == null) fail("no " + text + " on screen");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * This is a depth-first, pre-order search that returns the first TextView whose full text
     * equals text exactly, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titles of a list's rows. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each position's view is built fresh with no convertView, so rows that are off screen are
        // counted too.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.textTitle);
            // A row without a textTitle view, such as a header, gives null at its place, so
            // positions stay aligned with the adapter.
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    /** The text a view draws, its pieces joined by spaces. */
    private static String drawnText(View v) {
        Canvas canvas = new Canvas();
        // The Canvas shadow records each drawText call, so drawing the view once yields its text
        // pieces in draw order.
        v.draw(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            // Each piece is followed by a space, so the result ends with one and a phrase can be
            // found with contains.
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
        }
        return text.toString();
    }

    /** Runs the main looper a task at a time until the app sends the page a call of function; returns that script. */
    private static String awaitScript(WebView page, String function) {
        // The deadline is 15 seconds of wall-clock time, after which the call fails with an
        // AssertionError naming the function.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Only the last loaded URL is checked, so a call that another load replaced before
            // this check is missed.
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:maps." + function + "(")) return url;
            if (!shadowOf(getMainLooper()).isIdle()) {
                // Running one task at a time lets the loop stop right after the task that loaded
                // the script.
                shadowOf(getMainLooper()).runOneTask();
            } else {
                try {
                    // When the looper is idle, a short sleep gives other threads time to post the
                    // next task.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("the page got no " + function);
    }

    /** The first argument of a script call, as the app quoted it. */
    private static String firstArgument(String script) {
        // This takes the text after the first "('" up to the next "','", so the call needs at
        // least two quoted arguments. For example, javascript:maps.f('[1]','x') gives [1].
        String quoted = script.substring(script.indexOf("('") + 2);
        // Escaped single quotes, then escaped backslashes, are turned back into plain characters
        // before the JSON is parsed.
        return quoted.substring(0, quoted.indexOf("','")).replace("\\'", "'").replace("\\\\", "\\");
    }
}
