/*
 * Tests the login screen against the TrackingServer that Host restarts before each test. Each test
 * builds LoginActivity with Robolectric and judges the outcome from up to three places: the
 * activity it started next, the values ShaderPreferencesUtils has stored, and the server's set of
 * live sessions. Toasts and the tutorial views cover failed input and the first start.
 */
package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.syrario.android.ui.activities.LoginActivity;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private TrackingServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void loginStoresTheUserAndOpensTheMap() {
        LoginActivity login = Host.login("demo", "demo-pass");
        // The screen finishes only after the server's reply, which arrives through the main
        // looper, so the test must wait for it.
        Host.waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        // The session id stored on the device must be one the server currently holds as live.
        assertTrue(server.hasSession(ShaderPreferencesUtils.getSessionId()));
        assertEquals("demo", ShaderPreferencesUtils.getUserName());
        assertEquals("demo@fleet.example", ShaderPreferencesUtils.getMail());
        assertEquals("+15550100", ShaderPreferencesUtils.getPhone());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAToastAndStays() {
        LoginActivity login = Host.login("demo", "");
        // No wait is needed: the empty password is rejected before any reply could arrive, so the
        // toast is already there.
        assertEquals(login.getString(R.string.login_activity_validation_error_text), ShadowToast.getTextOfLatestToast());

        // Clearing the toasts lets the wait below see only the toast from the wrong-password
        // reply.
        ShadowToast.reset();
        LoginActivity wrong = Host.login("demo", "nope");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // A rejected login leaves the stored session id empty.
        assertEquals("", ShaderPreferencesUtils.getSessionId());
    }

    @Test
    public void storedSessionSkipsTheLoginScreen() {
        // With a session id already stored, LoginActivity finishes during setup and starts the map
        // screen instead.
        ShaderPreferencesUtils.saveSessionId("stored");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(login.isFinishing());
        assertEquals(MainMapActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialShowsOnTheFirstStartUntilClosed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = login.findViewById(R.id.tutorial_pager);
        ViewGroup dots = login.findViewById(R.id.tutorial_page_indicator);
        // The tutorial has four pages, and the dot indicator marks the current page: moving to
        // page 2 selects dot 2 and clears dot 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());

        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        login.findViewById(R.id.tutorial_close_btn).performClick();
        // Closing the tutorial removes the pager. A second LoginActivity also lacks it, so the
        // closed state outlives the activity.
        Host.waitFor(() -> login.findViewById(R.id.tutorial_pager) == null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(again.findViewById(R.id.tutorial_pager));
    }
}
