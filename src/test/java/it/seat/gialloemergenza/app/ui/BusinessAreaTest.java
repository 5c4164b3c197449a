/*
 * Drives the app through the drawer's business area. Each test launches the main activity through
 * PhoneTest, opens the area from the drawer's first row and signs in against the server. It then
 * checks screens, toasts, dialogs, saved preferences or the state the server recorded. Every wait
 * goes through waitUntil, which runs the main looper until the condition holds. The UserLogin
 * session stays in memory between tests, so it is logged out after each one; a run built by hand
 * inside a test is ended there too.
 */
package it.seat.gialloemergenza.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.BackgroundLocationService;
import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.UserLogin;
import it.seat.gialloemergenza.app.ui.fragment.AdminLocationFragment;
import it.seat.gialloemergenza.app.ui.fragment.AdminLocationListFragment;
import it.seat.gialloemergenza.app.ui.fragment.AdminLoginFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business area in the drawer: sign-in, locations, availability, GPS tracking, logout. */
public class BusinessAreaTest extends PhoneTest {

    /**
     * PASSWORD is the password the server accepts, since the tests that sign in with it reach the
     * location list; any other password, such as the one in wrongPasswordShowsTheLoginError, gets
     * the login error.
     */
    private static final String USER = "mario.bianchi@example.it", PASSWORD = "soccorso2015";

    /** A run of the app ended inside a test, as its process ends, before the app starts again */
    private ActivityController<MainActivity_> firstRun;
    /**
     * Built by hand from the service intent the first activity started, because the first run
     * bypasses PhoneTest.launch and so PhoneTest does not tear it down.
     */
    private ServiceController<BackgroundLocationService> firstService;

    @After
    public void endSession() {
        // A test that fails before ending its first run still gets that run ended here.
        if (firstRun != null) endFirstRun();
        UserLogin.getInstance().logout();
    }

    // job 10: sign-in shows the locations; a location shows its availability; the switch updates the server
    @Test
    public void signInShowsLocationsAndTheAvailabilitySwitchUpdatesTheServer() {
        FragmentActivity main = openBusinessArea();
        ListView list = signIn(main, PASSWORD, false);
        // The server lists two locations for this account; the first row's address is read from a
        // freshly inflated row view.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Viale Certosa 100, Milano (MI)",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textAddress)).getText().toString());

        AdminLocationFragment location = openLocation(main, list, 0);
        CompoundButton available = (CompoundButton) location.getView().findViewById(R.id.toggleAvailable);
        assertTrue(available.isChecked());
        // The switch starts checked, and the click sends the change asynchronously, so the test
        // polls the server until L3001 is recorded as unavailable.
        available.performClick();
        waitUntil("the availability on the server", () -> !StandInServer.availability("L3001").get("available").getAsBoolean());
    }

    // job 10: GPS tracking sends the reverse-geocoded position of a phone fix
    @Test
    public void gpsTrackingSendsTheReverseGeocodedPosition() {
        FragmentActivity main = openBusinessArea();
        AdminLocationFragment location = openLocation(main, signIn(main, PASSWORD, false), 0);
        location.getView().findViewById(R.id.toggleGps).performClick();
        // The fix is injected only after tracking is switched on; the stored latitude must match
        // it within 1e-6.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(45.4781, 9.2101));
        waitUntil("the tracked position on the server", () -> StandInServer.availability("L3001").has("address"));
        assertEquals("Milano (MI) - Corso Buenos Aires", StandInServer.availability("L3001").get("address").getAsString());
        assertEquals(45.4781, StandInServer.availability("L3001").get("latitude").getAsDouble(), 1e-6);
    }

    // slip 6: the availability of a second location leaves the tracked one as it was
    @Test
    public void availabilityOfASecondLocationKeepsTheTrackedOne() {
        FragmentActivity main = openBusinessArea();
        openLocation(main, signIn(main, PASSWORD, false), 0).getView().findViewById(R.id.toggleGps).performClick();
        // Back returns from the first location to the list before the second location is opened.
        main.onBackPressed();
        AdminLocationFragment second = openLocation(main, locations(main), 1);
        second.getView().findViewById(R.id.toggleAvailable).performClick();
        waitUntil("the second availability on the server", () -> StandInServer.availability("L3002").get("available").getAsBoolean());
        // Toggling the second location's availability must not replace the tracked location stored
        // under ADMIN_ACTIVE_LOCATION.
        assertEquals("L3001", prefs().getString("ADMIN_ACTIVE_LOCATION", null));
    }

    // job 10 and the profile: logout returns to the sign-in form, and the next login asks for the profile again
    @Test
    public void logoutReturnsToTheSignInFormAndTheNextLoginAsksTheProfileAgain() {
        FragmentActivity main = openBusinessArea();
        signIn(main, PASSWORD, false);
        // There is one profile request per sign-in, so the sign-in after logout raises the count
        // to two.
        assertEquals(1, StandInServer.profileRequests().size());
        main.findViewById(R.id.btn_logout).performClick();
        // The same activity is reused: the drawer row is clicked again, and the area must then
        // show the sign-in form.
        openBusinessArea(main);
        assertTrue(content(main) instanceof AdminLoginFragment);
        signIn(main, PASSWORD, false);
        assertEquals(2, StandInServer.profileRequests().size());
    }

