/*
 * Tests the emergency screens as the teacher. A filled form is sent and then appears in the
 * sent-records web page. A send made with the server stopped shows the network error. A form
 * without a location is refused, with no wait on the server.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmergencyTest extends StandInServerTest {

    /**
     * Set by sendForm, so each test must call sendForm before it uses the activity.
     */
    private LaunchActivity activity;

    /** The emergency form, opened by the teacher from the side menu's emergency menu. */
    private ListView sendForm() throws Exception {
        activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Emergency");
        tapRow(awaitContent(activity, EmergencyMainFragment.class).listView, "Send emergency");
        return awaitContent(activity, SendEmergencyFragment.class).listView;
    }

    @Test
    public void aSentEmergencyIsStoredAndListedInTheSentRecords() throws Exception {
        ListView form = sendForm();
        pick(form, "Location", "First floor");
        pick(form, "Classroom", "Room 101");
        pick(form, "Situation", "Fire");
        // The action bar button submits the form.
        shadowOf(activity).clickMenuItem(R.id.actionButton);
        // The success dialog shows only after the server answers, so the test polls for the dialog
        // and its message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "The emergency has been sent.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The neutral button closes the dialog, and the emergency menu comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        EmergencyMainFragment menu = awaitContent(activity, EmergencyMainFragment.class);

        tapRow(menu.listView, "Sent emergencies");
        EmergencySentRecordsFragment records = awaitContent(activity, EmergencySentRecordsFragment.class);
        String page = page(() -> records.webView);
        // The page is passed as the failure message. It must contain the new Room 101 fire row and
        // also the Hall injury row that the server already held.
        assertTrue(page, page.contains("<td>Hall</td><td>Injury</td>") && page.contains("<td>Room 101</td><td>Fire</td>"));
    }

    @Test
    public void anEmergencyThatCannotBeSentSaysSo() throws Exception {
        ListView form = sendForm();
        pick(form, "Location", "Ground floor");
        pick(form, "Classroom", "Hall");
        pick(form, "Situation", "Fire");
        // Stopping the shared server makes the send fail at the network level.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.actionButton);
        awaitMessage(activity.getString(R.string.network_error_message));
    }

    @Test
    public void anEmergencyWithoutALocationIsNotSent() throws Exception {
        ListView form = sendForm();
        pick(form, "Situation", "Fire");
        shadowOf(activity).clickMenuItem(R.id.actionButton);
        // Running the queued main-thread work is enough here, because the refusal dialog appears
        // without any wait on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.emergency_have_null_block),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
