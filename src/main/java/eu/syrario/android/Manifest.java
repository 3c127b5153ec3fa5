/*
 * Holds a permission name as a string constant for code references.
 */
package eu.syrario.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="example.trackerapp.permission.MAPS_RECEIVE";
    }
}
