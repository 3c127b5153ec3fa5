/*
 * Plain response holder in which balance is kept as a string and flags as a long.
 */
package eu.syrario.android.api.response.entities;

public class SessionKeeperEntity {

    public int daysCounter;

    public String plan;

    public int enabled;

    public long flags;

    public String balance;

}
