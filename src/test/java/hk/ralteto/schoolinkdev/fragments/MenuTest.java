/*
 * Drives the signed-in app's side menu, home grid, settings, account and school screens through
 * Robolectric against a local school server, and checks both what the screens show and what the
 * server stores afterwards. Each test follows the same order: it edits the server data with
 * changeSeed or changeCustomer, signs in, moves between screens with tapMenu and awaitContent, and
 * then asserts. Network replies arrive on other threads, so the tests poll with await rather than
 * reading results at once. Two tests hold the server's lock so that a reply waits while the test
 * acts on the screen.
 */
package hk.ralteto.schoolinkdev.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.PopupActivity;
import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.calendar.CalendarMainFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.push.PushMessagingService;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The side menu, the home grid, and the screens they open for settings, the account and the school. */
public class MenuTest extends StandInServerTest {

    @Test
    public void theBuiltInSideMenuFollowsTheUsersRights() throws Exception {
        // the school shows the portfolio to parents, not students, and keeps no parenting or sticker settings
        changeSeed(seed -> {
            // With an empty custom menu list, the labels come from the app's own menu, so they
            // depend only on the user's rights and the customer flags set below.
            seed.add("mobileSideMenu", new JsonArray());
            seed.getAsJsonObject("customer").addProperty("portfolioShowToStudents", false);
            seed.getAsJsonObject("customer").remove("parentingSetting");
            seed.getAsJsonObject("customer").remove("stickerSetting");
        });
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        List<String> labels = menuLabels(activity);
        // Portfolio is expected for a parent because portfolioShowToStudents being false hides it
        // only from students.
        assertTrue(labels.containsAll(List.of("Messages", "Account balance", "Leave application", "Portfolio", "Photo albums", "Log out")));
        // A parent has no sending, emergency or schedule rights, and Parenting is absent because
        // parentingSetting was removed from the customer.
        assertFalse(labels.contains("Send messages") || labels.contains("Emergency") || labels.contains("Schedule") || labels.contains("Parenting"));
    }

