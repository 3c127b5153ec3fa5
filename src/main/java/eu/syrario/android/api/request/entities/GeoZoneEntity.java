/*
 * Holds one zone built from a single point: identifiers and call mode, the short-named name, type
 * and width fields, a point list and a description with address, ride range and color. The
 * constructor fills every field in one call, creating a new point list and a new description for
 * each instance.
 */
package eu.syrario.android.api.request.entities;

import java.util.ArrayList;
import java.util.List;

public class GeoZoneEntity {

    public long itemId;
    public int id;
    public String callMode;
    public String n;
    public int t;
    public int w;
    public List<point> p;
    public description d;


    /**
     * The name, type and width arguments are stored in n, t and w, while pointX, pointY and
     * pointRadius become the fields of one point.
     */
    public GeoZoneEntity(long itemId, int id, String callMode, String name, int type, int width, double pointX, double pointY, int pointRadius, int addr, int rideBegin,
                         int rideEnd, long color) {
        this.itemId = itemId;
        this.id = id;
        this.callMode = callMode;
        this.n = name;
        this.t = type;
        this.w = width;

        // p starts with exactly one point, so a caller that wants more points must append them to
        // the list afterwards.
        p = new ArrayList<>();
        point pItem = new point();
        pItem.x = pointX;
        pItem.y = pointY;
        pItem.r = pointRadius;
        p.add(pItem);

        d = new description();
        d.addr = addr;
        d.rideBegin = rideBegin;
        d.rideEnd = rideEnd;
        d.color = color;
    }

    public static class point {

        public double x;
        public double y;
        public int r;
    }

    public static class description{
        public int addr;
        public int rideBegin;
        public int rideEnd;
        public long color;
    }
}
