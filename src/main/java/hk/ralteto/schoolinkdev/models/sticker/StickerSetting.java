/*
 * Stores one school's sticker module settings as an ActiveAndroid row, looked up by customer, so
 * the menu can show the module's name.
 */
package hk.ralteto.schoolinkdev.models.sticker;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A school's sticker module settings; the menu shows its name. */
@Table(name = "StickerSetting")
public class StickerSetting extends Model {

    /**
     * Unique, so each customer has at most one row.
     */
    @Column( name = "customerID", unique = true ) public int customerID;
    @Column( name = "menuName" ) public String menuName;

    public StickerSetting() {
        super();
    }

    /**
     * Returns the single row for this customer, or null when none has been saved.
     */
    public static StickerSetting findByCustomer(int customerID) {
        return new Select().from(StickerSetting.class).where("customerID = ?", customerID).executeSingle();
    }

    public String getMenuName() {
        return menuName;
    }
}
