/*
 * Carries a time-zone offset and a language, both kept as strings exactly as passed.
 */
package eu.syrario.android.api.request.entities;

public class RendererEntity {

    public String tzOffset;
    public String lang;

    public RendererEntity(String offset, String language) {
        this.tzOffset = offset;
        this.lang = language;
    }

}
