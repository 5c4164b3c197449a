package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric's phone, the way Android does: the stand-in server, then the
 * Application and the activity that the manifest marks MAIN/LAUNCHER. The main looper runs while the
 * app works, then a screenshot of the screen goes to target/screens/ and the program exits.
 * Usage: mvn -q test-compile exec:exec [-Dstart.seconds=N]
 */
public class Start {

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("app.server.port", "8089"));
        System.setProperty("app.server.host", System.getProperty("app.server.host", "127.0.0.1"));
        standin.StandInServer.start(port);
        Result result = JUnitCore.runClasses(Phone.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone: Robolectric runs the app inside this one method. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {

        @Test
        public void run() throws Exception {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            launch.setClassName(RuntimeEnvironment.getApplication(), main.getName());
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            System.out.println("Started " + main.getName());

            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/screens/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getPath());
        }
    }
}
