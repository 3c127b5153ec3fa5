/*
 * Builds one zone-crossing notification in a single constructor call. Caller values (ids, time
 * zone, language, users, zone ids, recipients, direction, name and flag) are combined with fixed
 * constants for the active period, limits and schedule. The trigger is always of type "geozone",
 * and the same direction argument chooses both the message text and the email subject from the
 * application's string resources. Email and SMS actions are added to act depending on which
 * recipient strings are non-empty. Strings are looked up during construction, so the application
 * instance must already be available.
 */
package eu.syrario.android.api.request.entities;

import eu.syrario.android.R;
import eu.syrario.android.application.WialonApplication;

import java.util.ArrayList;
import java.util.List;

public class NotificationEntity {
    public long itemId;
    public long id;
    public String callMode;
    public String txt;
    public long ta;
    public long td;
    public int ma;
    public int mmtd;
    public int cdt;
    public int mast;
    public int mpst;
    public int cp;
    public int fl;
    public long tz;
    public String la;
    public List<Long> un;
    public List<act> act;
    public sch sch;
    public trg trg;
    public String n;


    /**
     * These values are copied into every notification, and only the two TYPE_CONTROL_GEOZONE
     * constants are public so that callers can choose the direction.
     */
    private static final String TYPE_GEOZONE = "geozone";
    private static final long TA = 1388534400;
    private static final long TD = 1577836800;
    private static final int MA = 0;
    private static final int MMTD = 0;
    private static final int CDT = 10;
    private static final int MAST = 0;
    private static final int CP = 60;
    private static final int F1 = 0, F2 = 0;
    private static final int T1 = 0, T2 = 0;
    private static final int M = 0;
    private static final int Y = 0;
    private static final int W = 0;
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_SMS = "sms";
    private static final int FLAG_EMAIL_HTML = 0, FLAG_EMAIL_IMG_ATTACH = 0;
    private static final int REVERSED = 0, MPST = 0;
    private static final String SENSOR_NAME_MASK = "";
    private static final String SENSOR_TYPE = "";
    private static final int MIN_SPEED = 0;
    private static final int MAX_SPEED = 0;
    private static final int LOWER_BOUND = 0;
    private static final int UPPER_BOUND = 0;
    private static final int MERGE = 0;
    /**
     * Any value other than TYPE_CONTROL_GEOZONE_IN selects the "out" text and subject below, but
     * the raw value is still stored as trg.p.type.
     */
    public static final int TYPE_CONTROL_GEOZONE_IN = 0;
    public static final int TYPE_CONTROL_GEOZONE_OUT = 1;


    /**
     * email_to and phones must be non-null because equals is called on them; user_ids is stored by
     * reference, and geozone_ids goes into the trigger as a single string.
     */
    public NotificationEntity(long itemId_resource, long id_notification, String callMode, long time_zone, String lang, List<Long> user_ids, String geozone_ids,
                              String email_to, String phones, int type_control_geozone, String name_notification, int notification_flag) {

        this.itemId = itemId_resource;
        this.id = id_notification;
        this.callMode = callMode;
        this.n = name_notification;
        this.ta = TA;
        this.td = TD;
        this.ma = MA;
        this.mmtd = MMTD;
        this.cdt = CDT;
        this.mast = MAST;
        this.mpst = MPST;
        this.cp = CP;
        this.fl = notification_flag;
        // notification time zone
        this.tz = time_zone;
        // notification lang
        this.la = lang;
        this.un = user_ids;

        // Every schedule field comes from the constants above, all of which are zero.
        this.sch = new sch(F1, F2, T1, T2, M, Y, W);
        // Every trigger limit argument is a zero or empty constant, so only geozone_ids and
        // type_control_geozone come from the caller.
        this.trg = new trg(TYPE_GEOZONE, new trg.p(geozone_ids, LOWER_BOUND, MAX_SPEED, MERGE, MIN_SPEED, REVERSED, SENSOR_NAME_MASK, SENSOR_TYPE,
                type_control_geozone, UPPER_BOUND));

        // Example: a type_control_geozone of 0 picks notification_txt_in, while 1, or any other
        // value, picks notification_txt_out.
        if (type_control_geozone == TYPE_CONTROL_GEOZONE_IN) {
            this.txt = WialonApplication.get().getString(R.string.notification_txt_in);
        } else {
            this.txt = WialonApplication.get().getString(R.string.notification_txt_out);
        }

        // Actions are appended email first and SMS second, so with both recipients present act
        // holds two entries in that order.
        this.act = new ArrayList<>();
        if (!(email_to.equals(""))) {
            this.act.add(new act(TYPE_EMAIL, new act.p(email_to, FLAG_EMAIL_HTML, FLAG_EMAIL_IMG_ATTACH, (type_control_geozone == TYPE_CONTROL_GEOZONE_IN) ?
                    WialonApplication.get().getString(R.string.notification_email_txt_in) : WialonApplication.get().getString(R.string.notification_email_txt_out))));
        }
        if (!(phones.equals(""))) {
            this.act.add(new act(TYPE_SMS, new act.p(phones)));
        }
        // When both strings are empty, an email action with the empty address is still added, so
        // act is never empty after construction.
        if (email_to.equals("") & phones.equals("")) {
            this.act.add(new act(TYPE_EMAIL, new act.p(email_to, FLAG_EMAIL_HTML, FLAG_EMAIL_IMG_ATTACH, (type_control_geozone == TYPE_CONTROL_GEOZONE_IN) ?
                    WialonApplication.get().getString(R.string.notification_email_txt_in) : WialonApplication.get().getString(R.string.notification_email_txt_out))));
        }
    }

