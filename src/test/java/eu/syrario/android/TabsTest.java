/*
 * Robolectric tests of the settings, about and notifications tabs of the main activity. setUp
 * keeps the TrackingServer returned by Host.server. geoNotification reads that server's stored
 * "unf" notifications for the demo account, so the tests check what the app actually sent rather
 * than only the screen. openTab clicks a tab and idles the main looper so that its fragment is
 * attached before the views are looked up.
 */
package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.NotificationListHolder;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.SettingFragment;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Server state read by geoNotification, and set anew before each test.
     */
    private TrackingServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /**
     * Returns the same activity so calls can be chained; the idle runs the tab's fragment
     * transaction.
     */
    private static MainMapActivity openTab(MainMapActivity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void settingsAreCheckedStoredSentAndTheLanguageApplied() {
        MainMapActivity main = openTab(Host.openMain().get(), R.id.main_bottom_action_settings);
        // The later check of email_to needs the server's GeoNotificationIn entry, so the test
        // waits until it exists.
        Host.waitFor(() -> geoNotification("GeoNotificationIn") != null);
        EditText email = main.findViewById(R.id.editEmail);
        EditText phone = main.findViewById(R.id.editPhone);
        assertEquals("demo@fleet.example", email.getText().toString());

        email.setText("not an address");
        main.findViewById(R.id.settings_save_btn).performClick();
        // An invalid email blocks saving and shows its own toast.
        assertEquals(main.getString(R.string.invalid_email_attention), ShadowToast.getTextOfLatestToast());
        email.setText("ops@fleet.example");
        phone.setText("call me");
        main.findViewById(R.id.settings_save_btn).performClick();
        // With the email now valid, an invalid phone number shows the phone toast instead.
        assertEquals(main.getString(R.string.invalid_phone_number_attention), ShadowToast.getTextOfLatestToast());

        phone.setText("+15550199");
        ((RadioGroup) main.findViewById(R.id.mapModeRadioButton)).check(R.id.webGisMode);
        ((CheckBox) main.findViewById(R.id.checkBoxNotification)).setChecked(true);
        ((Spinner) main.findViewById(R.id.settings_language_spinner)).setSelection(1);
        // Idling lets the spinner's selection listener run before saving.
        shadowOf(Looper.getMainLooper()).idle();
        String saved = main.getString(R.string.save_settings_text);
        main.findViewById(R.id.settings_save_btn).performClick();

        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertEquals(SettingFragment.WEB_GIS_MODE, ShaderPreferencesUtils.getMapMode());
        assertEquals("+15550199", ShaderPreferencesUtils.getPhone());
        // With the notification box checked, the stored flag is 0.
        assertEquals(0, ShaderPreferencesUtils.getNotificationFlag());
        // Saving also updates the server: the first action of GeoNotificationIn gets the new
        // email, and GeoNotificationOut gets fl 0.
        Host.waitFor(() -> "ops@fleet.example".equals(geoNotification("GeoNotificationIn").getAsJsonArray("act")
                .get(0).getAsJsonObject().getAsJsonObject("p").get("email_to").getAsString())
                && geoNotification("GeoNotificationOut").get("fl").getAsInt() == 0);

        // Choosing language 1 finishes the activity and queues a restart intent, and the activity
        // built from that intent shows Russian tab labels.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainMapActivity russian = Robolectric.buildActivity(MainMapActivity.class, restart).setup().get();
        assertEquals("Карта", ((TextView) russian.findViewById(R.id.main_bottom_action_monitoring)).getText().toString());
    }

    @Test
    public void aboutShowsTheTutorialWithoutItsCloseButton() {
        MainMapActivity main = openTab(Host.openMain().get(), R.id.main_bottom_action_about);
        ViewPager pager = main.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // About reuses the four-page tutorial but hides its close button.
        assertEquals(View.GONE, main.findViewById(R.id.tutorial_close_btn).getVisibility());
    }

    @Test
    public void notificationsAreListedAndTheDialogWritesZoneNotifications() {
        MainMapActivity empty = openTab(Host.openMain().get(), R.id.main_bottom_action_notifications);
        ListView emptyList = empty.findViewById(R.id.notification_list);
        Host.waitFor(() -> emptyList.getAdapter() != null);
        empty.findViewById(R.id.create_notification_btn).performClick();
        // With no units monitored, creating a notification is refused with a toast.
        assertEquals(empty.getString(R.string.no_items_at_monitoring), ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.main_bottom_action_notifications).performClick();
        openTab(empty, R.id.main_bottom_action_about);
        long replied = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > replied);
        // After leaving for the about tab, a second passes so any late reply can arrive; the
        // tutorial pager must still be shown, so the reply does not pull the notifications screen
        // back.
        assertNotNull(empty.findViewById(R.id.tutorial_pager));
        Host.closeMain();

        MainMapActivity main = openTab(Host.openMain("101", "104").get(), R.id.main_bottom_action_notifications);
        ListView list = main.findViewById(R.id.notification_list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // With units 101 and 104, the server's first notification, Speeding, is listed.
        assertEquals("Speeding", ((NotificationListHolder.NotificationItem) list.getAdapter().getItem(0)).nm);
        Host.waitFor(() -> geoNotification("GeoNotificationIn") != null);

        main.findViewById(R.id.create_notification_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The create dialog is looked up by the empty tag.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        ListView units = dialog.getView().findViewById(R.id.objects_at_notification_list);
        Host.waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 4);
        // Four units are offered, and Bus 04 comes preselected.
        assertTrue(((ItemHolder.Item) units.getAdapter().getItem(MapTest.indexOf(units, "Bus 04"))).isSelected);
        ((ViewPager) dialog.getView().findViewById(R.id.create_notification_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the pager lists two geozones.
        assertEquals(2, ((ListView) dialog.getView().findViewById(R.id.geozones_at_notification_list)).getAdapter().getCount());
        int[] lists = {R.id.objects_at_notification_list, R.id.geozones_at_notification_list};
        FragmentManager pages = dialog.getChildFragmentManager();
        for (int page = 0; page < lists.length; page++) {
            // Page fragments are found by the "android:switcher:<pager id>:<position>" tag that
            // FragmentPagerAdapter assigns.
            Fragment shown = pages.findFragmentByTag("android:switcher:" + R.id.create_notification_pager + ":" + page);
            // Detaching and attaching rebuilds each page's view, which must then get its list
            // adapter again.
            pages.beginTransaction().detach(shown).attach(shown).commit();
            pages.executePendingTransactions();
            assertNotNull(((ListView) shown.getView().findViewById(lists[page])).getAdapter());
        }

        dialog.getView().findViewById(R.id.save_notification_btn).performClick();
        // Saving sends GeoNotificationIn with callMode "update" and closes the dialog.
        Host.waitFor(() -> "update".equals(geoNotification("GeoNotificationIn").get("callMode").getAsString()));
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null);
    }

    private JsonObject geoNotification(String name) {
        // Returns the first stored notification whose nm equals the name, or null when none does.
        for (JsonElement notification : server.resource("demo").getAsJsonObject("unf").asMap().values()) {
            if (name.equals(notification.getAsJsonObject().get("nm").getAsString())) {
                return notification.getAsJsonObject();
            }
        }
        return null;
    }
}
