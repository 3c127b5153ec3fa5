/*
 * Subclassing ArrayList fixes the element type as ItemHolder.Item, so Gson can read a top-level
 * JSON array into Item objects from this class alone.
 */
package eu.syrario.android.api.response.entities;

import java.util.ArrayList;

public class ObjectListHolder extends ArrayList<ItemHolder.Item> {
}
