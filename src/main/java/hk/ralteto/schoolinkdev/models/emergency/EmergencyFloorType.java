package hk.ralteto.schoolinkdev.models.emergency;

/** A floor of the school an emergency can be on. */
public class EmergencyFloorType {

    public int floorID;

    public String floorName;

    public int getFloorID() {
        return floorID;
    }
}
