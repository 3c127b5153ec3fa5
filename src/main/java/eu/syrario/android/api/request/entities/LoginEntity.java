/*
 * Bare holder for a user name and password, both of which stay null until assigned.
 */
package eu.syrario.android.api.request.entities;

public class LoginEntity {

    public String user;
    public String password;
}
