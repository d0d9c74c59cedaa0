package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/** A user type ("Parent", "Student", "Teacher", ...), stored from the users that carry it. */
@Table(name = "AppUserTypes")
public class AppUserTypes extends Model implements Serializable {

    /**
     * Unique, so each type ID has at most one row.
     */
    @Column( name = "typeID", unique = true ) public int typeID;
    @Column( name = "name" ) public String name;
    @Column( name = "allPermissions" ) public String allPermissions;
    @Column( name = "canChangePassword" ) public boolean canChangePassword;
    @Column( name = "canResetPassword" ) public boolean canResetPassword;

    public AppUserTypes() {
        super();
    }

    /** The type whose permission set is the given one, as a custom menu's applyUserTypes names it. */
    public static AppUserTypes findByAllPermissions(String allPermissions) {
        return new Select().from(AppUserTypes.class).where("allPermissions = ?", allPermissions).executeSingle();
    }

    public String getName() {
        return name;
    }
}
