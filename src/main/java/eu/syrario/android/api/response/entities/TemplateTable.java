/*
 * Report result holding a list of tables plus renderer bounds. Each Table reads the short keys h
 * and r into header and rows, while columns and flags use their own names.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateTable {
    public ReportResult reportResult;
    public ReportRenderer reportRenderer;

    public static class ReportResult{
        public List<Table> tables;

        public static class Table{
            public String name;
            public String text;
            public int level;

            @SerializedName("h")
            public List<String> header;

            @SerializedName("r")
            public int rows;
            public int columns;
            public int flags;
        }

    }

    public static class ReportRenderer{
        /**
         * Read as a float array, whereas Renderer reads its bounds into a List<Double>.
         */
        public float[] bounds;
    }

}
