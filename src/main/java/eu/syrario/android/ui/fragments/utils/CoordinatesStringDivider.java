/*
 * Splits a comma-separated string, e.g. "54.7,25.3" gives two parts.
 */
package eu.syrario.android.ui.fragments.utils;

public class CoordinatesStringDivider {

    public static String[] getCoordinates(String inputString){
        return inputString.split(",");
    }

}
