/*
 * Sets up one report run from resource, template and object ids, a time interval, a fixed language
 * and the device's current time-zone offset.
 */
package eu.syrario.android.api.request.entities;

import java.util.Date;
import java.util.TimeZone;

public class TemplateEntity {
    public long reportResourceId;
    public long reportTemplateId;
    public long reportObjectId;
    public int reportObjectSecId;
    public String lang;
    public long tzOffset;

    public Interval interval;
    public Object reportTemplate;

    public TemplateEntity(long repResId, long repTempId, long repObjId, long timeFrom, long timeTo) {
        this.reportResourceId = repResId;
        this.reportTemplateId = repTempId;
        this.reportObjectId = repObjId;
        // The secondary object id is always 0 and the language is always "en_EN", whatever the
        // device locale.
        reportObjectSecId = 0;
        lang = "en_EN";


        interval = new Interval(timeFrom, timeTo);
        // reportTemplate is a bare Object with no fields.
        reportTemplate = new Object();

        // getOffset returns milliseconds, including daylight saving at the present moment, and
        // dividing by 1000 gives seconds, so 7200000 ms becomes 7200. The offset is taken at
        // construction time, not at timeFrom or timeTo.
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        tzOffset = tz.getOffset(now.getTime()) / 1000;
    }

    public static class Interval {
        public long from;
        public long to;
        public int flags;

        /**
         * Interval flags are always 0.
         */
        public Interval(long timeFrom, long timeTo) {
            this.from = timeFrom;
            this.to = timeTo;
            flags = 0;
        }
    }
}
