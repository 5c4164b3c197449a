package it.seat.gialloemergenza.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for the tests: the stand-in server (which surefire's app.server.* settings point the
 * app at), activities started from intents as Android starts them, the services they start run
 * for real, and everything torn down after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startServer() {
        StandInServer.start(Integer.getInteger("app.server.port"));
        StandInServer.reset();
        // The phone's device id, which the app sends as its UUID
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("355000000000017");
    }

    @After
    public void tearDownPhone() {
        for (ActivityController<?> activity : activities) {
            if (!activity.get().isDestroyed()) activity.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) service.destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the launcher activity as the home screen does. */
    protected Activity launchMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    /** Starts the activity the manifest resolves for the intent, then the services it started. */
    protected Activity launch(Intent intent) {
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        try {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            activities.add(controller);
            runStartedServices();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Recreates a started activity as a configuration change (a rotation) does; returns the new one. */
    protected Activity recreate(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) return controller.recreate().get();
        }
        throw new AssertionError("not started by this test");
    }

    /** Opens the activity that the app last started, as Android would. */
    protected Activity followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started");
        return launch(next);
    }

    /** Creates (unless it runs already) and starts each service the app asked for since the last call. */
    protected void runStartedServices() {
        Intent intent;
        next:
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (ServiceController<?> running : services) {
                if (running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    running.withIntent(intent).startCommand(0, 1);
                    continue next;
                }
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, while the app's requests go to the server, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
