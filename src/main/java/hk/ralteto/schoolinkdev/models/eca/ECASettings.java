package hk.ralteto.schoolinkdev.models.eca;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** The school's ECA module settings; the menu shows its name. */
@Table(name = "ECASettings")
public class ECASettings extends Model {

    @Column( name = "name" ) public String name;

    public ECASettings() {
        super();
    }

    /** The settings saved last. */
    public static ECASettings ecaSettings() {
        // Newest Id first, so the last saved row wins; null when none was saved.
        return new Select().from(ECASettings.class).orderBy("Id DESC").executeSingle();
    }

    public String getName() {
        return name;
    }
}
