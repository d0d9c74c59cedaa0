/*
 * Keeps the booking module's information pages in an ActiveAndroid table, with parentPageID
 * linking them into a tree. Callers fetch one page by its unique pageID, or the children of a page
 * in the order they were saved.
 */
package hk.ralteto.schoolinkdev.models.booking;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** An information page of the booking module; top-level pages have parentPageID 0. */
@Table(name = "BookingPages")
public class BookingPages extends Model {

    @Column( name = "pageID", unique = true ) public int pageID;
    @Column( name = "parentPageID" ) public int parentPageID;
    @Column( name = "pageTitle" ) public String pageTitle;

    public BookingPages() {
        super();
    }

    public static BookingPages findPage(int pageID) {
        return new Select().from(BookingPages.class).where("pageID = ?", pageID).executeSingle();
    }

    public static List findSubPages(int parentPageID) {
        // The list is returned without a type argument, so its elements need a cast to
        // BookingPages; passing 0 gives the top-level pages.
        return new Select().from(BookingPages.class).where("parentPageID = ?", parentPageID).orderBy("Id").execute();
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
