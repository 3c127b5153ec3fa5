/*
 * Holds a single type value that the constructor always sets to 1.
 */
package eu.syrario.android.api.request.entities;

public class SessioKeeperEntity {

    public int type;
    public SessioKeeperEntity() {
        this.type = 1;
    }
}
