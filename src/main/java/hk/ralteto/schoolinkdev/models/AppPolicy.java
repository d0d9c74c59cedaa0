package hk.ralteto.schoolinkdev.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A policy the user must accept, with its text as HTML. */
@Table(name = "AppPolicy")
public class AppPolicy extends Model {

    /**
     * Unique, so no two rows share a policy ID.
     */
    @Column( name = "appPolicyID", unique = true ) public int appPolicyID;
    @Column( name = "content" ) public String content;

    public AppPolicy() {
        super();
    }

    public String getContent() {
        return content;
    }
}
