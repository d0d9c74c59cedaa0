/*
 * Stores messages for users 11 and 12, who share message 2, and checks the query builders behind
 * the message list. These cover filtering by type and search text, the unread, replied,
 * not-replied and bookmarked views, and merging several users' copies of one message with groupBy.
 * Each query returns a builder that the test finishes with its own order and grouping before
 * executing it. The @Before method runs before each test, so both tests start from the same rows.
 */
package hk.ralteto.schoolinkdev.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.models.message.MessageMarked;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MessagesTest extends DatabaseTest {

    @Before
    public void storeMessagesOfTwoUsers() {
        // The types are saved before the messages, and message 2 later finds its type name
        // "Notices" through them.
        JsonUtils.saveListJson(array("[{messageTypeID: 1, name: 'Notices'}, {messageTypeID: 2, name: 'Homework'}]"), MessageTypes.class);
        // 1 simple reply done, 2 questions unanswered and bookmarked, 3 reply slot answered, 4 a notice
        Messages.handleMultipleMessages(11, array("["
                + "{messageID: 1, messageTypeID: 1, title: 'Trip', sentTime: '2024-01-01 09:00:00', isRead: true, isSimpleReply: true, replyTime: '2024-01-02 09:00:00'},"
                + "{messageID: 2, messageTypeID: 1, title: 'Form', sentTime: '2024-01-02 09:00:00', hasQuestions: true, isFlexibleReply: true, isMarked: true},"
                + "{messageID: 3, messageTypeID: 1, title: 'Lunch', sentTime: '2024-01-03 09:00:00', isRead: true, replyType: 'freeText', userReply: 'Yes'},"
                + "{messageID: 4, messageTypeID: 1, title: 'News', sentTime: '2024-01-04 09:00:00', isRead: true},"
                + "{messageID: 5, messageTypeID: 2, title: 'Maths', sentTime: '2024-01-05 09:00:00'}]"));
        // User 12 has its own copy of message 2, which is read and replied, plus message 6, which
        // is unread and has no reply.
        Messages.handleMultipleMessages(12, array("["
                + "{messageID: 2, messageTypeID: 1, title: 'Form', sentTime: '2024-01-02 09:00:00', isRead: true, hasQuestions: true, replyTime: '2024-01-03 10:00:00'},"
                + "{messageID: 6, messageTypeID: 1, title: 'Sports day', sentTime: '2024-01-06 09:00:00', isSimpleReply: true}]"));
    }

    private static JsonArray array(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /**
     * Reduces query results to their IDs so that order and membership can be compared with a
     * single list.
     */
    private static List<Integer> ids(List<Messages> messages) {
        List<Integer> ids = new ArrayList<>();
        for (Messages message : messages) {
            ids.add(message.messageID);
        }
        return ids;
    }

    @Test
    public void oneUsersMessagesBySortType() {
        assertEquals(List.of(4, 3, 2, 1), ids(Messages.getMessagesFromMessageType(Messages.getByUserID(1, 11), "").orderBy("sentTime DESC").execute()));
        // The search text "trip" finds message 1, titled 'Trip', even though the case differs.
        assertEquals(List.of(1), ids(Messages.getMessagesFromMessageType(Messages.getByUserID(1, 11), "trip").execute()));
        // Of user 11's messages 1 to 4, only message 2 lacks isRead.
        assertEquals(List.of(2), ids(Messages.getUnreadMessagesFromMessageTypes(Messages.getByUserID(1, 11), "").execute()));
        // Message 1 counts as replied through its replyTime and message 3 through its userReply.
        // Message 2 has questions but no answer.
        assertEquals(List.of(3, 1), ids(Messages.getMessagesFromRepliedMessage(Messages.getByUserID(1, 11), "").orderBy("sentTime DESC").execute()));
        assertEquals(List.of(2), ids(Messages.getMessagesFromNotRepliedMessage(Messages.getByUserID(1, 11), "").execute()));

        List<MessageMarked> marked = MessageMarked.getAllMessageMarked(1, 11);
        assertEquals(1, marked.size());
        // The bookmarked message's ID is passed as a string.
        assertEquals(List.of(2), ids(Messages.getMessagesFromMarkedMessage(Messages.getByUserID(1, 11), marked.get(0).messageID + "", "").execute()));
        assertEquals("Notices", Messages.findMessage(2, 11).getMessageType().getName());
    }

    @Test
    public void relatedUsersMessagesGroupedByMessage() {
        // Grouping by messageID folds the two copies of message 2 into one row, which leaves five
        // distinct messages, newest first.
        assertEquals(List.of(6, 4, 3, 2, 1), ids(Messages.getMessagesFromMessageType(Messages.getByUserIDs(1, "11,12"), "")
                .groupBy("messageID").orderBy("sentTime DESC, (replyTime IS NULL) DESC").execute()));
        List<Messages> notReplied = Messages.getMessagesFromNotRepliedMessage(Messages.getByUserIDs(1, "11,12"), "")
                .orderBy("replyTime ASC").groupBy("messageID").orderBy("sentTime DESC").execute();
        // Messages 6 and 2 each lack a reply from at least one of the two users.
        assertEquals(List.of(6, 2), ids(notReplied));
        // message 2 is answered by user 12 only, so it stays out of the replied list
        assertEquals(List.of(3, 1), ids(Messages.getMessagesFromRepliedMessageNotIn(Messages.getByUserIDs(1, "11,12"), "", "6,2")
                .groupBy("messageID").orderBy("sentTime DESC").execute()));
        assertEquals(List.of(2, 6), ids(Messages.getUnreadMessage(1, "11,12")));
        // Here the user list has a space after its comma, and it still finds the one bookmark.
        assertEquals(1, MessageMarked.getAllListDisplayMessageMarked(1, "11, 12").size());
        // Message 2 has two recipient rows, one for user 11 and one for user 12.
        assertEquals(2, Messages.findMessage(2, 12).countRecipients());
        // Three unread rows in all: user 11's messages 2 and 5 and user 12's message 6.
        assertEquals(3, Messages.countAllUnreadMessages());

        // Removing user 11's rows leaves only message 6 unread, and user 11's bookmark on message
        // 2 goes with them.
        Messages.removeAllUserMessages("11");
        assertEquals(List.of(6), ids(Messages.getUnreadMessage(1, "11,12")));
        assertEquals(0, MessageMarked.getAllMessageMarked(1, 11).size());
    }
}
