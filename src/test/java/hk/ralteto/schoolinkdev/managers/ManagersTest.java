/*
 * Checks two managers against the test server. The first test gets an OAuth access token and uses
 * it, together with the user ID, to load the teacher's substitutions page as plain text. The
 * second test syncs a parent's chat group, fetches its messages and marks them read, checking the
 * local database after each step. Every call here is asynchronous, so each step puts its outcome
 * in an atomic holder and polls it with await before asserting.
 */
package hk.ralteto.schoolinkdev.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ManagersTest extends StandInServerTest {

    @Test
    public void accessTokenOpensTheServersWebPages() throws Exception {
        login("teacher", "teacher123");
        AtomicReference<String> token = new AtomicReference<>();
        // The callback stores the token, and await waits until it is no longer null.
        OAuthManager.requestAccessToken(app, token::set);
        await(() -> token.get() != null);
        AtomicReference<Object> page = new AtomicReference<>();
        APIHttpClient.getExternalString(OAuthManager.getBaseUrl(app) + "/schedule/mySubstitutions?access_token=" + token.get() + "&userID=2",
                new APIHttpClient.FutureCallback() {
                    @Override
                    public void onGetData(int statusCode, Object data) {
                        page.set(data);
                    }

                    @Override
                    public void onException(int statusCode, Exception e) {
                        // Storing the exception also lets await return when the call fails. The
                        // cast to String below then fails the test.
                        page.set(e);
                    }
                });
        await(() -> page.get() != null);
        assertTrue(String.valueOf(page.get()), ((String) page.get()).contains("Lee Wai Man"));
    }

    @Test
    public void chatGroupsAndMessagesAreStoredAndMarkedRead() throws Exception {
        login("parent", "parent123");
        List<Object> added = new ArrayList<>();
        // The listener is registered for group 1 before the sync, so it collects whatever the sync
        // reports as added. Afterwards that must be exactly [1], the group's ID.
        ChatManager.setOnGroupAddedListener(1, new RefreshRequestManager.OnHandleMessageListener() {
            @Override
            public void onMessageReceived(Object message) {
                added.add(message);
            }

            @Override
            public void onFinished() {
            }
        });
        AtomicBoolean synced = new AtomicBoolean();
        // synced becomes true only when the callback arrives with no error, so a failed sync
        // leaves await waiting.
        ChatManager.syncChatGroup(1, null, (result, error, message) -> synced.set(error == null));
        await(synced::get);
        assertEquals(List.of(1), added);
        assertEquals("3A parents", ChatGroups.getGroup(1).groupName);
        assertTrue(ChatGroups.getGroup(1).isAdmin(2) && ChatUsers.findUser(2).isAdmin);

        AtomicBoolean onMain = new AtomicBoolean();
        // onMain is set true only if the callback runs on the main looper, so a callback on
        // another thread leaves await waiting.
        ChatManager.fetchMessages(1, 1, (result, error, message) -> onMain.set(Looper.myLooper() == Looper.getMainLooper()));
        await(onMain::get);
        assertEquals(List.of(1), ChatMessages.getUnreadMessageIDs(1));

        // The holder starts with a placeholder exception, so it reads null only after the mark
        // call reports success.
        AtomicReference<Exception> marked = new AtomicReference<>(new Exception("not yet"));
        ChatManager.markMessagesRead(1, 1, ChatMessages.getUnreadMessageIDs(1), (result, error, message) -> marked.set(error));
        await(() -> marked.get() == null);
        assertEquals(0, ChatMessages.countUnread(1));
        // Resets the flag before a second fetch. That fetch must not bring the message back as
        // unread.
        onMain.set(false);
        ChatManager.fetchMessages(1, 1, (result, error, message) -> onMain.set(true));
        await(onMain::get);
        assertEquals(0, ChatMessages.countUnread(1));
    }
}
