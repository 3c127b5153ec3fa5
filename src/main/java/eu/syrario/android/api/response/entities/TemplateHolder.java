/*
 * Template list response in which each TemplateList has a map rep from integer keys to Template
 * entries. Template reads nm, c and ct into name, clazz and classType. Unlike the other holders,
 * the paging fields here are long.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TemplateHolder {

    public static class Template{
        public long id;
        public long parentId;

        @SerializedName("nm")
        public String name;
        @SerializedName("c")
        public String clazz;
        @SerializedName("ct")
        public String classType;

    }

    public static  class TemplateList{
        public long id;
        public String nm;
        public long cls;
        public long uacl;
        public long mu;
        /**
         * Gson parses each JSON object key as an Integer, so a non-numeric key makes
         * deserialization fail.
         */
        public Map<Integer,Template> rep;
        public long repmax;
    }

    public List<TemplateList> items;
    public long totalItemsCount;
    public long indexFrom;
    public long indexTo;
    public long dataFlags;
}
