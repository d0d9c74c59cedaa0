package hk.ralteto.schoolinkdev.models.homework;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;

/** The school's homework module settings: its menu name and the user types it is open to. */
@Table(name = "HWSetting")
public class HWSetting extends Model {

    @Column( name = "name" ) public String name;
    /**
     * Starts empty, so openToUserType is false for every type until IDs are added.
     */
    @Column( name = "userTypeIDs" ) public ArrayList<Integer> userTypeIDs = new ArrayList<>();

    public HWSetting() {
        super();
    }

    /** The settings saved last. */
    public static HWSetting hwSetting() {
        // Newest Id first, so the last saved row wins; null when none was saved.
        return new Select().from(HWSetting.class).orderBy("Id DESC").executeSingle();
    }

    public boolean openToUserType(int userTypeID) {
        // The int is boxed to Integer, so the match is by value; an empty list opens to no one.
        return userTypeIDs.contains(userTypeID);
    }

    public String getName() {
        return name;
    }
}
