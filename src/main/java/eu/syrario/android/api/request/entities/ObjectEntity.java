/*
 * Describes an item search: force and flags values, a Specification of property name, value mask,
 * sort key and item type, and a from/to index range fixed at 0 to 100000.
 */
package eu.syrario.android.api.request.entities;

public class ObjectEntity {
    public int force;
    public int flags;
    public Specification spec;
    public int from;
    public int to;


    /**
     * The default search uses flags 1024 and item type "avl_unit".
     */
    public ObjectEntity() {
        this.force = 1;
        this.flags = 1024;
        this.spec = new Specification();
        this.from = 0;
        this.to = 100000;
    }

    /**
     * Same as the default, except that the caller supplies the flags and the item type.
     */
    public ObjectEntity(int flag, String typeItems) {
        this.force = 1;
        this.flags = flag;
        this.spec = new Specification(typeItems);
        this.from = 0;
        this.to = 100000;
    }


    /**
     * Both constructors set the property name and sort key to "sys_name" and the mask to "*". The
     * fields are package-private, so only code in this package can read them directly.
     */
    public static class Specification {
        String propName;
        String propValueMask;
        String sortType;
        String itemsType;

        public Specification() {
            this.propName = "sys_name";
            this.propValueMask = "*";
            this.sortType = "sys_name";
            this.itemsType = "avl_unit";
        }

        public Specification(String items) {
            this.propName = "sys_name";
            this.propValueMask = "*";
            this.sortType = "sys_name";
            this.itemsType = items;
        }
    }
}
