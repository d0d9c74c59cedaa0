/*
 * Tests the update flow. Before each test the server is restarted from a copy of its seed that
 * advertises 6.2.0 instead of 6.1.5, and the app is pointed at the new server's URL. One test
 * accepts the update prompt and follows the download through its notification to the install
 * intent and the file in the cache. The other deletes the stored CustomerInfo rows before
 * accepting and checks that the download still completes.
 */
package hk.ralteto.schoolinkdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Delete;

import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import schoolserver.SchoolServer;

public class UpdateTest extends StandInServerTest {

    /** The stand-in offers a newer version than the app's 6.1.5. */
    @Before
    public void publishANewerVersion() throws Exception {
        // The server started by the base class is stopped before the field is replaced, so only
        // one runs.
        server.stop();
        Path seed = Paths.get("target/newer-version-seed.json");
        // The replace needs the exact text; if the seed spaces the field differently, nothing
        // changes and no update is offered.
        Files.writeString(seed, Files.readString(Paths.get(SchoolServer.SEED)).replace("\"Version\": \"6.1.5\"", "\"Version\": \"6.2.0\""));
        server = SchoolServer.start(seed);
        // The new server's URL may differ; commit writes it synchronously, before any test
        // launches the app.
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForInstalling() throws Exception {
        launch();
        // Polls because the prompt need not exist right after launch.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available. Update now?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runStartedServices(1500);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits on notification tag SelnoNorLog, id 1; String.valueOf turns a missing text into
        // "null", so the check keeps failing rather than throwing.
        await(() -> "Download complete".equals(String.valueOf(shadowOf(notifications).getNotification("SelnoNorLog", 1).extras.getCharSequence("android.text"))));
        Intent install;
        while (!Intent.ACTION_VIEW.equals((install = shadowOf(app).getNextStartedActivity()).getAction())) ;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI from the app's provider for cache/update.apk, the same file whose bytes
        // are checked next.
        assertEquals("content://hk.selnonor.chw.provider/cache/update.apk", install.getData().toString());
        // the installer the stand-in serves (a placeholder image)
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(app.getCacheDir().toPath().resolve("update.apk")), 4));
    }

    @Test
    public void theUpdateDownloadsWhileNoSchoolIsStored() throws Exception {
        // Waiting for the login screen first means the app is up, and the rows are deleted after
        // the prompt appears but before it is accepted.
        awaitContent(launch(), LoginFragment.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        new Delete().from(CustomerInfo.class).execute();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runStartedServices(1500);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> "Download complete".equals(String.valueOf(shadowOf(notifications).getNotification("SelnoNorLog", 1).extras.getCharSequence("android.text"))));
    }
}
