package hk.ralteto.schoolinkdev.models.portfolio;

/** A teacher who can approve portfolio records. */
public class PortfolioApprovalTeacher {

    public int teacherID;

    public String teacherName;
}
