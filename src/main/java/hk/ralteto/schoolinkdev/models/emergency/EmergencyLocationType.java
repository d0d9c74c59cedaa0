package hk.ralteto.schoolinkdev.models.emergency;

/** A place of the school an emergency can be at. */
public class EmergencyLocationType {

    public int locationID;

    public String locationName;

    public int getLocationID() {
        return locationID;
    }
}
