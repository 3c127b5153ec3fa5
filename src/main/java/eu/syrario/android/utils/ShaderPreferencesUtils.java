/*
 * Wraps the app's private SharedPreferences file with typed getters and setters. Session id, user
 * name, first-run flag, map mode and renderer name use fixed keys. Email, phone, notification flag
 * and monitored objects use a key with the saved user name appended, so each user keeps separate
 * values and the user name must be saved before these are used. Every write uses commit, which
 * writes synchronously, and its boolean result is ignored.
 */
package eu.syrario.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.syrario.android.application.WialonApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShaderPreferencesUtils {

    private static final String SHARED_PREFERENCES = "wialog_shared_preferences";

    /**
     * The per-user methods build their keys from literal strings equal to EMAIL, PHONE,
     * NOTIFICATION_FLAG and OBJECT_LIST, not from these constants, so changing a constant does not
     * change those keys.
     */
    public static class Fields {
        public static final String SESSION_ID = "session_id";
        public static final String MAP_MODE = "map_mode";
        public static final String USER_NAME = "user_name";
        /**
         * Stored values sit under this exact string; changing it makes existing installs read the
         * default false.
         */
        public static final String FIRST_TIME = "firtst_time";
        public static final String RENDERER_NAME = "renderer_name";
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String NOTIFICATION_FLAG = "notification_flag";
        public static final String OBJECT_LIST = "object_list";

    }

    /**
     * Each call looks the file up by name through WialonApplication; Android hands back the same
     * instance for the same name.
     */
    private static SharedPreferences get() {
        return WialonApplication.get().getSharedPreferences(SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
    }

    public static void saveSessionId(String sessionId) {
        get().edit()
                .putString(Fields.SESSION_ID, sessionId)
                .commit();
    }

    public static String getSessionId() {
        return get().getString(Fields.SESSION_ID, "");
    }

    /**
     * Writes an empty string rather than removing the key, so getSessionId afterwards looks the
     * same as never logged in.
     */
    public static void removeSessionId() {
        get().edit()
                .putString(Fields.SESSION_ID, "")
                .commit();
    }

    public static void saveUserName(String userName) {
        get().edit()
                .putString(Fields.USER_NAME, userName)
                .commit();
    }

    public static String getUserName() {
        return get().getString(Fields.USER_NAME, "");
    }

    /**
     * Stays false until saveFirstTime runs, and no method here sets it back.
     */
    public static boolean getFirstTime() {
        return get().getBoolean(Fields.FIRST_TIME, false);
    }

    public static void saveFirstTime() {
        get().edit()
                .putBoolean(Fields.FIRST_TIME, true)
                .commit();
    }

    public static int getMapMode() {
        // Returns 0 when no mode was ever saved.
        return get().getInt(Fields.MAP_MODE, 0);
    }

    public static void saveMapMode(int mapMode) {
        get().edit()
                .putInt(Fields.MAP_MODE, mapMode)
                .commit();
    }

    public static void saveRendererName(String rname) {
        get().edit()
                .putString(Fields.RENDERER_NAME, rname)
                .commit();
    }

    public static String getRendererName() {
        return get().getString(Fields.RENDERER_NAME, "");
    }

    public static void saveMail(String mail) {
        // For user name "user1" the key is "emailuser1". With no user saved, the key is plain
        // "email".
        String key=getUserName();
        get().edit()
                .putString("email"+key, mail)
                .commit();
    }

    public static void savePhone(String phone) {
        String key=getUserName();
        get().edit()
                .putString("phone"+key, phone)
                .commit();
    }

    public static void saveNotificationFlag(int fl) {
        String key=getUserName();
        get().edit()
                .putInt("notification_flag"+key, fl)
                .commit();
    }

    /**
     * Returns 2 when this user has no saved flag.
     */
    public static int getNotificationFlag() {
        String key=getUserName();
        return get().getInt("notification_flag"+key, 2);
    }

    public static String getMail() {
        String key=getUserName();
        return get().getString("email"+key, "");
    }


    public static String getPhone() {
        String key=getUserName();
        return get().getString("phone"+key, "");
    }

    public static void saveMonitoringObject(List<String> objectList){
        String key=getUserName();
        // Copying into a HashSet drops duplicates and the list order, and a null list throws.
        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(objectList);
        get().edit()
                .putStringSet("object_list"+key, stringSet)
                .commit();
    }

    public static Set<String> getMonitoringObject()  {
        String key=getUserName();
        final Set<String> emptySet = Collections.emptySet();
        // Android's docs say the set returned by getStringSet must not be modified.
        return get().getStringSet("object_list"+key, emptySet);
    }

}
