// The host's part for the README's start command: Robolectric stands in for the device, StubApiServer for the
// game's server, and the preferences written here for the app's sign-in, which this project doesn't hold.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaza.milangames.Utility.AppConstent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubApiServer server = new StubApiServer();
        if (System.getProperty("gateway") != null) {
            server.setGateway(System.getProperty("gateway"));
        }
        Activity activity = launch(server.url(), System.getProperty("userid", "101"));
        await(() -> server.answered() >= 2);
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        print(activity.findViewById(android.R.id.content), "");
        server.stop();
    }

    // Signs a user in, points the API at the given server and starts the manifest's launcher activity.
    public static Activity launch(String apiUrl, String userid) throws ClassNotFoundException {
        AppConstent.BASEURL = apiUrl;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE).edit()
                .putString("userid", userid).putString("mobile", "9876543210")
                .putString("mail", "player@example.com").commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Robolectric answers getCurrentFocus only with what it is told; a device reports the focused view.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        return activity;
    }

    // Runs the main looper until the condition holds, for at most ten seconds.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            Thread.sleep(10);
        }
    }

    private static void print(View view, String indent) {
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name + text + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
