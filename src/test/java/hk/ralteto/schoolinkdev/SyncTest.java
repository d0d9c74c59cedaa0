/*
 * Robolectric tests that sign in against the test server, let the app's started services sync, and
 * then check how the app reacts to changes made on the server: a new message announced by a push
 * broadcast, a device unregistered behind its back, a menu log-out, and a refused message list.
 * The post helper sends authenticated forms straight to the server so a test can change server
 * state outside the app. deviceVerified and awaitLoginScreen build on it and on the local
 * database. Actions are followed by runStartedServices so that services the app started actually
 * run before the waits and assertions.
 */
package hk.ralteto.schoolinkdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageTypeListFragment;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.selnonor.chw.LaunchActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

public class SyncTest extends StandInServerTest {

    /** Posts a form to the stand-in as the given user. */
    private String post(String path, int userID, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // form holds alternating name and value pairs, so ("userID", "1", "udid", x) adds two
        // fields; an odd count throws on the last name.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // A fresh token is issued for userID on every call, so the request acts as that user
        // whoever the app is signed in as; the raw response body is returned.
        return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer " + server.issueToken(userID))
                .post(body.build()).build()).execute().body().string();
    }

    /** Whether the stand-in takes this device as signed in for the user. */
    private boolean deviceVerified(int userID) throws IOException {
        // The JSON text is searched rather than parsed, so any other body, an error page included,
        // counts as not verified; the udid is the app's own, so the answer concerns this device.
        return post("/api/verifyUserDevice", userID, "userID", "" + userID, "udid", SystemHelper.getUdid(app)).contains("\"success\":true");
    }

    /** Waits until the app has wiped its data and started its login screen, and shows it. */
    private void awaitLoginScreen(LaunchActivity activity) throws Exception {
        // The default user and the stored messages are checked only once the launch activity is
        // finishing.
        await(() -> activity.isFinishing());
        assertNull(AppUser.getDefaultUser());
        assertTrue(new Select().from(Messages.class).execute().isEmpty());
        // The login screen is looked for in a newly started LoginActivity, not in the finishing
        // activity.
        awaitContent(started(LoginActivity.class), LoginFragment.class);
    }

    @Test
    public void aNewMessageReachesTheListAfterAPushSync() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(2000);
        MessageTypeListFragment types = null;
        // Tabs are told apart by their USER argument; if no tab has 3, types stays null and the
        // wait below fails.
        for (Fragment tab : activity.getContent().getChildFragmentManager().getFragments())
            if (tab.getArguments().getInt("USER") == 3) types = (MessageTypeListFragment) tab;
        // Copied into an effectively final local so that the lambdas below can capture it.
        MessageTypeListFragment chanTaiMan = types;
        // Two school notices are listed before the send, so reaching three below shows that one
        // new message arrived for user 3.
        await(() -> rowShowing(chanTaiMan.listView, "School notices (2)") >= 0);

        // User 2 sends one message of type 1 to user 3 only; the server's reply text contains
        // "Sent." on success.
        assertTrue(post("/message/send?userID=2", 2, "messageTypeID", "1", "title", "Swimming gala", "content", "Bring a towel.", "userIDs", "3").contains("Sent."));
        // as a message push does: the app fetches what changed since its last sync
        app.sendBroadcast(new Intent("hk.selnonor.push.action").setPackage(app.getPackageName()));
        // The broadcast only starts a service, and the fetch happens when that service is run
        // here.
        runStartedServices(1500);
        await(() -> rowShowing(chanTaiMan.listView, "School notices (3)") >= 0);
        // The newest stored message for user 3, by messageID, must be the one just sent.
        assertEquals("Swimming gala", new Select().from(Messages.class).where("userID = 3").orderBy("messageID DESC").<Messages>executeSingle().getTitle());
    }

    @Test
    public void aDeviceTheServerSignedOutIsWipedAndShowsTheLogin() throws Exception {
        signedIn("parent", "parent123");
        runStartedServices(2000);
        // User 1's registration for this udid is removed on the server only; the app is not told.
        post("/api/unRegisterUserDevice", 1, "userID", "1", "udid", SystemHelper.getUdid(app));
        // the app comes to the front again and syncs
        LaunchActivity activity = launch();
        // Running the services started by the relaunch is what lets the app learn that the device
        // is no longer registered.
        runStartedServices(1500);
        awaitLoginScreen(activity);
    }

    @Test
    public void loggingOutSignsTheDeviceOutAndShowsTheLogin() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(2000);
        // the sync registered this device for the parent and the children
        assertTrue(deviceVerified(1) && deviceVerified(3) && deviceVerified(4));
        tapMenu(activity, "Log out");
        // Idling the main looper lets the confirmation dialog be shown before it is fetched as the
        // latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitLoginScreen(activity);
        assertFalse(deviceVerified(1));
    }

    @Test
    public void aRefusedMessageListStillEndsTheFetch() throws Exception {
        signedIn("teacher", "teacher123");
        runStartedServices(2000);
        // the stand-in starts again: the app's session has expired, and the message list is refused
        changeSeed(seed -> { });
        // The service is started directly with fetchMessages and start id 1, so the message fetch
        // is its only work.
        SyncService sync = Robolectric.buildService(SyncService.class, new Intent().putExtra("fetchMessages", true)).create().startCommand(0, 1).get();
        // Passes only once the service has stopped itself and fetchingMessages is cleared again
        // after the refusal.
        await(() -> shadowOf(sync).isStoppedBySelf() && !sync.fetchingMessages);
    }
}