    /**
     * An action of type t with its parameters; p has one constructor for the email fields and one
     * for phones, and leaves the other group null or zero.
     */
    public static class act {
        public String t;
        public p p;

        public act(String type_action, p param) {
            this.t = type_action;
            this.p = param;
        }

        public static class p {
            public String email_to;
            public int html;
            public int img_attach;
            public String subj;
            public String phones;


            public p(String email_to, int html, int img_attach, String subj) {
                this.email_to = email_to;
                this.html = html;
                this.img_attach = img_attach;
                this.subj = subj;
            }

            /**
             * Only phones is set here; email_to and subj stay null and html and img_attach stay 0.
             */
            public p(String phones) {
                this.phones = phones;

            }
        }
    }

    /**
     * A separate SMS action shape that holds only phones; the constructor above builds its SMS
     * action through act instead.
     */
    public static class actSms {
        public String t;
        public p p;

        public actSms(String type_action, p param) {
            this.t = type_action;
            this.p = param;
        }

        public static class p {
            public String phones;

            public p(String phones) {
                this.phones = phones;
            }
        }
    }

    /**
     * A separate email action shape with no phones field.
     */
    public static class actEmail {
        public String t;
        public p p;

        public actEmail(String type_action, p param) {
            this.t = type_action;
            this.p = param;
        }

        public static class p {
            public String email_to;
            public int html;
            public int img_attach;
            public String subj;

            public p(String email_to, int html, int img_attach, String subj) {
                this.email_to = email_to;
                this.html = html;
                this.img_attach = img_attach;
                this.subj = subj;
            }
        }
    }

    /**
     * Schedule holder whose seven int fields are copied exactly as given.
     */
    public static class sch {

        public int f1;
        public int f2;
        public int t1;
        public int t2;
        public int m;
        public int y;
        public int w;

        public sch(int f1, int f2, int t1, int t2, int m, int y, int w) {
            this.f1 = f1;
            this.f2 = f2;
            this.t1 = t1;
            this.t2 = t2;
            this.m = m;
            this.y = y;
            this.w = w;
        }
    }

    /**
     * Trigger of type t together with its parameter block p.
     */
    public static class trg {
        public String t;
        public p p;

        public trg(String type_trigger, p param) {
            this.t = type_trigger;
            this.p = param;
        }

        public static class p {
            public String geozone_ids;
            public int lower_bound;
            public int max_speed;
            public int merge;
            public int min_speed;
            public int reversed;
            public String sensor_name_mask;
            public String sensor_type;
            public int type;
            public int upper_bound;

            /**
             * Each argument is copied into the field of the same name, and type carries the in or
             * out direction.
             */
            public p(String geozone_ids, int lower_bound, int max_speed, int merge,
                     int min_speed, int reversed, String sensor_name_mask, String sensor_type, int type, int upper_bound) {
                this.geozone_ids = geozone_ids;
                this.lower_bound = lower_bound;
                this.max_speed = max_speed;
                this.merge = merge;
                this.min_speed = min_speed;
                this.reversed = reversed;
                this.sensor_name_mask = sensor_name_mask;
                this.sensor_type = sensor_type;
                this.type = type;
                this.upper_bound = upper_bound;

            }
        }
    }
}
