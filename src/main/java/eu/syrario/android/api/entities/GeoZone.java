/*
 * Holds one map zone under the server's short JSON key names, so Gson can read and write it
 * directly. Both updateGeoZone overloads overwrite every field and replace p and d with new
 * objects rather than editing them. The first builds a list holding one point with a radius. The
 * second copies each given point into a new point object, so later edits to the caller's list or
 * points do not reach this zone. An empty list leaves p empty, and a null list throws in the loop.
 */
package eu.syrario.android.api.entities;

import java.util.ArrayList;
import java.util.List;

/** Field names match the JSON keys used by the server. */
public class GeoZone {

	public long itemId;
	public int id;
	public String callMode;
	public String n;
	public int t;
	public int w;
	
	public List<point> p;
	
	public description d;
	
	
	/**
	 * One vertex: x and y coordinates plus r, a radius value.
	 */
	public static class point{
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
	
	public void updateGeoZone(long itemId, int id, String callMode, String name, int type,
			int width, double x, double y, int radius, int addr, int rideBegin, int rideEnd,
			long color) {
		this.itemId = itemId;
		this.id = id;
		this.callMode = callMode;
		this.n = name;
		this.t = type;
		this.w = width;

		this.p = new ArrayList<point>();

		point pItem = new point();
		pItem.x = x;
		pItem.y = y;
		pItem.r = radius;

		p.add(pItem);

		d = new description();
		d.addr = addr;
		d.rideBegin = rideBegin;
		d.rideEnd = rideEnd;
		d.color = color;

	}
	
	public void updateGeoZone(long itemId, int id, String callMode, String name, int type,
			int width, List<point> points, int addr, int rideBegin, int rideEnd, long color) {
		this.itemId = itemId;
		this.id = id;
		this.callMode = callMode;
		this.n = name;
		this.t = type;
		this.w = width;

		this.p = new ArrayList<point>();

		point pItem;
		for (point item : points) {
			pItem = new point();
			pItem.x = item.x;
			pItem.y = item.y;
			pItem.r = item.r;

			this.p.add(pItem);
		}

		d = new description();
		d.addr = addr;
		d.rideBegin = rideBegin;
		d.rideEnd = rideEnd;
		d.color = color;

	}
	
	
	
}
