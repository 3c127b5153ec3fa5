/*
 * String names for incoming and outgoing geo notifications.
 */
package eu.syrario.android.utils;

public class NotificationNameConstant {
    public static final String GEO_NOTIFICATION_IN = "GeoNotificationIn";
    public static final String GEO_NOTIFICATION_OUT = "GeoNotificationOut";
}
