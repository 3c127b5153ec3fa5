/*
 * Track request for one item between ival1 and ival2. The constructor sets flags, flagsMask,
 * loadCount, loadLocations and type to fixed constants, so only the item and the interval change
 * from call to call.
 */
package eu.syrario.android.api.request.entities;

public class TrackEntity {
    public long itemId;
    public long ival1;
    public long ival2;
    public int flags;
    public int flagsMask;
    public int loadCount;
    public int loadLocations;
    public int type;

    public TrackEntity(long itemId, long ival1, long ival2) {
        this.itemId = itemId;
        this.ival1 = ival1;
        this.ival2 = ival2;
        this.flags = 1;
        this.flagsMask = 65281;
        this.loadCount = 65535;
        this.loadLocations = 1;
        this.type = 1;
    }
}
