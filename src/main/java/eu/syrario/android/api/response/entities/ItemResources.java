/*
 * Holds a response list of items that carry only id, nm and cls, with the same paging fields as
 * ItemHolder.
 */
package eu.syrario.android.api.response.entities;

import java.util.List;

public class ItemResources {

    public static class Item
    {
        public long id;
        public String nm;
        public long  cls;
    }

    public List<Item> items;
    public int totalItemsCount;
    public int indexFrom;
    public int indexTo;
    public int dataFlags;
}
