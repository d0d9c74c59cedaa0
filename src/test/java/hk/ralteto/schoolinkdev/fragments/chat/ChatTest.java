/*
 * Exercises a signed-in parent's chat tab against a local server: listing and creating groups,
 * sending and receiving messages, resending after the network returns, and opening and sharing a
 * sent picture. chats opens the tab and waits for a listed group, conversation opens the first
 * group, and awaitShown lays out the message list so its rows exist before text is searched.
 * Messages from the other side are posted straight to the server's HTTP API with a token issued
 * for user 2. stored counts the messages the server holds, locking on server as the test that
 * holds calls back does.
 */
package hk.ralteto.schoolinkdev.fragments.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.fragments.messages.ChatPhotoViewFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ChatTest extends StandInServerTest {

    ChatListFragment chats(LaunchActivity activity) throws Exception {
        selectTab(activity, R.string.menu_chat_messages);
        ChatListFragment chats = awaitContent(activity, ChatListFragment.class);
        await(() -> chats.getListAdapter().getCount() > 0);
        return chats;
    }

    ChatMessageFragment conversation(LaunchActivity activity) throws Exception {
        ChatListFragment chats = chats(activity);
        shadowOf(chats.getListView()).performItemClick(0);
        ChatMessageFragment chat = awaitContent(activity, ChatMessageFragment.class);
        // The adapter is set once the messages have loaded; callers use chat.adapter right after
        // this, so returning earlier could hand them null.
        await(() -> chat.adapter != null);
        return chat;
    }

    /** Waits until the conversation shows the text. */
    static void awaitShown(ChatMessageFragment chat, String text) throws Exception {
        RecyclerView list = chat.recyclerView;
        await(() -> {
            // A RecyclerView creates row views only when it is measured and laid out, so without
            // this there would be no rows to search; 1000 × 4000 pixels gives room for the
            // messages in these tests.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            return shows(list, text);
        });
    }

    @Test
    public void theChatTabListsTheGroupsAndANewGroupIsAdded() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatListFragment chats = chats(activity);
        // The seeded parent's one group, 3A parents, is in row 0; after Sports team is saved the
        // list must hold two groups.
        assertEquals(0, rowShowing(chats.getListView(), "3A parents"));
        shadowOf(activity).clickMenuItem(R.id.add_chat_group);
        ModifyChatGroupFragment group = awaitContent(activity, ModifyChatGroupFragment.class);
        group.groupNameField.setText("Sports team");
        ListView members = group.memberList;
        // The first member offered is Wong Ka Ho, who is checked as the new group's only chosen
        // member.
        assertEquals("Wong Ka Ho", members.getAdapter().getItem(0));
        members.setItemChecked(0, true);
        group.saveButton.performClick();
        ChatListFragment after = awaitContent(activity, ChatListFragment.class);
        await(() -> after.getListAdapter().getCount() == 2);
    }

    @Test
    public void aSentMessageReachesTheServerAndAnotherUsersMessageArrivesWhileOpen() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatMessageFragment chat = conversation(activity);
        awaitShown(chat, "Welcome to the 3A group.");
        chat.messageField.setText("See you at four");
        chat.sendButton.performClick();
        // localMessages holds messages still being sent, and it empties once the server has
        // accepted the send.
        await(() -> chat.adapter.localMessages.isEmpty());
        awaitShown(chat, "See you at four");

        // the teacher answers from another device; the chat service polls while the chat is open
        String token = teacherSays("Noted");
        // Running the started services and then advancing the main looper six seconds lets the
        // chat service's polling run while the conversation is open, so the teacher's reply can
        // arrive.
        runStartedServices(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitShown(chat, "Noted");
        // The test fetches the group as user 2 to prove that the parent's message is stored on the
        // server and not only shown locally.
        String fetched = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/api/getChatMessages").header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("userID", "2").add("groupID", "1").build()).build()).execute().body().string();
        assertTrue(fetched, fetched.contains("See you at four"));

        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Tapping the toolbar child that shows the group name opens the member list, which must
        // hold two members with Wong Ka Ho second and marked as admin.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (shows(toolbar.getChildAt(i), "3A parents")) toolbar.getChildAt(i).performClick();
        ChatGroupMemberFragment members = awaitContent(activity, ChatGroupMemberFragment.class);
        await(() -> members.listView.getAdapter() != null && members.listView.getAdapter().getCount() == 2);
        assertEquals("Wong Ka Ho " + activity.getString(R.string.chat_group_admin), members.listView.getAdapter().getItem(1));
    }

    /** The teacher sends the content to the group from another device; returns the teacher's session. */
    String teacherSays(String content) throws Exception {
        // The session for user 2 comes directly from the server, and the message is posted with
        // localID 0; only the token is needed afterwards, so the response is closed unread.
        String token = server.issueToken(2);
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/api/sendChatMessage").header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add("userID", "2").add("groupID", "1").add("content", content).add("localID", "0").build()).build()).execute().close();
        return token;
    }

    @Test
    public void aMessageThatCameWhileTheUserWasAwayShowsOnReturn() throws Exception {
        signedIn("parent", "parent123");
        // A controller of its own lets the test drive pause, stop, restart and resume on this
        // activity.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitContent(started.get(), MainFragment.class);
        ChatMessageFragment chat = conversation(started.get());
        awaitShown(chat, "Welcome to the 3A group.");
        // the user switches to another app, the teacher writes, the user comes back
        started.pause().stop();
        teacherSays("Back at five");
        // The message was stored while the activity was stopped, so it can only appear through
        // what the activity does on its way back to resumed.
        started.restart().start().resume();
        awaitShown(chat, "Back at five");
    }

    @Test
    public void aMessageWaitingForTheNetworkShowsOnceItIsSent() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatMessageFragment chat = conversation(activity);
        // written while offline, the message waits in the conversation as sending
        chat.adapter.localMessages.add(0, LocalChatMessages.createMessage(chat.user.userID, chat.user.getName(), chat.chatGroup.groupID,
                "Sent when back online", null, "", activity.getString(R.string.chat_sending)));
        // The connectivity broadcast triggers the resend of waiting messages; localMessages
        // empties once that send is accepted.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> chat.adapter.localMessages.isEmpty());
        awaitShown(chat, "Sent when back online");
    }

    @Test
    public void aMessageSentBeforeTheConversationHasLoadedIsSent() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatListFragment chats = chats(activity);
        ChatMessageFragment chat;
        // the stand-in answers one call at a time: held, the conversation's fetch waits
        synchronized (server) {
            // While the server is held, the conversation's fetch cannot be answered, so the
            // message is sent before the conversation has loaded. The fragment is read from the
            // activity rather than awaited, because the send must happen while the server is still
            // held.
            shadowOf(chats.getListView()).performItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            chat = (ChatMessageFragment) activity.getContent();
            chat.messageField.setText("Sent at once");
            chat.sendButton.performClick();
        }
        // Exactly one stored copy shows that sending before the load neither lost the message nor
        // sent it twice.
        await(() -> stored("Sent at once") == 1);
        awaitShown(chat, "Sent at once");
    }

    /** How many messages of the content the stand-in has stored. */
    int stored(String content) {
        int n = 0;
        synchronized (server) {
            for (JsonElement m : server.list("chatMessages")) if (m.getAsJsonObject().get("content").getAsString().equals(content)) n++;
        }
        return n;
    }

    @Test
    public void aMessageSentOfflineWaitsAndIsSentOnceWhenTheNetworkIsBack() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatMessageFragment chat = conversation(activity);
        // offline: nothing answers at the server's address
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", "http://127.0.0.1:1").commit();
        chat.messageField.setText("Kept for later");
        chat.sendButton.performClick();
        // The failed call must finish before the real address is restored; otherwise that first
        // attempt could still reach the server.
        await(() -> APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
        // back online; the change is announced twice before the resend is answered
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second broadcast arrives before the first resend is answered, so it must not send
        // the message again; the final count of 1 checks this.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> stored("Kept for later") > 0 && chat.adapter.localMessages.isEmpty()
                && APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        awaitShown(chat, "Kept for later");
        assertEquals(1, stored("Kept for later"));
    }

    @Test
    public void aSentPictureOpensInThePhotoViewAndIsShared() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        ChatMessageFragment chat = conversation(activity);
        // the user scrolls the conversation, and it stops
        chat.recyclerView.smoothScrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.attachButton.performClick();
        pickPicture(activity, 2);
        await(() -> chat.attachedFilePath != null);
        chat.sendButton.performClick();
        // A count of three messages, with nothing left in localMessages, marks the picture as sent
        // and listed.
        await(() -> chat.adapter.localMessages.isEmpty() && chat.adapter.messages.size() == 3);
        RecyclerView list = chat.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Child 0 of the laid-out list is the picture's row; its thumbnail is filled in later, so
        // the test waits for a drawable before tapping it.
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.attachedImage);
        await(() -> thumbnail.getDrawable() != null);
        list.getChildAt(0).performClick();
        ChatPhotoViewFragment photo = awaitContent(activity, ChatPhotoViewFragment.class);
        shadowOf(activity).clickMenuItem(R.id.share);
        // Share starts a chooser, and the intent it wraps in EXTRA_INTENT must carry the JPEG type
        // of the picture.
        await(() -> {
            Intent started = shadowOf(activity.getApplication()).peekNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals(started.getAction());
        });
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
    }
}
