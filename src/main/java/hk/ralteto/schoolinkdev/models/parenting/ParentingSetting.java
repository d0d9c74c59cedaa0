/*
 * Holds one parenting settings row for each school customer, read back by customerID.
 */
package hk.ralteto.schoolinkdev.models.parenting;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A school's parenting module settings: its menu name and icon, and whether parents see it. */
@Table(name = "ParentingSetting")
public class ParentingSetting extends Model {

    /**
     * Because customerID is unique, each customer has at most one settings row.
     */
    @Column( name = "customerID", unique = true ) public int customerID;
    @Column( name = "name" ) public String name;
    @Column( name = "menuIcon" ) public String menuIcon;
    @Column( name = "showToParents" ) public boolean showToParents;

    public ParentingSetting() {
        super();
    }

    public static ParentingSetting findByCustomer(int customerID) {
        // executeSingle returns null when the customer has no stored settings.
        return new Select().from(ParentingSetting.class).where("customerID = ?", customerID).executeSingle();
    }

    public String getName() {
        return name;
    }
}
