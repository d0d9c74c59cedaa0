package hk.ralteto.schoolinkdev.models.stamp;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A school's stamp module settings: its menu name and the word it uses for "stamp". */
@Table(name = "StampSettings")
public class StampSettings extends Model {

    @Column( name = "customerID", unique = true ) public int customerID;
    @Column( name = "menuName" ) public String menuName;
    @Column( name = "stampName" ) public String stampName;

    public StampSettings() {
        super();
    }

    /**
     * Null when no row has this customerID; the column is unique, so at most one row matches.
     */
    public static StampSettings findByCustomer(int customerID) {
        return new Select().from(StampSettings.class).where("customerID = ?", customerID).executeSingle();
    }

    public String getMenuName() {
        return menuName;
    }

    /** The label with "stamp" put in the school's word, e.g. "Create student stars". */
    public String getMenuItemName(String label) {
        // Without a school word the label comes back unchanged.
        if (stampName == null || stampName.isEmpty()) return label;
        // The replacement is literal and case-sensitive: with "Star", "Stamp list" becomes "Star
        // list" and "new stamp" becomes "new star"; "STAMP" is left as it is.
        return label.replace("Stamp", stampName).replace("stamp", stampName.toLowerCase());
    }
}
