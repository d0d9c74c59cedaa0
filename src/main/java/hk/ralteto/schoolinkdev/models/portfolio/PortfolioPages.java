/*
 * Stores the portfolio information pages as a tree linked by parentPageID. Pages are found by ID
 * or listed under a parent, and each page's name is chosen by the device language.
 */
package hk.ralteto.schoolinkdev.models.portfolio;

import android.content.res.Resources;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** An information page of the portfolio module; top-level pages have parentPageID 0. */
@Table(name = "PortfolioPages")
public class PortfolioPages extends Model {

    @Column( name = "pageID", unique = true ) public int pageID;
    /**
     * A value of 0 means the page is at the top level, so findSubPages(0) lists the top-level
     * pages.
     */
    @Column( name = "parentPageID" ) public int parentPageID;
    @Column( name = "pageTitle" ) public String pageTitle;
    @Column( name = "name" ) public String name;
    @Column( name = "nameChi" ) public String nameChi;

    public PortfolioPages() {
        super();
    }

    public static PortfolioPages findPage(int pageID) {
        return new Select().from(PortfolioPages.class).where("pageID = ?", pageID).executeSingle();
    }

    public static List findSubPages(int parentPageID) {
        // Ordering by Id, ActiveAndroid's row key, lists pages in the order they were saved.
        return new Select().from(PortfolioPages.class).where("parentPageID = ?", parentPageID).orderBy("Id").execute();
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getName(Resources resources) {
        // Gives nameChi when the first configured locale's language is "zh", e.g. for zh-HK, and
        // name for any other language.
        return resources.getConfiguration().getLocales().get(0).getLanguage().equals("zh") ? nameChi : name;
    }
}
