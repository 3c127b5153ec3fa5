/*
 * Response list in which each resource item maps string keys in unf to notification entries that
 * hold nm and an int id.
 */
package eu.syrario.android.api.response.entities;

import java.util.HashMap;
import java.util.List;

public class NotificationListHolder {

    public static class NotificationItem
    {
        public String nm;
        public int id;
    }

    public class NotificationResourceItem
    {
        public HashMap<String,NotificationItem> unf;
    }

    public List<NotificationResourceItem> items;
}
