package hk.ralteto.schoolinkdev.models.spe;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** The school's SPE module settings; the menu shows its name. */
@Table(name = "SPESettings")
public class SPESettings extends Model {

    /**
     * No customer column, so speSettings picks among rows by Id.
     */
    @Column( name = "name" ) public String name;

    public SPESettings() {
        super();
    }

    /** The settings saved last. */
    public static SPESettings speSettings() {
        // The highest Id wins, so the newest save replaces older rows in effect. Null when nothing
        // is stored.
        return new Select().from(SPESettings.class).orderBy("Id DESC").executeSingle();
    }

    public String getName() {
        return name;
    }
}
