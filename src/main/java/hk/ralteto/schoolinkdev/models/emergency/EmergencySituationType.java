/*
 * Holds an emergency kind's ID and display name as plain fields, with a getter for the ID.
 */
package hk.ralteto.schoolinkdev.models.emergency;

/** A kind of emergency. */
public class EmergencySituationType {

    public int situationID;

    public String situationName;

    public int getSituationID() {
        return situationID;
    }
}
