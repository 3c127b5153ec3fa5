/*
 * One table row, with the key c read into columns. Because the type is List<Object>, Gson fills it
 * with its default types, so numbers arrive as Double.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableRow {

    @SerializedName("c")
    public List<Object> columns;
    public int n;
}
