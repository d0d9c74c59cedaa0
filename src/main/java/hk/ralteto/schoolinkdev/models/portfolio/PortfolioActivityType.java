/*
 * Stores portfolio activity types and looks one up by its typeID.
 */
package hk.ralteto.schoolinkdev.models.portfolio;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A type of portfolio activity, with its English and Chinese names. */
@Table(name = "PortfolioActivityType")
public class PortfolioActivityType extends Model {

    /**
     * typeID is unique, so a lookup matches at most one row.
     */
    @Column( name = "typeID", unique = true ) public int typeID;
    @Column( name = "name" ) public String name;
    @Column( name = "nameChi" ) public String nameChi;

    public PortfolioActivityType() {
        super();
    }

    public static PortfolioActivityType findType(int typeID) {
        // Returns null when the type is not stored.
        return new Select().from(PortfolioActivityType.class).where("typeID = ?", typeID).executeSingle();
    }
}
