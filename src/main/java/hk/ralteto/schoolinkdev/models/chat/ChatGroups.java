/*
 * Keeps chat groups in an ActiveAndroid table along with the user IDs of each group's admins.
 * getAllGroups loads every group and sorts it with compareTo. compareTo looks up each group's
 * latest message in ChatMessages, so every comparison during the sort runs database queries.
 */
package hk.ralteto.schoolinkdev.models.chat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chat group; groups sort by their latest message, newest first. */
@Table(name = "ChatGroups")
public class ChatGroups extends Model implements Serializable, Comparable<ChatGroups> {

    @Column( name = "groupID", unique = true ) public int groupID;
    @Column( name = "groupName" ) public String groupName;
    @Column( name = "adminUserIDs" ) public ArrayList<Integer> adminUserIDs = new ArrayList<>();

    public ChatGroups() {
        super();
    }

    public static ChatGroups getGroup(int groupID) {
        return new Select().from(ChatGroups.class).where("groupID = ?", groupID).executeSingle();
    }

    public static List<ChatGroups> getAllGroups() {
        List<ChatGroups> groups = new Select().from(ChatGroups.class).execute();
        // Each comparison made by the sort calls lastMessageTime on both groups, so the number of
        // queries grows with the number of comparisons.
        Collections.sort(groups);
        return groups;
    }

    public int getGroupID() {
        return groupID;
    }

    public boolean isAdmin(int userID) {
        // userID is boxed to an Integer, and contains compares by value, so the check finds a
        // matching ID.
        return adminUserIDs.contains(userID);
    }

    private String lastMessageTime() {
        ChatMessages last = ChatMessages.getGroupLastMessage(groupID);
        // A group that has no messages gets "", which sorts before any non-empty time string.
        return last == null ? "" : last.lastUpdateTime;
    }

    @Override
    public int compareTo(ChatGroups other) {
        // The operands are swapped to give descending order, which puts later time strings first.
        // It is newest first only as long as the times sort correctly as text. A group with "" has
        // a positive result against a group with a message, so groups with no messages go last.
        return other.lastMessageTime().compareTo(lastMessageTime());
    }
}
