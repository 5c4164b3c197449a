package it.seat.gialloemergenza.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.model.ContactPG;
import it.seat.gialloemergenza.app.ui.fragment.AdminLocationListFragment;
import it.seat.gialloemergenza.app.ui.fragment.ContactListFragment;
import it.seat.gialloemergenza.app.utils.CallStatistics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling a contact, the saved calls and their reviews, push notifications. */
public class CallsAndPushTest extends PhoneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** CallStatistics is a process-wide singleton bound to the preferences of the test that made it. */
    @Before
    @After
    public void forgetSavedCalls() {
        ReflectionHelpers.setStaticField(CallStatistics.class, "_instance", null);
    }

    // ---- calling

    @Test // job 7: a number picked from a result row is dialled, recorded and counted on the badge
    public void callingRecordsTheCallAndCountsItOnTheBadge() {
        Activity main = searchLink();
        ListView results = resultList();
        assertEquals("3485503001", call(results, "Bianchi Soccorso Stradale", 1));

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3485503001", dial.getDataString());
        waitUntil("the call on the server", () -> StandInServer.analytics().size() == 1);
        JsonObject call = StandInServer.analytics().get(0);
        assertEquals("E3001", call.get("userId").getAsString());
        assertEquals("3485503001", call.get("cc").getAsString());

        TextView badge = (TextView) main.findViewById(R.id.actionbar_feedback_badge);
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // a row of a contact without phones, recycled for one with phones, shows the call button again
        int none = 0;
        while (!"Soccorso Notturno Sesto".equals(((ContactPG) results.getItemAtPosition(none)).getName())) none++;
        View row = results.getAdapter().getView(none, null, results);
        assertEquals(View.GONE, row.findViewById(R.id.callButton).getVisibility());
        assertEquals(View.VISIBLE, results.getAdapter().getView(none + 1, row, results).findViewById(R.id.callButton).getVisibility());
    }

    // ---- saved calls

    @Test // job 9: the saved calls under their date; a review sends and removes one, a swipe the other
    public void savedCallsAreListedReviewedAndSwipedAway() {
        Activity main = searchLink();
        ListView results = resultList();
        call(results, "Bianchi Soccorso Stradale", 0);
        call(results, "Autosoccorso Milano Est", 0);
        TextView badge = (TextView) main.findViewById(R.id.actionbar_feedback_badge);
        // the list shows a call once the server answered whether it takes a review
        waitUntil("two saved calls, checked", () -> "2".equals(badge.getText().toString())
                && CallStatistics.getInstance(main).getCallList().stream().noneMatch(c -> c.isChecking()));

        ((View) badge.getParent()).performClick();
        settle();
        DialogFragment saved = savedCalls(main);
        ListView calls = listIn(saved.getDialog().getWindow().getDecorView());
        assertEquals(3, calls.getChildCount());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(calls.getChildAt(0), R.id.textCallHeader));
        assertEquals("Autosoccorso Milano Est", text(calls.getChildAt(1), R.id.textTitle));
        assertEquals("Bianchi Soccorso Stradale", text(calls.getChildAt(2), R.id.textTitle));

        // a review sent reaches the server and removes the call; the list, told of the change, takes a touch at once
        calls.performItemClick(calls.getChildAt(1), 1, 1);
        settle();
        AlertDialog review = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Autosoccorso Milano Est", text(review.getWindow().getDecorView(), R.id.textTitle));
        for (int group : new int[]{R.id.review_radio_contacted, R.id.review_radio_suggest}) {
            ((RadioGroup) review.findViewById(group)).findViewById(android.R.id.button1).performClick();
        }
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drag(calls, calls.getWidth() / 2f, calls.getChildAt(0).getBottom() / 2f, 0, 30);
        waitUntil("the review on the server", () -> StandInServer.reviews().size() == 1);
        JsonObject sent = StandInServer.reviews().get(0);
        assertEquals("E3003", sent.get("userId").getAsString());
        assertTrue(sent.get("contacted").getAsBoolean() && sent.get("recommend").getAsBoolean());
        assertEquals(2, calls.getChildCount());
        assertEquals("Bianchi Soccorso Stradale", text(calls.getChildAt(1), R.id.textTitle));
        assertEquals("1", badge.getText().toString());

        // a swipe removes the last call, and the dialog closes
        View last = calls.getChildAt(1);
        drag(calls, 5, (last.getTop() + last.getBottom()) / 2f, calls.getWidth() * 0.9f, 0);
        assertNull(savedCalls(main));
        assertEquals(View.GONE, badge.getVisibility());
    }

    // ---- push

    @Test // job 12: one registration; a review push shows a notification that opens the saved calls
    public void pushRegistersOnceAndAReviewPushOpensTheSavedCalls() {
        Activity main = launchMain();
        waitUntil("the push registration", () -> StandInServer.pushRegistrations().size() == 1);
        assertFalse(StandInServer.pushRegistrations().get(0).get("pushToken").getAsString().isEmpty());

        Notification notification = push("Com'e' andata la chiamata?", "emergenze://app/home/review?locationId=L3001", 0);
        assertEquals("Com'e' andata la chiamata?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        main.onBackPressed();
        FragmentActivity second = (FragmentActivity) launch(shadowOf(notification.contentIntent).getSavedIntent());
        settle();
        assertTrue(savedCalls(second).getDialog().isShowing());
        final ListView numbers = (ListView) second.getSupportFragmentManager().findFragmentById(R.id.overlap4)
                .getView().findViewById(android.R.id.list);
        waitUntil("the second start's useful numbers", () -> numbers.getAdapter() != null);
        assertEquals(1, StandInServer.pushRegistrations().size());
    }

    @Test // job 12: a push without an action shows its message and opens the main screen
    public void pushWithoutActionShowsItsMessage() {
        Activity main = launchMain();
        Notification notification = push("Nuovi numeri utili nella tua zona", null, 0);
        assertEquals("Nuovi numeri utili nella tua zona", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        main.onBackPressed();
        FragmentActivity second = (FragmentActivity) launch(shadowOf(notification.contentIntent).getSavedIntent());
        settle();
        assertNull(savedCalls(second));
    }

    @Test // job 12: an availability push switches that location's availability off
    public void availabilityPushSwitchesTheAvailabilityOff() {
        FragmentActivity main = (FragmentActivity) launchMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        drawer.performItemClick(null, 0, 0);
        settle();
        ((TextView) main.findViewById(R.id.edit_username)).setText("mario.bianchi@example.it");
        ((TextView) main.findViewById(R.id.edit_password)).setText("soccorso2015");
        main.findViewById(R.id.btn_login).performClick();
        waitUntil("the business locations", () -> locations(main) != null && locations(main).getCount() == 2);
        locations(main).performItemClick(null, 0, 0);
        waitUntil("the availability", () -> main.findViewById(R.id.toggleAvailable) != null
                && main.findViewById(R.id.toggleAvailable).isEnabled());
        Checkable available = (Checkable) main.findViewById(R.id.toggleAvailable);
        assertTrue(available.isChecked());

        push("Disponibilita' scaduta", "emergenze://app/admin/availability?locationId=L3001", 1);
        settle();
        assertFalse(available.isChecked());

        main.findViewById(R.id.btn_logout).performClick();
        settle();
    }

    // ---- helpers

    /** Starts the app from a search link for road assistance in Milano. */
    private Activity searchLink() {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("emergenze://app/search?what=Soccorso%20stradale&where=Milano")));
    }

    /** Opens the result list that the search started, once its contacts arrived. */
    private ListView resultList() {
        waitUntil("the result list", () -> shadowOf(app).peekNextStartedActivity() != null);
        final FragmentActivity list = (FragmentActivity) followStartedActivity();
        waitUntil("the contacts", () -> ((ContactListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getContactAdapter() != null);
        settle();
        return (ListView) list.findViewById(android.R.id.list);
    }

    /** Taps the call button of the result row with that name, then the phone at that index; returns its number. */
    private String call(ListView results, String name, int phone) {
        View row = null;
        for (int i = 0; row == null; i++) {
            if (name.equals(text(results.getChildAt(i), R.id.textTitle))) row = results.getChildAt(i);
        }
        row.findViewById(R.id.callButton).performClick();
        settle();
        AlertDialog phones = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, shadowOf(phones).getTitle().toString());
        String number = shadowOf(phones).getItems()[phone].toString();
        shadowOf(phones).clickOnItem(phone);
        settle();
        return number;
    }

    /** A finger put down on the list, moved a little then by (dx, dy), and lifted; then the list settles. */
    private static void drag(ListView list, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float[] steps = {0, 0.05f, 0.5f, 1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x + dx * steps[i], y + dy * steps[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Delivers a push as the phone does and returns the notification shown with that id. */
    private Notification push(String message, String action, int id) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("action", action));
        settle();
        runStartedServices();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static DialogFragment savedCalls(Activity main) {
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MainActivity.DIALOG_CALLSTATISTICS_FRAGMENT);
    }

    /** The business user's location list, once shown in the drawer. */
    private static ListView locations(FragmentActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.authenticated_content);
        return list instanceof AdminLocationListFragment && list.getView() != null
                ? ((AdminLocationListFragment) list).getListView() : null;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with the clock going on, so layouts, dialogs and animations complete. */
    private static void settle() {
        for (int i = 0; i < 10; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
