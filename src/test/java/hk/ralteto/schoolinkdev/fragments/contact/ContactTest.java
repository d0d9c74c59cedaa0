package hk.ralteto.schoolinkdev.fragments.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;

public class ContactTest extends StandInServerTest {

    /** The side menu lists the contact module, of the given type. */
    void contactMenu(int type) throws Exception {
        changeSeed(seed -> {
            seed.getAsJsonArray("mobileSideMenu").add(JsonParser.parseString("{\"menuID\": 45, \"menuType\": 259, \"title\": \"Contact\", \"pageID\": 0}"));
            seed.getAsJsonObject("customer").addProperty("contactModuleType", type);
        });
    }

    @Test
    public void theCommentsPageOpensForTheUser() throws Exception {
        contactMenu(0);
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Contact");
        String page = loadedPage(activity, UserCommentsFragment.class);
        assertTrue(page, page.contains("/contact/userComments?access_token=") && page.endsWith("&userID=1"));
        assertTrue(fetch(page).contains("Comments"));
    }

    @Test
    public void aParentSendsARecordWithThePasswordAndFindsItInTheHistory() throws Exception {
        contactMenu(1);
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Contact");
        ContactRecordMainFragment menu = awaitContent(activity, ContactRecordMainFragment.class);
        tapRow(menu.listView, "New contact record");
        ContactRecordsFormFragment form = awaitContent(activity, ContactRecordsFormFragment.class);
        form.contentInput.setText("Please call me about the school trip.");
        form.sendButton.performClick();
        password("wrong");
        awaitMessage(activity.getString(R.string.contact_records_error_message));
        form.sendButton.performClick();
        password("parent123");
        awaitMessage(activity.getString(R.string.contact_records_success_message));
        awaitContent(activity, ContactRecordMainFragment.class);
        tapRow(menu.listView, "Contact records");
        ContactRecordsListFragment history = awaitContent(activity, ContactRecordsListFragment.class);
        await(() -> rowShowing(history.getListView(), "Please call me about...") >= 0);
        tapRow(history.getListView(), "Please call me about...");
        ContactRecordsDetailFragment detail = awaitContent(activity, ContactRecordsDetailFragment.class);
        assertEquals("Chan Tai Man", detail.relatedUserView.getText().toString());
        assertEquals("Please call me about the school trip.", detail.contentView.getText().toString());
    }

    @Test
    public void aTeacherSeesTheUnreadRecordAndMarksItRead() throws Exception {
        contactMenu(1);
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Contact");
        ContactRecordMainFragment menu = awaitContent(activity, ContactRecordMainFragment.class);
        await(() -> menu.unreadCount == 1);
        tapRow(menu.listView, "Contact records");
        ContactRecordsListFragment history = awaitContent(activity, ContactRecordsListFragment.class);
        await(() -> rowShowing(history.getListView(), "Chan Tai Man") >= 0);
        tapRow(history.getListView(), "Chan Tai Man");
        ContactRecordsDetailFragment detail = awaitContent(activity, ContactRecordsDetailFragment.class);
        detail.markReadButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> detail.markReadButton.getVisibility() == View.GONE);
        activity.onBackPressed();
        activity.onBackPressed();
        await(() -> menu.unreadCount == 0);
    }
}
