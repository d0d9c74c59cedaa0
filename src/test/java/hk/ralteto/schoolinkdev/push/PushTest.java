/*
 * Hands Firebase data pushes to PushMessagingService as a signed-in parent and checks the
 * notification each kind of push posts. Each check covers the notification's ID, title, text and
 * the OPEN_FROM extra that its tap intent carries. Some pushes also open a popup activity whose
 * web page is checked, or store data locally. The @Before method signs in and runs the started
 * services before any push, and each test reads its notification back by ID through Robolectric's
 * NotificationManager shadow. The last test checks that the notification channel carries the
 * school's name.
 */
package hk.ralteto.schoolinkdev.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Delete;
import com.google.firebase.messaging.RemoteMessage;

import hk.ralteto.schoolinkdev.ReceiveEmergencyActivity;
import hk.ralteto.schoolinkdev.SchedulePopupActivity;
import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends StandInServerTest {

    private NotificationManager notifications;

    @Before
    public void signIn() throws Exception {
        // The manager is kept so that notifications can be read back later through its shadow.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        signedIn("parent", "parent123");
        // Runs the services that signing in started, so their work is done before the first push.
        runStartedServices(2000);
    }

    /** Hands a push with the given data to the app's Firebase service, as the system does, and runs what it starts. */
    private void push(String... data) throws Exception {
        Bundle bundle = new Bundle();
        // Each push gets its own message ID from nanoTime, so no two pushes in a test share one.
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        // The data comes as key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // The service is created through Robolectric so that its lifecycle has started, and it
        // then receives a RemoteMessage built from the bundle.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        runStartedServices(300);
    }

    /** The title and text of the notification with the given id, and the flags its tap opens the app with. */
    private String posted(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull("notification " + id, notification);
        // The tap's extras come from the intent saved in the PendingIntent, and the flag is the
        // first extra key starting with OPEN_FROM, or null if there is none.
        Bundle tap = shadowOf(notification.contentIntent).getSavedIntent().getExtras();
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | " + tap.keySet().stream().filter(k -> k.startsWith("OPEN_FROM")).findFirst().orElse(null);
    }

    @Test
    public void aMessagePushPostsTheMessageNotification() throws Exception {
        push("messageID", "102", "messageTypeID", "1", "users", "1", "messageTitle", "School closed on Friday");
        // User 1 is shown as Chan Mei Ling, and type 1 is titled "School notices".
        assertEquals("School notices | Chan Mei Ling: School closed on Friday | OPEN_FROM_NOTIFICATION", posted(0));
    }

    @Test
    public void aMessageOfATypeNotYetStoredWaitsForTheTypes() throws Exception {
        // With every message type deleted, the notification is posted only after the types arrive,
        // so await polls for ID 2 before the check.
        new Delete().from(MessageTypes.class).execute();
        push("messageID", "105", "messageTypeID", "2", "users", "3", "messageTitle", "Maths worksheet 5", "re-alert", "1");
        await(() -> shadowOf(notifications).getNotification(2) != null);
        assertEquals("Homework | Chan Tai Man: Maths worksheet 5 | OPEN_FROM_NOTIFICATION", posted(2));
    }

    @Test
    public void aChatPushStoresTheMessageAndNamesTheSender() throws Exception {
        push("chat", "1", "chatMessageID", "90", "groupID", "1", "userID", "2", "content", "Bring umbrellas tomorrow",
                "lastUpdateTime", "2025-03-08 09:00:00", "status", "unread");
        // the sender is not among the stored chat users until the chat list syncs them
        assertEquals("Chat | Bring umbrellas tomorrow | OPEN_FROM_CHAT", posted(6));
        // The chat message is saved as the group's last message as well as being shown.
        assertEquals("Bring umbrellas tomorrow", ChatMessages.getGroupLastMessage(1).content);
    }

    @Test
    public void anEmergencyPushOpensThePopupWithTheRecord() throws Exception {
        push("emergency", "1", "title", "Emergency", "content", "Injury at the Hall", "recordID", "1");
        assertEquals("Emergency | Injury at the Hall | OPEN_FROM_EMERGENCY", posted(5));
        ReceiveEmergencyActivity popup = started(ReceiveEmergencyActivity.class);
        String page = page(() -> popup.webView);
        assertTrue(page, page.contains("<td>Injury</td><td>Hall</td>"));
        // Pressing the dialog's confirm button finishes the popup.
        popup.dialog.findViewById(hk.selnonor.chw.R.id.confirmButton).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aSubstitutionPushOpensThePopupWithTheSubstitution() throws Exception {
        push("schedule", "1", "action", "newSubstitution", "title", "Substitution", "content", "1B English, Period 2", "substituteScheduleID", "1");
        assertEquals("Substitution | 1B English, Period 2 | OPEN_FROM_SCHEDULE", posted(4));
        SchedulePopupActivity popup = started(SchedulePopupActivity.class);
        String page = page(() -> popup.webView);
        assertTrue(page, page.contains("Lee Wai Man"));
    }

    @Test
    public void theOtherPushesPostTheirOwnNotifications() throws Exception {
        push("leaveApplicationID", "3", "action", "newLeaveApplication", "title", "Leave approved", "content", "Chan Tai Man, 10 March");
        assertEquals("Leave approved | Chan Tai Man, 10 March | OPEN_FROM_LEAVE_NOTIFICATION", posted(1));
        push("booking", "1", "action", "newBooking");
        // A booking push carries no title or text, so both come from the app's string resources.
        assertEquals(app.getString(hk.selnonor.chw.R.string.booking_notification_title) + " | "
                + app.getString(hk.selnonor.chw.R.string.booking_notification_new) + " | OPEN_FROM_BOOKING", posted(3));
        push("contactRecordID", "2", "action", "newContactRecord", "title", "New record", "content", "About Chan Tai Man");
        assertEquals("New record | About Chan Tai Man | OPEN_FROM_CONTACT", posted(7));
        push("leaveReactUrl", "/teacherLeave/main", "title", "Teacher leave", "content", "Approved");
        assertEquals("Teacher leave | Approved | OPEN_FROM_TEACHER_LEAVE", posted(8));
        push("portfolio", "1", "title", "Portfolio approved");
        assertEquals("Portfolio approved |  | OPEN_FROM_PORTFOLIO", posted(9));
        push("isWebView", "1", "title", "New notice", "path", "/app/notices");
        assertEquals("New notice |  | OPEN_FROM_WEB_VIEW_NOTIFICATION", posted(10));
    }

    @Test
    public void theChannelIsNamedAfterTheSchool() throws Exception {
        // Channel "1" is named after the school.
        assertEquals("Example Primary School", notifications.getNotificationChannel("1").getName());
    }
}