    @Test
    public void theHomeGridShowsTheItemsForTheUserAndOpensThem() throws Exception {
        // Setting the landing page to "menu" makes the home grid, AppMenuFragment, the first
        // screen after sign-in.
        changeCustomer(customer -> customer.addProperty("landingPage", "menu"));
        LaunchActivity activity = signedIn("parent", "parent123");
        GridView grid = awaitContent(activity, AppMenuFragment.class).menuGrid;
        runStartedServices(3000);
        // of the four items, the booking one is for teachers only
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        List<String> titles = new ArrayList<>();
        // Calling getView with a null convertView inflates a fresh cell, so each title can be read
        // without the grid having been laid out.
        for (int i = 0; i < 3; i++)
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menuTitle)).getText().toString());
        assertEquals(List.of("School notices", "Calendar", "Notice board"), titles);
        // Position 1 is "Calendar" in the list asserted above, so the click must open
        // CalendarMainFragment.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        awaitContent(activity, CalendarMainFragment.class);
    }

    @Test
    public void settingsShowTheAccountOfTheSignedInUser() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        SettingsFragment settings = awaitContent(activity, SettingsFragment.class);
        // The account category's title carries the signed-in user name.
        assertEquals("Account (logged in as parent)", settings.accountCategory.getTitle().toString());
        assertNotNull(settings.findPreference("changePasswordPreference"));
        assertNotNull(settings.findPreference("resetPasswordPreference"));
        assertNotNull(settings.findPreference("categoryNotification"));
    }

    @Test
    public void withVibrationUntickedANewChannelDoesNotVibrate() throws Exception {
        // the choice the settings keep, before the school's channel is first set up
        PreferenceHelper.getSharedPreferences(app).edit().putBoolean("notificationVibration", false).commit();
        launch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created after launch rather than inside it, so the test polls until
        // channel "1" exists.
        await(() -> notifications.getNotificationChannel("1") != null);
        assertFalse(notifications.getNotificationChannel("1").shouldVibrate());
    }

    @Test
    public void theNotificationChoicesAreKeptAndReachTheApp() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        SettingsFragment settings = awaitContent(activity, SettingsFragment.class);
        // One click each turns sound and vibration off, which the later assertFalse shows means
        // both started out ticked.
        settings.notificationSoundPreference.performClick();
        settings.notificationVibrationPreference.performClick();
        // shown ticked before any choice: unticked, then ticked
        settings.notificationPopupPreference.performClick();
        settings.notificationPopupPreference.performClick();
        // Going back and reopening Settings builds a new fragment, so the ticks checked below come
        // from the stored preferences and not from the old views.
        activity.onBackPressed();
        awaitContent(activity, MainFragment.class);
        tapMenu(activity, "Settings");
        SettingsFragment again = awaitContent(activity, SettingsFragment.class);
        assertFalse(again.notificationSoundPreference.isChecked() || again.notificationVibrationPreference.isChecked());
        assertTrue(again.notificationPopupPreference.isChecked());

        // the next start sends the device's choices
        PreferenceHelper.getSharedPreferences(app).edit().putString("gcm-token", "token-1").commit();
        launch();
        // The udid picks this device's row out of the server's devices list.
        String udid = SystemHelper.getUdid(app);
        await(() -> {
            // The list is read under the server's lock so that it is not changed while the loop
            // walks it.
            synchronized (server) {
                for (JsonElement device : server.list("devices"))
                    if (device.getAsJsonObject().get("udid").getAsString().equals(udid) && device.getAsJsonObject().has("deviceToken"))
                        return device.getAsJsonObject().get("enableSound").getAsString().equals("0") && device.getAsJsonObject().get("enableVibration").getAsString().equals("0");
            }
            return false;
        });
        runStartedServices(2000);
        // The push service is created directly and handed a message built the way Firebase
        // delivers one; because the popup choice is ticked, a PopupActivity start is expected.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("school")
                .setData(Map.of("google.message_id", "1", "messageID", "102", "messageTypeID", "1", "users", "3", "messageTitle", "School closed on Friday")).build());
        runStartedServices(1000);
        boolean popup = false;
        // Every started activity intent is drained, and the |= means any one of them opening
        // PopupActivity is enough.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            popup |= intent.getComponent() != null && intent.getComponent().getClassName().equals(PopupActivity.class.getName());
        assertTrue(popup);
    }

    @Test
    public void aChosenLanguageShowsTheMenuTheSettingsAndTheTabsInIt() throws Exception {
        signedIn("parent", "parent123");
        // The controller is kept because each language choice remakes the activity, and
        // started.get() is read afresh in every round.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitContent(started.get(), MainFragment.class);
        // Each row holds the language's name in the chooser, then the expected Settings menu
        // label, the Language category title and the Messages tab title in that language.
        String[][] languages = {{"繁體中文", "設定", "語言", "訊息"}, {"简体中文", "设置", "语言", "消息"}};
        String settingsTitle = "Settings";
        for (String[] language : languages) {
            tapMenu(started.get(), settingsTitle);
            SettingsFragment settings = awaitContent(started.get(), SettingsFragment.class);
            settings.languagePreference.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The list dialog is looked up by the tag that androidx.preference gives its
            // preference dialogs.
            DialogFragment choice = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
            ListView items = ((androidx.appcompat.app.AlertDialog) choice.getDialog()).getListView();
            tapRow(items, language[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // the activity is made again in the chosen language
            LaunchActivity activity = started.get();
            SettingsFragment shown = awaitContent(activity, SettingsFragment.class);
            assertTrue(menuLabels(activity).contains(language[1]));
            assertEquals(language[2], shown.findPreference("categoryLanguage").getTitle().toString());
            activity.onBackPressed();
            awaitContent(activity, MainFragment.class);
            assertTrue(shows(activity.findViewById(R.id.tab_layout), language[3]));
            // In the next round the Settings row has to be found under its name in the language
            // chosen in this round.
            settingsTitle = language[1];
        }
    }

    @Test
    public void aMenuReplyThatComesAfterTheUserLeftChangesNothing() throws Exception {
        signedIn("parent", "parent123");
        ActivityController<LaunchActivity> started;
        // the stand-in answers one call at a time: held, the side menu's fetch waits
        synchronized (server) {
            started = Robolectric.buildActivity(LaunchActivity.class).setup();
        }
        // the replies come, and the user leaves before the app has handled them
        while (APIHttpClient.getHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(25);
        // The activity is destroyed before the looper runs the queued reply handling, so the idle
        // call below runs it against a destroyed screen, and the test fails if that throws.
        started.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the parent, opens the change-password screen from Settings, types the new
     * password into both the new and confirm fields, sends, and waits for the result dialog; the
     * screen is returned so callers can check its state.
     */
    private ChangePasswordFragment changePassword(String current, String next) throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        awaitContent(activity, SettingsFragment.class).findPreference("changePasswordPreference").performClick();
        ChangePasswordFragment screen = awaitContent(activity, ChangePasswordFragment.class);
        screen.currentPasswordField.setText(current);
        screen.newPasswordField.setText(next);
        screen.confirmPasswordField.setText(next);
        screen.sendButton.performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        return screen;
    }

    @Test
    public void aUserChangesThePassword() throws Exception {
        changePassword("parent123", "newpass1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.change_password_sucess_message), shadowOf(dialog).getMessage().toString());
        // server.login returns the account only when the encoded password matches, so a non-null
        // result shows the new password was stored.
        assertNotNull(server.login("parent", SchoolServer.encodePassword("newpass1")));
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() throws Exception {
        ChangePasswordFragment screen = changePassword("wrong", "newpass1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.change_password_failed_message), shadowOf(dialog).getMessage().toString());
        // After a failure the send button becomes usable again, which is why the test polls for
        // it.
        await(() -> screen.sendButton.isEnabled());
        assertNull(server.login("parent", SchoolServer.encodePassword("newpass1")));
    }

    @Test
    public void aParentResetsAChildsPassword() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        awaitContent(activity, SettingsFragment.class).findPreference("resetPasswordPreference").performClick();
        ResetPasswordFragment screen = awaitContent(activity, ResetPasswordFragment.class);
        // The spinner opens on the first child, Chan Tai Man, whose login the check below shows to
        // be "student".
        assertEquals("Chan Tai Man", screen.userSpinner.getSelectedItem());
        screen.newPasswordField.setText("fresh123");
        screen.confirmPasswordField.setText("fresh123");
        screen.sendButton.performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.reset_password_success_message),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertNotNull(server.login("student", SchoolServer.encodePassword("fresh123")));
    }

    @Test
    public void theLoginScreensAboutButtonShowsTheSchool() throws Exception {
        LaunchActivity activity = launch();
        awaitContent(activity, LoginFragment.class).aboutButton.performClick();
        AboutSchoolFragment about = awaitContent(activity, AboutSchoolFragment.class);
        // The about page is shown with loadDataWithBaseURL, so the test waits until that call's
        // data is recorded.
        await(() -> shadowOf(about.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(about.webView).getLastLoadDataWithBaseURL().data.contains("Example Primary School"));
        // The base URL is what the WebView resolves relative links in the school's page against.
        assertEquals(server.baseUrl() + "/Modules/App/CMS/user/", shadowOf(about.webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void theFacebookEntryOpensTheSchoolsPage() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Settings");
        tapMenu(activity, "Facebook");
        FacebookFragment facebook = awaitContent(activity, FacebookFragment.class);
        assertEquals("https://www.facebook.com/example-school", shadowOf(facebook.webView).getLastLoadedUrl());
    }
}
