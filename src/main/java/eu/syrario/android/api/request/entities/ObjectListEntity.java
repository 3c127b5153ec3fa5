/*
 * Wraps one item lookup: svc is fixed to "core/search_item", and params carry the item id together
 * with flags from Api.Constants.
 */
package eu.syrario.android.api.request.entities;

import eu.syrario.android.api.Api;

public class ObjectListEntity {

    public ObjectParams params;
    public String svc;


    public ObjectListEntity(long itemId) {
        this.params = new ObjectParams(itemId);
        this.svc = "core/search_item";
    }

    /**
     * This is an inner, non-static class, so each ObjectParams keeps a reference to its enclosing
     * ObjectListEntity and can only be created through one.
     */
    public class ObjectParams {

        public long itemId;
        public long flags;

        public ObjectParams(long itemId) {
            this.flags = Api.Constants.WIALON_OBJECT_FLAG;
            this.itemId = itemId;
        }
    }
}
