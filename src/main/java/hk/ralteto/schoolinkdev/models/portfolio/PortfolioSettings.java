/*
 * Holds one portfolio settings row for each school customer, with its menu name and whether
 * service hour statistics are shown to students.
 */
package hk.ralteto.schoolinkdev.models.portfolio;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A school's portfolio module settings. */
@Table(name = "PortfolioSettings")
public class PortfolioSettings extends Model {

    /**
     * customerID is unique, so each customer has at most one settings row.
     */
    @Column( name = "customerID", unique = true ) public int customerID;
    @Column( name = "menuName" ) public String menuName;
    /**
     * A flag for whether the service hour statistics are shown to students in the app.
     */
    @Column( name = "serviceHourStatsShowToStudentsInApp" ) public boolean serviceHourStatsShowToStudentsInApp;

    public PortfolioSettings() {
        super();
    }

    public static PortfolioSettings findByCustomer(int customerID) {
        // Returns null when the customer has no stored settings.
        return new Select().from(PortfolioSettings.class).where("customerID = ?", customerID).executeSingle();
    }

    public String getMenuName() {
        return menuName;
    }
}
