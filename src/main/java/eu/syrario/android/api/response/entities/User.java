/*
 * User record inside the login response: SerializedName maps the short keys nm, cls, crt, hm, fl,
 * uacl and prp onto named fields, and prp becomes a nested Properties object.
 */
package eu.syrario.android.api.response.entities;

import com.google.gson.annotations.SerializedName;

public class User {

    public class Pup{
        public String email;
    }

    public long id;

    @SerializedName("nm")
    public String name;

    @SerializedName("cls")
    public int baseClass;

    @SerializedName("crt")
    public int creator;

    @SerializedName("hm")
    public String hostMask;

    @SerializedName("fl")
    public int flags;

    @SerializedName("uacl")
    public int userRight;

    @SerializedName("prp")
    public Properties properties;

    /**
     * LoginActivity reads pup.email and splits smsp on commas.
     */
    public Pup pup;
    public String smsp;
    public int bact;
}
