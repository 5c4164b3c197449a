/*
 * Launches the main screen and checks what it shows at start: three category panels with their
 * labels in order, the drawer fragment, and a four-entry list of useful numbers in the fourth
 * panel. A press and then a release sent to one panel must set its foreground highlight and then
 * clear it.
 */
package it.seat.gialloemergenza.app.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.ui.fragment.CategoryFragment;
import it.seat.gialloemergenza.app.ui.fragment.DrawerFragment;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyCategoryFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: what the launcher opens. */
public class MainScreenTest extends PhoneTest {

    @Test
    public void startShowsCategoryPanelsUsefulNumbersAndDrawer() {
        final FragmentActivity main = (FragmentActivity) launchMain();
        // These are parallel arrays: the panel found by panels[i] must show names[i], so both
        // arrays must keep the same order and length.
        int[] panels = {R.id.overlap1, R.id.overlap2, R.id.overlap3};
        String[] names = {"Salute", "Casa", "Auto"};
        for (int i = 0; i < panels.length; i++) {
            CategoryFragment panel = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(panels[i]);
            assertEquals(names[i], ((TextView) panel.getView().findViewById(R.id.categoryLabel)).getText().toString());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof DrawerFragment);

        final EmergencyCategoryFragment numbers =
                (EmergencyCategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.overlap4);
        final ListView branches = (ListView) numbers.getView().findViewById(android.R.id.list);
        // The useful-numbers list has no adapter until its data is in, so the count is read only
        // after this wait; calling getCount on a null adapter would throw.
        waitUntil("the useful numbers", () -> branches.getAdapter() != null);
        assertEquals(4, branches.getAdapter().getCount());
    }

    // a finger on a closed panel shows the pressed highlight until it lifts
    @Test
    public void pressedPanelLosesItsHighlightWhenTheFingerLifts() {
        FragmentActivity main = (FragmentActivity) launchMain();
        ViewGroup panels = (ViewGroup) main.findViewById(R.id.content_frame);
        FrameLayout casa = (FrameLayout) panels.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The press lands half the panel's width across and 10 px below its top. The coordinates
        // are the container's because the event goes to the container, which passes it to the
        // child under that point.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, casa.getWidth() / 2f, casa.getTop() + 10, 0);
        panels.dispatchTouchEvent(down);
        assertNotNull(casa.getForeground());
        // The same down time t, with an event time 100 ms later, makes this the end of the same
        // gesture.
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, casa.getWidth() / 2f, casa.getTop() + 10, 0);
        panels.dispatchTouchEvent(up);
        assertNull(casa.getForeground());
    }
}
