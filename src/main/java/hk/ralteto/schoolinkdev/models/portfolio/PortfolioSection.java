package hk.ralteto.schoolinkdev.models.portfolio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of the portfolio. needApproval and allowStudentInputHours are 1 or 0; location says
 * where its activities take place: "inside", "outside" or "both" (school).
 */
public class PortfolioSection implements Serializable {

    public int sectionID;
    public String sectionName;
    /**
     * These are ints, not booleans, so test them against 1.
     */
    public int needApproval;
    public int allowStudentInputHours;
    /**
     * Stays -1 when no default teacher is set.
     */
    public int defaultApprovalTeacherID = -1;
    public String location;
    public List<PortfolioRecord> records = new ArrayList<>();

    public boolean isInside() {
        return "inside".equals(location);
    }

    public boolean isOutside() {
        return "outside".equals(location);
    }

    public boolean isBoth() {
        return "both".equals(location);
    }
}
