package it.seat.gialloemergenza.app.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.gialloemergenza.app.PhoneTest;
import it.seat.gialloemergenza.app.R;
import it.seat.gialloemergenza.app.ui.fragment.CategoryFragment;
import it.seat.gialloemergenza.app.ui.fragment.DrawerFragment;
import it.seat.gialloemergenza.app.ui.fragment.EmergencyCategoryFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen: what the launcher opens. */
public class MainScreenTest extends PhoneTest {

    @Test
    public void startShowsCategoryPanelsUsefulNumbersAndDrawer() {
        final FragmentActivity main = (FragmentActivity) launchMain();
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
        waitUntil("the useful numbers", () -> branches.getAdapter() != null);
        assertEquals(4, branches.getAdapter().getCount());
    }
}
