package hk.ralteto.schoolinkdev.models.leave;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/** A leave application kept on the device; cleared on logout. */
@Table(name = "LeaveApplications")
public class LeaveApplications extends Model {

    /**
     * No columns of its own, so only the Id ActiveAndroid adds is stored.
     */
    public LeaveApplications() {
        super();
    }
}
