/*
 * Requests rows of one table from index 0 up to the given index; indexFrom cannot be set through
 * the constructor.
 */
package eu.syrario.android.api.request.entities;

public class TemplateRowEntity {

    public int tableIndex;
    public int indexFrom;
    public int indexTo;

    public TemplateRowEntity(int table, int to) {
        this.tableIndex = table;
        this.indexFrom = 0;
        this.indexTo = to;
    }
}
