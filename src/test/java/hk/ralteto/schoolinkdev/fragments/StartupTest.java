/*
 * Drives the app from its launch: the startup screen and login, the choice of landing screen, a
 * failed or refused server, an offline start, pushes that open particular screens, policy
 * acceptance, back handling and the tab bar. Each test builds LaunchActivity with Robolectric,
 * sometimes with an intent whose extras mirror a push's data, and waits for the expected content
 * fragment. Holding the server's lock, or stopping the server, decides when replies arrive or
 * whether they arrive at all.
 */
package hk.ralteto.schoolinkdev.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.activeandroid.query.Delete;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.chat.ChatListFragment;
import hk.ralteto.schoolinkdev.fragments.groupMessage.GroupMessageWebFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.push.PushBootReceiver;
import hk.ralteto.schoolinkdev.ui.htmldialog.HtmlDialogFragment;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

import schoolserver.SchoolServer;

/** The start of the app: launcher, startup screen, notification opens, policies, back and tabs. */
public class StartupTest extends StandInServerTest {

    @Test
    public void theLauncherShowsTheStartupScreenThenTheSchoolsLogin() throws Exception {
        LaunchActivity activity;
        // Holding the server's lock keeps the startup request unanswered, so StartupFragment must
        // still be the content after the looper has run.
        synchronized (server) {
            activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(StartupFragment.class, activity.getContent().getClass());
        }
        LoginFragment login = awaitContent(activity, LoginFragment.class);
        assertEquals("Example Primary School", login.titleText.getText().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // While the login screen shows, the side drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        // Launching sends a broadcast addressed to PushBootReceiver.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(PushBootReceiver.class.getName())));
    }

    @Test
    public void aSignedInUserStartsOnTheLandingScreen() throws Exception {
        signedIn("parent", "parent123");
        // A second launch reuses the stored sign-in and goes straight to the landing screen.
        LaunchActivity again = launch();
        awaitContent(again, MainFragment.class);
    }

    @Test
    public void withoutTheServerTheStartupSaysSoAndRetries() throws Exception {
        server.stop();
        LaunchActivity activity = launch();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.network_error_message), shadowOf(dialog).getMessage().toString());
        // A fresh server may listen on another address, so serverURL is stored again before the
        // neutral button retries.
        server = SchoolServer.start();
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitContent(activity, LoginFragment.class);
    }

    @Test
    public void aSchoolTheServerRefusesShowsTheNetworkError() throws Exception {
        // With no customer in the seed, the school is refused, and the app shows the same network
        // error as for a stopped server.
        changeSeed(seed -> seed.remove("customer"));
        launch();
        awaitMessage(app.getString(R.string.network_error_message));
    }

    @Test
    public void aSignedInUserStartsOfflineOnTheLandingScreen() throws Exception {
        signedIn("parent", "parent123");
        server.stop();
        // The lifecycle stops after start so the refresh of the school settings can fail before
        // postCreate and resume run.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).create().start();
        // the refresh of the stored school settings fails before the app has gone on
        while (APIHttpClient.getHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(25);
        started.postCreate(null).resume().visible();
        awaitContent(started.get(), MainFragment.class);
    }

    @Test
    public void aMessageNotificationOpensTheMessage() throws Exception {
        signedIn("parent", "parent123");
        runStartedServices(3000);
        // The extras use the same data keys as the push in MenuTest, here for message 102 of type
        // 1.
        Intent push = new Intent(app, LaunchActivity.class).putExtra("google.message_id", "0:1")
                .putExtra("messageID", "102").putExtra("messageTypeID", "1").putExtra("users", "1");
        LaunchActivity opened = Robolectric.buildActivity(LaunchActivity.class, push).setup().get();
        FlexibleMessageDetailFragment detail = awaitContent(opened, FlexibleMessageDetailFragment.class);
        assertEquals("School closed on Friday", detail.message.title);
    }

    @Test
    public void aStudentAcceptsTheSchoolPoliciesAndTheServerKeepsThem() throws Exception {
        // A second policy is added, so two policy dialogs are expected in order: privacy, then
        // photo.
        changeSeed(seed -> seed.getAsJsonArray("policies").add(JsonParser.parseString("{\"appPolicyID\": 2, \"content\": \"<h3>Photo policy</h3>\"}")));
        LaunchActivity activity = signedIn("student", "student123");
        // The dialog is looked up anew on each call, so the second policy's dialog is found after
        // the first one is confirmed.
        Supplier<HtmlDialogFragment> policy = () -> (HtmlDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tagHtmlDialogFragment");
        for (String shown : new String[] {"Privacy policy", "Photo policy"}) {
            await(() -> policy.get() != null && policy.get().webView != null && shadowOf((WebView) policy.get().webView).getLastLoadDataWithBaseURL() != null
                    && shadowOf((WebView) policy.get().webView).getLastLoadDataWithBaseURL().data.contains(shown));
            policy.get().getDialog().findViewById(R.id.confirmButton).performClick();
        }
        // The user's flag is set only after the last policy is confirmed, and the server login
        // then reports policyVerified as well.
        await(() -> AppUser.getDefaultUser().policyVerified);
        assertTrue(server.login("student", SchoolServer.encodePassword("student123")).get("policyVerified").getAsBoolean());
    }

    @Test
    public void backFromASectionGoesToTheLandingThenLeaves() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        awaitContent(activity, SettingsFragment.class);
        activity.onBackPressed();
        awaitContent(activity, MainFragment.class);
        // From the landing screen, a second back finishes the activity instead of going anywhere
        // else.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtTheAppMenuLeavesWhenTheSchoolHasNoMessaging() throws Exception {
        changeCustomer(customer -> {
            customer.addProperty("landingPage", "menu");
            // Without the sendMessage module, back at the home grid finishes the activity.
            customer.getAsJsonArray("modules").remove(new JsonPrimitive("sendMessage"));
        });
        LaunchActivity activity = signedIn("parent", "parent123");
        awaitContent(activity, AppMenuFragment.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageNotificationTappedAfterLoggingOutShowsTheLogin() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(2000);
        tapMenu(activity, "Log out");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        await(activity::isFinishing);
        // the push's notification, then the message popup's open button
        Intent push = new Intent(app, LaunchActivity.class).putExtra("google.message_id", "0:1")
                .putExtra("messageID", "102").putExtra("messageTypeID", "1").putExtra("users", "1");
        // The popup's open button uses different extras: a flag, the message as an int and the
        // user as an int.
        Intent popup = new Intent(app, LaunchActivity.class).putExtra("OPEN_FROM_NOTIFICATION", true).putExtra("Message", 102).putExtra("USER", 3);
        // Both kinds of opening have to land on the login screen once the user has logged out.
        for (Intent open : new Intent[]{push, popup})
            awaitContent(Robolectric.buildActivity(LaunchActivity.class, open).setup().get(), LoginFragment.class);
    }

    @Test
    public void theChatTabShowsTheChatListAndTheOtherTabsShowTheTabBarAgain() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The parent sees three tabs, and the tab bar must be visible before any tab is selected.
        await(() -> tabs.getTabCount() == 3 && tabs.getVisibility() == View.VISIBLE);
        tabs.getTabAt(1).select();
        awaitContent(activity, ChatListFragment.class);
        tabs.getTabAt(0).select();
        awaitContent(activity, MainFragment.class);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.getTabAt(1).select();
        awaitContent(activity, ChatListFragment.class);
        tabs.getTabAt(2).select();
        awaitContent(activity, GroupMessageWebFragment.class);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void aChatNotificationBeforeTheGroupsAreStoredShowsTheChatList() throws Exception {
        signedIn("parent", "parent123");
        // Clearing the stored chat groups means the chat push arrives before any group is known on
        // the device; the list then fills from the server with one group.
        new Delete().from(ChatGroups.class).execute();
        Intent push = new Intent(app, LaunchActivity.class).putExtra("google.message_id", "0:2")
                .putExtra("chat", "1").putExtra("groupID", "1").putExtra("content", "Bring umbrellas tomorrow");
        LaunchActivity opened = Robolectric.buildActivity(LaunchActivity.class, push).setup().get();
        ChatListFragment chats = awaitContent(opened, ChatListFragment.class);
        await(() -> chats.getListAdapter() != null && chats.getListAdapter().getCount() == 1);
    }
}
