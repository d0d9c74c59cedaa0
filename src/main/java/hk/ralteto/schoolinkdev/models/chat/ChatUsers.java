/*
 * Keeps chat users in an ActiveAndroid table that holds a name and an admin flag for each user,
 * and finds a user by userID.
 */
package hk.ralteto.schoolinkdev.models.chat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A user who can chat; chat admins may create groups. */
@Table(name = "ChatUsers")
public class ChatUsers extends Model {

    @Column( name = "userID", unique = true ) public int userID;
    @Column( name = "name" ) public String name;
    @Column( name = "isAdmin" ) public boolean isAdmin;

    public ChatUsers() {
        super();
    }

    public static ChatUsers findUser(int userID) {
        // userID is unique, so at most one row matches; the result is null when the user is not
        // stored.
        return new Select().from(ChatUsers.class).where("userID = ?", userID).executeSingle();
    }

    public String getName() {
        return name;
    }
}
