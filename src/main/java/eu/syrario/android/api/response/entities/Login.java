/*
 * Login response: @SerializedName maps the short JSON keys au, ssid, tm and pi onto readable
 * fields, while host and user keep their own key names.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

public class Login {

    @SerializedName("au")
    public String userName;

    @SerializedName("ssid")
    public String sessionId;

    public String host;

    public User user;

    @SerializedName("tm")
    public long currentTime;

    @SerializedName("pi")
    public int pingInterval;
}
