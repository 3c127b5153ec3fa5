/*
 * Holds a JSON response that lists items, each with a nested Position, as public fields whose
 * names match the JSON keys. The paging counts next to the list are kept as received and are never
 * checked against items.size().
 */
package eu.syrario.android.api.response.entities;

import java.util.List;

public class ItemHolder {


   public static class Item{
       public long id;
       public long hw;
       public String uid;
       public String nm;
       public long mu;
       public long cls;
       public long cnm;
       public long cnh;
       public long sc;
       public String ph;
       public Position pos;

       public boolean isSelected;

       /**
        * TrackHolder.Track reuses this class for its own pos field.
        */
       public static class Position{
           public float  x;
           public float  y;
           public float  z;
           public long sc;
           public long s;
           public long t;
           public long c;
           public String l;
       }
   }

    public List<Item> items;
    public int totalItemsCount;
    public int indexFrom;
    public int indexTo;
    public int dataFlags;
}
