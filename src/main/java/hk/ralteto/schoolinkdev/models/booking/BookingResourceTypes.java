package hk.ralteto.schoolinkdev.models.booking;

import java.io.Serializable;

/**
 * A kind of bookable resource. scheduleType is "byPeriod", "byTime" or "both"; repeatMode is
 * "recurring", "cycleDay" or "consecutive"; remarksField 1 makes remarks required and
 * destinationField 1 asks for a destination.
 */
public class BookingResourceTypes implements Serializable {

    public int resourceTypeID;

    public String resourceTypeName;

    public String scheduleType;

    public String repeatMode;

    public String remarks;

    /**
     * Only 1 makes remarks required.
     */
    public int remarksField;

    public int destinationField;

    public String getName() {
        return resourceTypeName;
    }

    /**
     * Only a value of exactly 1 asks for a destination; 0 or any other value does not.
     */
    public boolean hasDestinationField() {
        return destinationField == 1;
    }
}
