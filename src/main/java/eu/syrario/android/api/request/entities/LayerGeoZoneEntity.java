/*
 * Groups zones under a layer name with a caption switch, where each zone entry pairs a resourceId
 * with a list of zone ids.
 */
package eu.syrario.android.api.request.entities;

import java.util.List;

public class LayerGeoZoneEntity {
    public String rname;
    public int showCaptions;
    public List<zone> zones;

    public LayerGeoZoneEntity(String nameLayer, int caption, List<zone> zoneList) {
        this.rname = nameLayer;
        this.showCaptions = caption;
        // The list is stored by reference, so later changes to zoneList also appear here.
        this.zones = zoneList;

    }

    public static class zone {
        public long resourceId;
        public List<Long> zoneId;

        /**
         * Leaves zoneId null and resourceId 0 until they are assigned directly.
         */
        public zone() {

        }

        /**
         * resourceId stays 0 here and has to be set on the field if it is needed.
         */
        public zone(List<Long> id) {
            this.zoneId = id;
        }
    }
}
