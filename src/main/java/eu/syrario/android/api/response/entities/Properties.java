/*
 * User property block read from JSON: SerializedName maps msakey, tz, dst and us_units onto string
 * fields, while language and pcal match their keys directly.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

public class Properties {

    @SerializedName("msakey")
    public String mobAppKey;

    @SerializedName("tz")
    public String timeZone;

    @SerializedName("dst")
    public String dTime;

    @SerializedName("us_units")
    public String units;

    public String language;

    public String pcal;

}
