package eu.syrario.android.api.entities;

/** Field names match the JSON keys of the server response. */
public class GeoItem {
	
	public long i;
	public int t;
	public int d;
	public double pr;
	public double ar;
	public String n;
	
	
	public GeoPoint dr;
	
	public String p;
	
	
	/**
	 * Nested object under the key dr; its field names are JSON keys too.
	 */
	public static class GeoPoint{
		public int addr;
		public int ride_begin;
		public int ride_end;
		public long color;
	}


	
}
