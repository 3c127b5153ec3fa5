/*
 * Renderer description with numeric bounds, layer names and a name, read as plain JSON fields.
 */
package eu.syrario.android.api.response.entities;

import java.util.List;

public class Renderer {

    public List<Double> bounds;

    public List<String> layers;

    public String name;
}
