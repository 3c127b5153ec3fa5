/*
 * Holds a response list in which each item maps string keys in zl to GeoItem objects, next to an
 * int zlmax and the shared paging fields.
 */
package eu.syrario.android.api.response.entities;

import eu.syrario.android.api.entities.GeoItem;

import java.util.HashMap;
import java.util.List;

public class ItemsGeoZone {


    public static class Item {

        public HashMap<String,GeoItem> zl;

        public int zlmax;
    }

    public List<Item> items;
    public int totalItemsCount;
    public int indexFrom;
    public int indexTo;
    public int dataFlags;
}
