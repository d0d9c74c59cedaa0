package hk.ralteto.schoolinkdev.models.portfolio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity in a student's portfolio. location is "InsideSchool" or "OutsideSchool";
 * approvalStatus "approved", "pendingApproval" or "rejected"; endDate "yyyy-MM-dd".
 */
public class PortfolioRecord implements Serializable {

    /**
     * The record is Serializable, so every field type must be too. This includes section and the
     * categories list.
     */
    public int activityID;
    public int sectionID;
    public int activityType;
    public String activityName;
    public String activityNameChi;
    public String activityDescription;
    public String activityDescriptionChi;
    public String prizeNameEng;
    public String prizeNameChi;
    public String location;
    public String organization;
    public int startYear;
    public int endYear;
    public String endDate;
    /**
     * Boxed so a missing value stays null. getServiceHours reads null as 0.
     */
    public Double serviceHours;
    public int roleID;
    public int approvalTeacherID;
    public String approvalStatus;
    public List<String> attachments;
    public ArrayList<PortfolioCategoryRecord> categories;

    // The section the record is listed under, set by PortfolioYear.getRecordsBySection.
    public PortfolioSection section;

    public double getServiceHours() {
        return serviceHours == null ? 0 : serviceHours;
    }
}
