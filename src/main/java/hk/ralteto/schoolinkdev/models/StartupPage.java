/*
 * Keeps the pages shown before login in an ActiveAndroid table, where parentPageID links each page
 * to its parent. Callers fetch one page by pageID or the children of a page. The children come
 * back in Id order, which is the order they were saved in.
 */
package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** A page shown before login, from /api/getStartupPages; top-level pages have parentPageID 0. */
@Table(name = "StartupPage")
public class StartupPage extends Model {

    /**
     * The unique constraint lets findPage expect at most one row for an ID.
     */
    @Column( name = "pageID", unique = true ) public int pageID;
    @Column( name = "parentPageID" ) public int parentPageID;
    @Column( name = "pageTitle" ) public String pageTitle;
    @Column( name = "pageLink" ) public String pageLink;
    @Column( name = "openInApp" ) public boolean openInApp;

    public StartupPage() {
        super();
    }

    public static StartupPage findPage(int pageID) {
        // Returns null when no startup page has this ID.
        return new Select().from(StartupPage.class).where("pageID = ?", pageID).executeSingle();
    }

    public static List findSubPages(int parentPageID) {
        // The list is returned without a type argument, so callers have to cast its elements to
        // StartupPage; it is sorted by Id, which is the save order.
        return new Select().from(StartupPage.class).where("parentPageID = ?", parentPageID).orderBy("Id").execute();
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageLink() {
        return pageLink;
    }
}
