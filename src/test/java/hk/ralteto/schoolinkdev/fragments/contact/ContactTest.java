/*
 * Tests the contact module for a parent and a teacher against a local server: the comments page
 * shown when contactModuleType is 0, the teacher's unread count, a password-confirmed record about
 * a child, the errors for a refused record and for a parent with no student, and marking a record
 * read. contactMenu opens the Contact side-menu entry, and sendEmpty builds on it to send an
 * untouched form.
 */
package hk.ralteto.schoolinkdev.fragments.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contact module: comments to the school, and contact records about a student. */
public class ContactTest extends StandInServerTest {

    private ContactRecordMainFragment contactMenu(LaunchActivity activity) throws InterruptedException {
        tapMenu(activity, "Contact");
        return awaitContent(activity, ContactRecordMainFragment.class);
    }

    @Test
    public void withCommentsModeAParentSendsACommentAndSeesIt() throws Exception {
        // With contactModuleType 0, the Contact entry opens the comments web page in place of the
        // record menu.
        changeCustomer(customer -> customer.addProperty("contactModuleType", 0));
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Contact");
        UserCommentsFragment comments = awaitContent(activity, UserCommentsFragment.class);
        assertTrue(page(() -> comments.webView).contains("Comments"));
        String url = shadowOf(comments.webView).getLastLoadedUrl();
        // The comment is sent as the comment field to the URL the page loaded, and the reply must
        // list it back.
        assertTrue(fetch(url, "comment", "The school bus was late").contains("<td>The school bus was late</td>"));
    }

    @Test
    public void theTeacherSeesTheUnreadRecordCountOnHistory() throws Exception {
        ContactRecordMainFragment menu = contactMenu(signedIn("teacher", "teacher123"));
        // The seed holds one unread record for the teacher; the menu shows a single row, which
        // carries that count.
        await(() -> menu.unreadCount == 1);
        assertEquals(1, menu.listView.getAdapter().getCount());
        assertTrue(shows(row(menu.listView, "Contact records"), "1"));
    }

    @Test
    public void aParentSendsARecordAboutAChildAndItShowsInHistory() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapRow(contactMenu(activity).listView, "New contact record");
        ContactRecordsFormFragment form = awaitContent(activity, ContactRecordsFormFragment.class);
        // Selection 1 picks the child that the history row later shows as Chan Siu Man.
        form.studentSpinner.setSelection(1);
        form.contentInput.setText("Siu Man has a cough today");
        form.sendButton.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password)).setText("parent123");
        // The send goes ahead only after the parent's password has been typed into the dialog and
        // confirmed.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("The record has been sent.");
        tapRow(awaitContent(activity, ContactRecordMainFragment.class).listView, "Contact records");
        ContactRecordsListFragment history = awaitContent(activity, ContactRecordsListFragment.class);
        // The history row shows the first 20 characters of the content, "Siu Man has a cough ",
        // followed by "...".
        View row = row(history.getListView(), "Siu Man has a cough ...");
        assertTrue(shows(row, "Chan Siu Man") && shows(row, "Submitted"));
    }

    /** Sends the new record form as the parent leaves it (no text), confirmed with the password. */
    private void sendEmpty(LaunchActivity activity) throws Exception {
        tapRow(contactMenu(activity).listView, "New contact record");
        awaitContent(activity, ContactRecordsFormFragment.class).sendButton.performClick();
        password("parent123");
    }

    @Test
    public void aRecordTheServerRefusesIsNotReportedSent() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        sendEmpty(activity);
        // The server refuses the empty record, so the error message shows and the form remains the
        // content.
        awaitMessage(activity.getString(R.string.contact_records_error_message));
        assertTrue(activity.getContent() instanceof ContactRecordsFormFragment);
    }

    @Test
    public void aParentWithNoOneToWriteAboutIsToldSo() throws Exception {
        changeSeed(seed -> {
            // Clearing the first seeded user's related user IDs leaves no one to write about, and
            // hideUserTab is set along with it.
            seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("relatedUserIDs", "");
            seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("hideUserTab", true);
        });
        LaunchActivity activity = signedIn("parent", "parent123");
        sendEmpty(activity);
        awaitMessage(activity.getString(R.string.contact_records_error_no_class));
    }

    @Test
    public void theTeacherReadsARecordAndMarksItRead() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        ContactRecordMainFragment menu = contactMenu(activity);
        await(() -> menu.unreadCount == 1);
        tapRow(menu.listView, "Contact records");
        ContactRecordsListFragment history = awaitContent(activity, ContactRecordsListFragment.class);
        history.getListView().performItemClick(null, 0, 0);
        ContactRecordsDetailFragment detail = awaitContent(activity, ContactRecordsDetailFragment.class);
        assertEquals("Tai Man will be late tomorrow because of a dental visit.", detail.contentView.getText().toString());
        assertEquals("Chan Tai Man", detail.relatedUserView.getText().toString());
        detail.markReadButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The button is hidden once the positive button is pressed, before the mark-read call
        // finishes, so that call is awaited before going back.
        assertEquals(View.GONE, detail.markReadButton.getVisibility());
        await(() -> APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        // Two back presses leave the detail and then the list, and the rebuilt menu must fetch an
        // unread count of 0.
        activity.onBackPressed();
        activity.onBackPressed();
        ContactRecordMainFragment again = awaitContent(activity, ContactRecordMainFragment.class);
        await(() -> APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        assertEquals(0, again.unreadCount);
        assertFalse(shows(row(again.listView, "Contact records"), "1"));
    }
}