    // slips 3 and 4: a remembered sign-in keeps its token, and the next start shows the locations without the form
    @Test
    public void rememberedSignInShowsTheLocationsAtTheNextStart() {
        // The first run is built directly so that it can be ended inside the test, while PhoneTest
        // tracks only the second launch. Its setup starts the background service, whose intent is
        // taken as the next started service.
        firstRun = Robolectric.buildActivity(MainActivity_.class).setup();
        firstService = Robolectric.buildService(BackgroundLocationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        signIn(openBusinessArea(firstRun.get()), PASSWORD, true);
        // Remember is on, so the login token is saved in the preferences.
        assertNotNull(prefs().getString("PREFS_LOGIN_TOKEN", null));
        endFirstRun();

        // The second start reaches the list without filling in the form, and it fetches the
        // profile once more, making two requests in total.
        locations(openBusinessArea());
        assertEquals(2, StandInServer.profileRequests().size());
    }

    // error path: an empty sign-in field shows the toast
    @Test
    public void emptyFieldShowsTheToast() {
        FragmentActivity main = openBusinessArea();
        // Both fields are left empty before the login click.
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(main.getString(R.string.login_error_empty_field), ShadowToast.getTextOfLatestToast());
    }

    // the password shown in clear stays a text field
    @Test
    public void shownPasswordStaysText() {
        FragmentActivity main = openBusinessArea();
        main.findViewById(R.id.tglShowPassword).performClick();
        // Masking keeps only the class bits, so the check passes with or without a password
        // variation; it only requires that the field stays in the text class.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((TextView) main.findViewById(R.id.edit_password)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    // error path: a sign-in answered with nothing shows the error screen
    @Test
    public void emptySignInAnswerShowsTheErrorScreen() {
        // The server answers the oauth sign-in with an empty response, which must lead to the
        // network error fragment instead of the location list.
        StandInServer.answerEmpty("oauth", 1);
        FragmentActivity main = openBusinessArea();
        fillAndSend(main, PASSWORD, false);
        waitUntil("the error screen", () -> main.getSupportFragmentManager().findFragmentByTag("DRAWER_NETWORK_ERROR_FRAGMENT") != null);
    }

    // error path: a wrong password shows the login error
    @Test
    public void wrongPasswordShowsTheLoginError() {
        FragmentActivity main = openBusinessArea();
        fillAndSend(main, "sbagliata", false);
        // The dialog appears only after the server's answer, so the test waits for it before
        // reading its message.
        waitUntil("the login error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // slip 2: a failed locations request shows the error screen, and its Reload loads the locations
    @Test
    public void failedLocationsShowTheErrorScreenAndReloadLoadsThem() {
        // The refusal hits the locations request made after sign-in; the request made by the error
        // screen's button1 is then served and shows both locations.
        StandInServer.refuse("/locations", 1);
        FragmentActivity main = openBusinessArea();
        fillAndSend(main, PASSWORD, false);
        waitUntil("the error screen", () -> main.getSupportFragmentManager().findFragmentByTag("DRAWER_NETWORK_ERROR_FRAGMENT") != null);
        main.getSupportFragmentManager().findFragmentByTag("DRAWER_NETWORK_ERROR_FRAGMENT").getView()
                .findViewById(R.id.button1).performClick();
        assertEquals(2, locations(main).getAdapter().getCount());
    }

    private FragmentActivity openBusinessArea() {
        return openBusinessArea((FragmentActivity) launchMain());
    }

    /** Opens the business area from the drawer's first row and waits for its first screen. */
    private FragmentActivity openBusinessArea(final FragmentActivity main) {
        // The drawer is the list fragment in left_drawer; its first row opens the business area,
        // whose screens appear in authenticated_content.
        ListView rows = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_drawer)).getListView();
        rows.performItemClick(null, 0, 0);
        waitUntil("the business area", () -> content(main) != null);
        return main;
    }

    private void fillAndSend(FragmentActivity main, String password, boolean remember) {
        ((TextView) main.findViewById(R.id.edit_username)).setText(USER);
        ((TextView) main.findViewById(R.id.edit_password)).setText(password);
        if (remember) main.findViewById(R.id.tglRemember).performClick();
        main.findViewById(R.id.btn_login).performClick();
    }

    private ListView signIn(FragmentActivity main, String password, boolean remember) {
        fillAndSend(main, password, remember);
        return locations(main);
    }

    private ListView locations(final FragmentActivity main) {
        // The list view exists before its data arrives, so the wait also requires an adapter.
        waitUntil("the locations", () -> content(main) instanceof AdminLocationListFragment
                && ((ListFragment) content(main)).getListView().getAdapter() != null);
        return ((ListFragment) content(main)).getListView();
    }

    private AdminLocationFragment openLocation(final FragmentActivity main, ListView list, int row) {
        list.performItemClick(null, row, row);
        // The location screen counts as loaded once its availability switch is enabled.
        waitUntil("the availability", () -> content(main) instanceof AdminLocationFragment
                && content(main).getView().findViewById(R.id.toggleAvailable).isEnabled());
        return (AdminLocationFragment) content(main);
    }

    private void endFirstRun() {
        // Destroys the activity and the service as the end of the process would; clearing firstRun
        // stops endSession from ending them a second time.
        firstRun.pause().stop().destroy();
        firstService.destroy();
        firstRun = null;
        // a new process starts with no session in memory
        UserLogin.getInstance().logout();
    }

    private static Fragment content(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.authenticated_content);
    }

    /**
     * The app's preference file, read here for ADMIN_ACTIVE_LOCATION and PREFS_LOGIN_TOKEN.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appemergenze", Context.MODE_PRIVATE);
    }

    /**
     * A GPS-provider fix stamped with the current time.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
