/*
 * Holds three RGB color values as longs, with no alpha byte.
 */
package eu.syrario.android.utils;

public class ColorConstants {

    public static final long BLUE_COLOR = 0x3498DB;
    public static final long RED_COLOR = 0xDE7CE4;
    public static final long GREEN_COLOR = 0x2ECC71;

}
