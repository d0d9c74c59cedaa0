/*
 * Keeps the school's pages in an ActiveAndroid table that forms a tree through parentPageID.
 * Callers look up one page by pageID, list the children of a page, or list the top-level pages,
 * optionally only the public ones. Lists come back in Id order, which is the order the rows were
 * saved in.
 */
package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/** A page of the school's pages; top-level pages have parentPageID 0. */
@Table(name = "Pages")
public class Pages extends Model {

    /**
     * The unique constraint lets findPage expect at most one matching row.
     */
    @Column( name = "pageID", unique = true ) public int pageID;
    @Column( name = "parentPageID" ) public int parentPageID;
    @Column( name = "pageTitle" ) public String pageTitle;
    @Column( name = "pageLink" ) public String pageLink;
    @Column( name = "openInApp" ) public boolean openInApp;
    @Column( name = "isPublic" ) public boolean isPublic;
    @Column( name = "appIconImage" ) public String appIconImage;
    @Column( name = "showListBanner" ) public boolean showListBanner;
    @Column( name = "listBanner" ) public String listBanner;

    public Pages() {
        super();
    }

    public static Pages findPage(int pageID) {
        // executeSingle gives the first matching row, or null when no page has this ID.
        return new Select().from(Pages.class).where("pageID = ?", pageID).executeSingle();
    }

    public static ArrayList<Pages> findSubPages(int parentPageID) {
        // The result is copied into a new ArrayList, so callers get that concrete type rather than
        // the List the query returns.
        return new ArrayList<>(new Select().from(Pages.class).where("parentPageID = ?", parentPageID).orderBy("Id").<Pages>execute());
    }

    /** The top-level pages; with publicOnly, only those shown before login. */
    public static List<Pages> findAllPages(boolean publicOnly) {
        // The base filter keeps only rows with parentPageID 0, which are the top-level pages.
        From query = new Select().from(Pages.class).where("parentPageID = 0");
        // The query object is changed in place, so this filter has to be added before orderBy and
        // execute run on the same object below.
        if (publicOnly) query.where("isPublic = 1");
        return query.orderBy("Id").execute();
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageLink() {
        return pageLink;
    }

    public String getListBanner() {
        return listBanner;
    }
}
