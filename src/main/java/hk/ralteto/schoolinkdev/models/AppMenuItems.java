package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of the app menu grid. menuReferenceID is a page ID for type 1 and a message type for
 * type 0; userTypeIDs lists the user types that see the item, and an empty list means everyone.
 */
@Table(name = "AppMenuItems")
public class AppMenuItems extends Model implements Serializable {

    @Column( name = "customerID" ) public int customerID;
    @Column( name = "menuType" ) public int menuType;
    @Column( name = "menuReferenceID" ) public int menuReferenceID;
    @Column( name = "apiEndPoint" ) public String apiEndPoint;
    @Column( name = "title" ) public String title;
    @Column( name = "userTypeIDs" ) public ArrayList<Integer> userTypeIDs = new ArrayList<>();

    public AppMenuItems() {
        super();
    }

    /** The customer's items the user's type may see, in the server's order. */
    public static List getAllMenuItems(CustomerInfo customer, AppUser user) {
        List<AppMenuItems> items = new ArrayList<>();
        // The order is by row Id, so it follows the server only while items are saved in the order
        // they arrived.
        for (AppMenuItems item : new Select().from(AppMenuItems.class).where("customerID = ?", customer.customerID).orderBy("Id").<AppMenuItems>execute()) {
            // contains boxes the int to Integer, which matches the list's values.
            if (item.userTypeIDs.isEmpty() || item.userTypeIDs.contains(user.userTypeID)) items.add(item);
        }
        return items;
    }
}
