/*
 * Stores side menu entries in an ActiveAndroid table and reads them back sorted by the table's Id
 * column; each entry carries a type, a title, an icon, the user types it applies to and a page ID.
 */
package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/** An entry of the side menu as the server orders it, from /api/getMobileSideMenu. */
@Table(name = "MobileSideMenu")
public class MobileSideMenu extends Model implements Serializable {

    @Column( name = "menuType" ) public int menuType;
    @Column( name = "title" ) public String title;
    @Column( name = "menuIcon" ) public String menuIcon;
    @Column( name = "applyUserTypes" ) public String applyUserTypes;
    @Column( name = "pageID" ) public int pageID;

    public MobileSideMenu() {
        super();
    }

    public static List<MobileSideMenu> getAllMenuItems() {
        // The Id column is filled in when a row is inserted, so this order follows the order the
        // entries were saved in.
        return new Select().from(MobileSideMenu.class).orderBy("Id").execute();
    }

    public String getTitle() {
        return title;
    }
}
