package hk.ralteto.schoolinkdev.fragments.portfolio;

/** A row of the portfolio list: a header (type 1) or a record (type 0), with its service hours. */
public class PortfolioObject {
    public final int id;
    public final int type;
    public final String title;
    public final String approvalStatus;
    public final boolean showTotalHours;
    public final double serviceHours;

    public PortfolioObject(int id, int type, String title, String approvalStatus, boolean showTotalHours) {
        // 0D routes both constructors through one path, so a row without hours counts 0.
        this(id, type, title, approvalStatus, showTotalHours, 0D);
    }

    public PortfolioObject(int id, int type, String title, String approvalStatus, boolean showTotalHours, Double serviceHours) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.approvalStatus = approvalStatus;
        this.showTotalHours = showTotalHours;
        // Unboxing null would throw, so null is stored as 0. For example, new PortfolioObject(3,
        // 0, t, s, true, null) has serviceHours 0.
        this.serviceHours = serviceHours == null ? 0 : serviceHours;
    }
}
