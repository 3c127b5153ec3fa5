package eu.syrario.android;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import eu.syrario.android.ui.activities.LoginActivity;

/**
 * Starts the app as a device would: the server replacement on this machine, then the launcher
 * activity, and writes a picture of its first screen to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.server();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.waitFor(() -> activity.findViewById(R.id.tutorial_pager) != null);
        assertTrue(Host.picture(activity, "first-screen.png").length() > 0);
    }
}
