/*
 * Item search for units, like ObjectEntity's default, but force, from and to are held as strings,
 * and the upper bound is the string "0xffffffff" rather than a number.
 */
package eu.syrario.android.api.request.entities;

public class ObjectForNotificationEntity {
    public String force;
    public int flags;
    public Specification spec;
    public String from;
    public String to;


    /**
     * Only flags comes from the caller, and the Specification always targets "avl_unit".
     */
    public ObjectForNotificationEntity(int flag) {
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
            this.itemsType = "avl_unit";
        }

    }
}
