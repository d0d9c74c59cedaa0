/*
 * Robolectric tests of behaviour shared by screens, run against the test server. A PDF link is
 * opened and must load in the PDF viewer with the right URL and title. A photo is reached by
 * tapping through album grids until its file is in the cache and a view intent with a content URI
 * is started. The About page's JS bridge is called by reflection, once checking its answers and
 * once starting a recording and then pausing the activity. tapFirstCell polls the activity's
 * current content fragment, and lastStarted drains the queue of started activities up to the first
 * VIEW intent.
 */
package hk.ralteto.schoolinkdev.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;


import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.AboutSchoolFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.fragments.pdf.PdfReaderFragment;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;

/** What every screen shares: files opened or downloaded, the PDF viewer, and the web screens' JS bridge. */
public class WebScreensTest extends StandInServerTest {

    @Test
    public void aPdfOpensInTheViewer() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        // An http URL on the test server, which the viewer URL below embeds.
        String url = server.baseUrl() + "/files/timetable.pdf";
        // as a tap on a chat message's PDF does, on a screen that is not a web screen
        activity.openFile(url, "timetable.pdf", false);
        PdfReaderFragment viewer = awaitContent(activity, PdfReaderFragment.class);
        assertEquals(server.baseUrl().replace("http:", "https:") + "/js/pdfjs-2.8/web/viewer.html?file=" + URLEncoder.encode(url, "utf-8"),
                shadowOf(viewer.webView).getLastLoadedUrl());
        // The file name given to openFile becomes the action bar title.
        assertEquals("timetable.pdf", activity.getSupportActionBar().getTitle().toString());
    }

    /** Waits for a screen other than {@code previous} whose grid has cells, and taps its first cell. */
    private static Fragment tapFirstCell(LaunchActivity activity, Fragment previous, int gridId) throws Exception {
        // Requiring a screen other than previous makes each call wait for the screen its tap
        // opened; null accepts the first screen, and a count above zero waits for cells loaded
        // from the server.
        await(() -> activity.getContent() != previous && activity.getContent().getView() != null
                && ((GridView) activity.getContent().getView().findViewById(gridId)).getCount() > 0);
        Fragment screen = activity.getContent();
        GridView grid = screen.getView().findViewById(gridId);
        // A freshly built view for position 0, with id 0, is passed so that the grid's click
        // listener runs as it would for a real tap.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return screen;
    }

    @Test
    public void aPhotoOfAnAlbumIsDownloadedAndOpened() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Photo albums");
        // Each call waits for a new screen, so the four taps walk two folder grids and then two
        // album grids, in that order.
        Fragment screen = tapFirstCell(activity, null, R.id.albumFolderGrid);
        screen = tapFirstCell(activity, screen, R.id.albumFolderGrid);
        screen = tapFirstCell(activity, screen, R.id.albumGrid);
        tapFirstCell(activity, screen, R.id.albumGrid);
        // The photo is expected in the cache dir under the name "Relay race".
        File photo = new File(activity.getCacheDir(), "Relay race");
        // Both conditions are needed: the intent alone does not show that the file was written.
        await(() -> photo.length() > 0 && Intent.ACTION_VIEW.equals(lastStarted()));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("hk.selnonor.chw.provider", view.getData().getAuthority());
    }

    /** The action of the activity the app started last, or null. */
    private String lastStarted() {
        // peek leaves the intent queued; earlier intents that are not VIEW are taken and dropped,
        // so a VIEW intent stays at the head for the caller.
        Intent started = shadowOf(app).peekNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            shadowOf(app).getNextStartedActivity();
            started = shadowOf(app).peekNextStartedActivity();
        }
        return started == null ? null : started.getAction();
    }

    @Test
    public void aPagesCallReachesTheAppAndItsAnswerComesBack() throws Exception {
        LaunchActivity activity = launch();
        // The About button is on the login screen, so no sign-in is needed.
        awaitContent(activity, LoginFragment.class).aboutButton.performClick();
        AboutSchoolFragment about = awaitContent(activity, AboutSchoolFragment.class);
        // what the page's script does: _dsbridge.call("app.<method>", JSON.stringify({data: arg}))
        Object bridge = shadowOf(about.webView).getJavascriptInterface("_dsbridge");
        // setAccessible lets reflection invoke call even if the bridge's class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // Answers wrap the result as JSON under data, in the same shape the page sends its
        // argument.
        assertEquals("{\"data\":\"android\"}", call.invoke(bridge, "app.getOSType", "{}"));
        // setWindowTitle answers true and takes the title from the argument's data field.
        assertEquals("{\"data\":true}", call.invoke(bridge, "app.setWindowTitle", "{\"data\":\"Our history\"}"));
        assertEquals("Our history", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void leavingAPageWhileItsRecordingStartsDoesNotCrash() throws Exception {
        // Every media file reports a 300 ms duration and no preparation delay, so the start sound
        // can end within the one-second idle below.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Granting RECORD_AUDIO lets startRecording reach the start sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LaunchActivity activity = launch();
        awaitContent(activity, LoginFragment.class).aboutButton.performClick();
        Object bridge = shadowOf(awaitContent(activity, AboutSchoolFragment.class).webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "app.startRecording", "{}");
        // the user leaves the app while the start sound plays; the sound then ends
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Advancing one second lets the 300 ms sound end after the pause; the test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
