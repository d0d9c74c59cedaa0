/*
 * An ActiveAndroid row for the app's look; readers take the newest row through defaultSetting, so
 * saving a fresh setting supersedes older rows without deleting them.
 */
package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** The school's look of the app: colours as "#RRGGBB", images as server paths, menu layout. */
@Table(name = "AppSetting")
public class AppSetting extends Model {

    @Column( name = "arrowColor" ) public String arrowColor;
    @Column( name = "buttonColor" ) public String buttonColor;
    @Column( name = "buttonTextColor" ) public String buttonTextColor;
    @Column( name = "colorTone" ) public String colorTone;
    @Column( name = "titleBarTextColor" ) public String titleBarTextColor;
    @Column( name = "titleBarType" ) public String titleBarType;
    @Column( name = "titleBarImageFile" ) public String titleBarImageFile;
    @Column( name = "customAppBackground" ) public boolean customAppBackground;
    @Column( name = "appBackgroundFile" ) public String appBackgroundFile;
    @Column( name = "informationImageFile" ) public String informationImageFile;
    @Column( name = "appMenuType" ) public int appMenuType;
    @Column( name = "appMenuTopPadding" ) public float appMenuTopPadding;
    @Column( name = "appMenuItemSpacing" ) public float appMenuItemSpacing;
    @Column( name = "showWatermarkInApp" ) public boolean showWatermarkInApp;
    @Column( name = "watermarkLocation" ) public String watermarkLocation;

    public AppSetting() {
        super();
    }

    /** The setting saved last. */
    public static AppSetting defaultSetting() {
        // Sorting on the Id column descending and taking one row gives the highest Id, or null
        // when no setting is stored.
        return new Select().from(AppSetting.class).orderBy("Id DESC").executeSingle();
    }
}
