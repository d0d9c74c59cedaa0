package hk.ralteto.schoolinkdev.models.TeacherLeave;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** The school's teacher leave module settings; the menu shows its name. */
@Table(name = "TeacherLeaveSettings")
public class TeacherLeaveSettings extends Model {

    @Column( name = "name" ) public String name;

    public TeacherLeaveSettings() {
        super();
    }

    /** The settings saved last. */
    public static TeacherLeaveSettings teacherLeaveSettings() {
        // Newest Id first, so the last saved row wins when several exist; null when none was
        // saved.
        return new Select().from(TeacherLeaveSettings.class).orderBy("Id DESC").executeSingle();
    }

    public String getName() {
        return name;
    }
}
