package eu.syrario.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.LoginActivity;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import trackingserver.TrackingServer;

/**
 * The host's part of a run: the server replacement on this machine with the app's setting pointing
 * at it, and waiting for the app's replies, which Volley delivers through the main looper.
 */
public final class Host {

    private static TrackingServer server;
    private static ActivityController<MainMapActivity> main;

    /** A server with its starting data. The app reads the setting once, so the port stays. */
    public static TrackingServer server() {
        if (server == null) {
            server = TrackingServer.start(0);
            System.setProperty("api.base.url", server.url());
        } else {
            int port = server.port();
            server.stop();
            server = TrackingServer.start(port);
        }
        return server;
    }

    /** Types the user and password into the login screen and presses login. */
    public static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_login)).setText(user);
        ((EditText) login.findViewById(R.id.login_ures_passwrod)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /**
     * Logs the demo user in, keeps these units monitored, and opens the main screen it leads to,
     * once its units and zones have loaded.
     */
    public static ActivityController<MainMapActivity> openMain(String... monitoredIds) {
        LoginActivity login = login("demo", "demo-pass");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        ShaderPreferencesUtils.saveMonitoringObject(Arrays.asList(monitoredIds));
        main = Robolectric.buildActivity(MainMapActivity.class, next).setup();
        waitFor(() -> WialonApplication.get().items != null && WialonApplication.get().geoItems != null);
        return main;
    }

    /** Leaves the main screen as a user would, so the app's shared fragments are let go. */
    public static void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** The stand-in map of a fragment's layout, which holds it as a nested fragment. */
    public static GoogleMap map(Fragment fragment, int id) {
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMap();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays out and draws the activity's window into a PNG file. */
    public static File picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Host() {
    }
}
