package hk.ralteto.schoolinkdev.fragments.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.selnonor.chw.LaunchActivity;

import org.junit.Test;

/** A teacher writes a message to users on the send page. */
public class SendMessageTest extends StandInServerTest {

    @Test
    public void aTeacherSendsANoticeToAParentWhoThenHasNotReplied() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Send messages");
        // one row per server item: the messages item adds no second row that would keep a row not for teachers
        assertFalse(menuLabels(activity).contains("Check-in records"));
        SendMessageSelectFragment send = awaitContent(activity, SendMessageSelectFragment.class);
        assertTrue(page(() -> send.webView).contains("Chan Mei Ling"));
        String url = shadowOf(send.webView).getLastLoadedUrl();
        assertTrue(fetch(url, "messageTypeID", "1", "title", "Sports day", "content", "Sports day is on Friday.", "userIDs", "1").contains("Sent."));
        // "access_token=" is 13 characters long, so this keeps everything after it. That assumes
        // the token is the last parameter in the URL.
        String token = url.substring(url.indexOf("access_token=") + 13);
        // This reuses the teacher's token from the send page to ask the server directly who has
        // not replied.
        String notReplied = fetch(server.baseUrl() + "/message/nonReplies?messageID=107&userID=2&access_token=" + token);
        assertTrue(notReplied, notReplied.contains("<td>Chan Mei Ling</td>"));
    }
}
