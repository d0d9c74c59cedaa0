package hk.ralteto.schoolinkdev.models;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user of this device: the logged-in (default) user and the users related to it, such as a
 * parent's children. Rights come from the server as the names in "permissions", and the message
 * types the user may reply to or see the status of as "replyMessageTypes" and
 * "viewStatusMessageTypes".
 */
@Table(name = "AppUser")
public class AppUser extends Model implements Serializable {

    /**
     * Unique, so each user has at most one row.
     */
    @Column( name = "userID", unique = true ) public int userID;
    @Column( name = "userTypeID" ) public int userTypeID;
    @Column( name = "username" ) public String username;
    @Column( name = "name" ) public String name;
    @Column( name = "userPic" ) public String userPic;
    @Column( name = "token" ) public String token;
    @Column( name = "authToken" ) public String authToken;
    @Column( name = "isGuest" ) public boolean isGuest;
    /**
     * Marks the logged-in user. getDefaultUser returns a single row even if more than one is
     * marked.
     */
    @Column( name = "isDefault" ) public boolean isDefault;
    @Column( name = "policyVerified" ) public boolean policyVerified;
    @Column( name = "hideUserTab" ) public boolean hideUserTab;
    @Column( name = "showTypeInUserTab" ) public boolean showTypeInUserTab;
    @Column( name = "replyConfirm" ) public boolean replyConfirm;
    @Column( name = "newGroupMessage" ) public int newGroupMessage;
    @Column( name = "permissions" ) public ArrayList<String> permissions = new ArrayList<>();
    @Column( name = "replyMessageTypes" ) public ArrayList<Integer> replyMessageTypes = new ArrayList<>();
    @Column( name = "viewStatusMessageTypes" ) public ArrayList<Integer> viewStatusMessageTypes = new ArrayList<>();
    // Kept on this device only: course data the course screens fetched for the user.
    @Column( name = "courseSemesters" ) public transient JSONArray courseSemesters = new JSONArray();
    /**
     * transient, so Gson skips these and Java serialization drops them. A user built from server
     * JSON starts with empty arrays.
     */
    @Column( name = "courses" ) public transient JSONArray courses = new JSONArray();

    // The user's type as the server sends it with the user; stored in AppUserTypes.
    public AppUserTypes userType;

    public AppUser() {
        super();
    }

    /**
     * Null when no stored row has isDefault set.
     */
    public static AppUser getDefaultUser() {
        return new Select().from(AppUser.class).where("isDefault = ?", true).executeSingle();
    }

    public static List<AppUser> getAllUsers() {
        return new Select().from(AppUser.class).execute();
    }

    /** A new list on each call, in the order the server listed the users. */
    public static ArrayList<AppUser> getRelatedUsers() {
        // Changes to the returned list do not touch storage.
        return new ArrayList<>(new Select().from(AppUser.class).where("isDefault = ?", false).orderBy("Id").<AppUser>execute());
    }

    /**
     * Null when no user with that ID is stored.
     */
    public static AppUser findUser(int userID) {
        return new Select().from(AppUser.class).where("userID = ?", userID).executeSingle();
    }

    /** Parses a list of user IDs separated by commas, e.g. "12,34", into the users stored here. */
    public static List<AppUser> findUsers(String users) {
        List<AppUser> found = new ArrayList<>();
        for (String userID : users.split(",")) {
            AppUser user = findUser(Integer.parseInt(userID.trim()));
            if (user != null) found.add(user);
        }
        return found;
    }

