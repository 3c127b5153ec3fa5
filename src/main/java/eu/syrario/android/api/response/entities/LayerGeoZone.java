/*
 * Response holder with one error string and no other fields.
 */
package eu.syrario.android.api.response.entities;

public class LayerGeoZone {
    public String error;
}
