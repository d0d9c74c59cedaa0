package hk.ralteto.schoolinkdev.models.portfolio;

/** A role a student can have in an activity. */
public class PortfolioRole {

    public int roleID;

    public String name;
}
