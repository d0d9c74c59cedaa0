/*
 * Stores chat groups and messages from server-style JSON and checks unread counts, group order,
 * paging, last update time and marking read. One parsed array holds every case at once: message
 * IDs under both chatMessageID and messageID, a server message that echoes a local pending message
 * through localID, and a message flagged isDeleted.
 */
package hk.ralteto.schoolinkdev.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.query.Select;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChatTest extends DatabaseTest {

    @Test
    public void unreadCountsOrderAndMarkingRead() {
        AppUser me = new AppUser();
        me.userID = 11;
        JsonUtils.saveListJson(JsonParser.parseString("[{groupID: 1, groupName: 'Class 1A', adminUserIDs: [11]}, {groupID: 2, groupName: 'Parents'}]").getAsJsonArray(), ChatGroups.class);
        // A pending local message. Server message 102 names its ID as localID, and once the array
        // is handled the local table is left empty.
        LocalChatMessages sending = LocalChatMessages.createMessage(11, "Me", 1, "On my way", null, "", "Sending");
        ChatMessages.handleJSONArray(me, JsonParser.parseString("["
                + "{chatMessageID: 101, groupID: 1, userID: 12, content: 'Hello', lastUpdateTime: '2024-01-01 10:00:00', status: 'read'},"
                + "{messageID: 102, groupID: 1, userID: 11, content: 'On my way', lastUpdateTime: '2024-01-01 10:05:00', status: 'sent', localID: " + sending.getId() + "},"
                + "{messageID: 201, groupID: 2, userID: 13, content: 'Meeting', lastUpdateTime: '2024-01-01 10:10:00', status: 'sent'},"
                + "{messageID: 202, groupID: 2, userID: 13, content: 'Removed', lastUpdateTime: '2024-01-01 10:15:00', status: 'sent', isDeleted: 1}]").getAsJsonArray());

        assertNull(new Select().from(LocalChatMessages.class).executeSingle());
        assertEquals(3, ChatMessages.countAllUnread());
        // Group 1 has 1 unread message, so the other 2 of the 3 counted above are in group 2.
        assertEquals(1, ChatMessages.countUnread(1));
        // Group 2 comes first in the list even though it was saved second.
        assertEquals(2, ChatGroups.getAllGroups().get(0).groupID);
        assertEquals("Hello", ChatMessages.getGroupMessagesPaging(1, 1).get(0).content);
        // The latest time of all four messages is taken, including the one flagged isDeleted.
        assertEquals("2024-01-01 10:15:00", ChatMessages.getLastUpdateTime());

        // The IDs are copied into a new list so that group 2's IDs can be appended to it.
        List<Integer> unread = new ArrayList<>(ChatMessages.getUnreadMessageIDs(1));
        unread.addAll(ChatMessages.getUnreadMessageIDs(2));
        ChatMessages.markAllRead(unread);
        assertEquals(0, ChatMessages.countAllUnread());
    }
}