    /**
     * Replaces the stored related users with the users in the array; an entry for the default
     * user itself is skipped, so its local state stays.
     */
    public static void saveUsersFromJson(JsonElement relatedUsers) {
        Gson gson = new Gson();
        // Read before the delete. Only rows with isDefault false are deleted, so the default
        // user's row stays.
        AppUser defaultUser = getDefaultUser();
        // The delete and the saves share one transaction. If a parse or save throws, it is rolled
        // back and the old related users remain.
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(AppUser.class).where("isDefault = ?", false).execute();
            for (JsonElement element : relatedUsers.getAsJsonArray()) {
                AppUser user = gson.fromJson(element, AppUser.class);
                if (defaultUser == null || user.userID != defaultUser.userID) user.replace();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /** The unread announcement count the server last sent for the default user. */
    public static int checkNewGroupMessage() {
        // Gives 0 when there is no default user.
        AppUser user = getDefaultUser();
        return user == null ? 0 : user.newGroupMessage;
    }

    /** Saves this user over the stored row with the same userID, with the type it came with. */
    public void replace() {
        // userType is not a column, so a user read back from storage has it null, and only the
        // user row is saved then.
        if (userType != null) userType.save();
        save();
    }

    public String getName() {
        return name;
    }

    public AppUserTypes getUserType() {
        if (userType != null) return userType;
        // Falls back to the stored type with the same typeID; null if that type was never stored.
        return new Select().from(AppUserTypes.class).where("typeID = ?", userTypeID).executeSingle();
    }

    public boolean hideUserTab() {
        return hideUserTab;
    }

    public boolean showTypeInUserTab() {
        return showTypeInUserTab;
    }

    public boolean isReplyConfirm() {
        return replyConfirm;
    }

    public boolean canReplyMessage(int messageTypeID) {
        // contains boxes the int to Integer, which matches the list's values.
        return replyMessageTypes.contains(messageTypeID);
    }

    public boolean canViewStatus(int messageTypeID) {
        return viewStatusMessageTypes.contains(messageTypeID);
    }

    private boolean hasPermission(String permission) {
        // The match is exact and case-sensitive. Each check below depends on the server sending
        // that exact name.
        return permissions.contains(permission);
    }

    public boolean canLogout() { return hasPermission("logout"); }

    public boolean canSendMessage() { return hasPermission("sendMessage"); }

    public boolean canSendEmergency() { return hasPermission("sendEmergency"); }

    public boolean canManageECA() { return hasPermission("manageECA"); }

    public boolean canManageHomework() { return hasPermission("manageHomework"); }

    public boolean canSubmitHomework() { return hasPermission("submitHomework"); }

    public boolean canCreateContactRecord() { return hasPermission("createContactRecord"); }

    public boolean canViewContactRecord() { return hasPermission("viewContactRecord"); }

    public boolean canEnrollActivity() { return hasPermission("enrollActivity"); }

    public boolean canBookResources() { return hasPermission("bookResources"); }

    public boolean canApplyTeacherLeave() { return hasPermission("applyTeacherLeave"); }

    public boolean canApplyLeave() { return hasPermission("applyLeave"); }

    public boolean canViewLeaveRecords() { return hasPermission("viewLeaveRecords"); }

    public boolean canTakeStamp() { return hasPermission("takeStamp"); }

    public boolean canMarkStamp() { return hasPermission("markStamp"); }

    public boolean canTakeAttendance() { return hasPermission("takeAttendance"); }

    public boolean canMarkAttendance() { return hasPermission("markAttendance"); }

    public boolean canMakePayment() { return hasPermission("makePayment"); }

    public boolean canViewClassPayment() { return hasPermission("viewClassPayment"); }

    public boolean canViewPortfolio() { return hasPermission("viewPortfolio"); }

    public boolean canApplyPortfolio() { return hasPermission("applyPortfolio"); }

    public boolean canManagePortfolio() { return hasPermission("managePortfolio"); }

    public boolean canJoinParenting() { return hasPermission("joinParenting"); }

    public boolean canTakeCourse() { return hasPermission("takeCourse"); }

    public boolean canMarkEvaluation() { return hasPermission("markEvaluation"); }

    public boolean canTeachCourse() { return hasPermission("teachCourse"); }

    public boolean canChatMessage() { return hasPermission("chatMessage"); }

    public boolean canGroupMessage() { return hasPermission("groupMessage"); }
}
