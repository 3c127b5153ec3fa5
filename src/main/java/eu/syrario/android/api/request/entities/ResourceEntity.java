/*
 * Uses the same search layout as ObjectForNotificationEntity, with string force, from and to, but
 * its Specification always selects items of type "avl_resource".
 */
package eu.syrario.android.api.request.entities;

public class ResourceEntity {

    public String force;
    public int flags;
    public Specification spec;
    public String from;
    public String to;


    /**
     * flag is the only value the caller supplies; the sort and mask values are fixed in
     * Specification.
     */
    public ResourceEntity(int flag) {
        this.force = "1";
        this.flags = flag;
        this.spec = new Specification();
        this.from = "0";
        this.to = "0xffffffff";
    }


    public static class Specification {
        String propName;
        String propValueMask;
        String sortType;
        String itemsType;

        public Specification() {
            this.propName = "sys_name";
            this.propValueMask = "*";
            this.sortType = "sys_name";
            this.itemsType = "avl_resource";
        }

    }
}
