package hk.ralteto.schoolinkdev.fragments.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.course.CourseMainFragment;
import hk.ralteto.schoolinkdev.fragments.portfolio.parent.ParentSelectStudentFragment;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PortfolioTest extends StandInServerTest {

    /**
     * Taps "Portfolio" in the side menu, then waits through shownMenu until the menu's rows can be
     * read.
     */
    private static PortfolioMainFragment portfolioMenu(LaunchActivity activity) throws InterruptedException {
        tapMenu(activity, "Portfolio");
        return shownMenu(activity);
    }

    private static PortfolioMainFragment shownMenu(LaunchActivity activity) throws InterruptedException {
        PortfolioMainFragment menu = awaitContent(activity, PortfolioMainFragment.class);
        // The fragment can be shown before its adapter is set, and reading rows before that would
        // fail.
        await(() -> menu.listView.getAdapter() != null);
        return menu;
    }

    /** Opens the student's pending record "Piano recital" of 2024 in the edit form, once the form is built. */
    private static PortfolioEditRequest pianoRecital(LaunchActivity activity) throws InterruptedException {
        tapRow(portfolioMenu(activity).listView, "View records");
        tapRow(yearList(activity, "2024 - 2025").listView, "Piano recital");
        PortfolioEditRequest form = awaitContent(activity, PortfolioEditRequest.class);
        // formManager is only set once the form is built, and the typing and picking helpers need
        // the form's rows.
        await(() -> form.formManager != null);
        return form;
    }

    /** Taps the school year's tab on the records screen and returns its list once loaded. */
    private static PortfolioListFragment yearList(LaunchActivity activity, String year) throws InterruptedException {
        PortfolioPagerFragment pager = awaitContent(activity, PortfolioPagerFragment.class);
        // pagerAdapter stays null until the school years are known, and the tab titles come from
        // it.
        await(() -> pager.pagerAdapter != null);
        // Clicks every tab whose title equals year. The tab strip's first child holds one view per
        // page, so child i is the tab for page i.
        for (int i = 0; i < pager.years.size(); i++)
            if (pager.pagerAdapter.getPageTitle(i).equals(year)) ((ViewGroup) pager.tabStrip.getChildAt(0)).getChildAt(i).performClick();
        // A one-slot array lets the lambda below store the fragment it finds, because a local
        // variable it uses must stay effectively final.
        PortfolioListFragment[] list = new PortfolioListFragment[1];
        await(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments())
                if (f instanceof PortfolioListFragment && ((PortfolioListFragment) f).year.getName().equals(year) && f.isResumed()) list[0] = (PortfolioListFragment) f;
            // Also waits until the list has items, so callers can look for rows right away.
            return list[0] != null && !list[0].items.isEmpty();
        });
        return list[0];
    }

    @Test
    public void aParentPicksAChildAndSeesThatChildsPortfolioMenu() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Portfolio");
        ParentSelectStudentFragment children = awaitContent(activity, ParentSelectStudentFragment.class);
        // The parent's picker lists two children.
        assertEquals(2, children.listView.getAdapter().getCount());
        tapRow(children.listView, "Chan Siu Man");
        PortfolioMainFragment menu = awaitContent(activity, PortfolioMainFragment.class);
        await(() -> menu.listView.getAdapter() != null);
        // Picking "Chan Siu Man" makes the menu act for user 4, and a parent viewing a child gets
        // the student's menu items.
        assertEquals(4, menu.viewUser.userID);
        assertEquals(List.of("View records", "Self account (Chinese)", "Self account (English)", "Report order", "Portfolio guide"), menu.menuItems);
    }

    @Test
    public void theTeachersMenuCountsTheRecordWaitingUntilItIsApproved() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        PortfolioMainFragment menu = portfolioMenu(activity);
        assertEquals(List.of("Report order", "Student records", "Students' learning logbooks", "Approve student records", "Portfolio guide"), menu.menuItems);
        // The approval row shows "1" for the one record waiting; after approving it the count must
        // go.
        assertTrue(shows(row(menu.listView, "Approve student records"), "1"));
        tapRow(menu.listView, "Approve student records");
        PortfolioTeacherApprovalFragment approval = awaitContent(activity, PortfolioTeacherApprovalFragment.class);
        // Finds the first link whose href holds "approve=2&". The HTML escapes & as &amp;, which
        // is turned back before the link is fetched.
        Matcher approve = Pattern.compile("href=\"([^\"]*approve=2&[^\"]*)\"").matcher(page(() -> approval.webView));
        assertTrue(approve.find());
        fetch(server.baseUrl() + approve.group(1).replace("&amp;", "&"));
        // After going back, shownMenu waits for a fresh menu, so the count is read again after the
        // approval.
        activity.onBackPressed();
        assertFalse(shows(row(shownMenu(activity).listView, "Approve student records"), "1"));
    }

    @Test
    public void theRecordsOfAYearShowBySectionWithApprovalAndHours() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        tapRow(portfolioMenu(activity).listView, "View records");
        PortfolioListFragment list = yearList(activity, "2024 - 2025");
        // The seed's service records total 5.5 hours in 2024 - 2025; adding a 4-hour record makes
        // 9.5.
        assertTrue(shows(row(list.listView, "Service"), "Total service hours: 5.5"));
        assertTrue(shows(row(list.listView, "Beach clean-up"), "Approved"));
        assertTrue(shows(row(list.listView, "Piano recital"), "Pending approval"));
    }

    /** Opens the new record form from the menu and fills it as a student does, for the given school year. */
    private static PortfolioNewRequest newRecord(LaunchActivity activity, String year) throws Exception {
        tapRow(portfolioMenu(activity).listView, "New record");
        PortfolioNewRequest form = awaitContent(activity, PortfolioNewRequest.class);
        await(() -> form.formManager != null);
        // The picture row opens a dialog, and item 1 starts an activity for a result, whose result
        // the next steps give back.
        formRow(form.listView, "Choose picture").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Writes a real 4×4 PNG under target, so the form gets a readable file Uri from the
        // returned intent.
        File picture = new File("target/attachment.png").getAbsoluteFile();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // imageDelegate goes back to null once the picture result has been handled, so the picture
        // is in the form before the rest is filled.
        await(() -> form.imageDelegate == null);
        pick(form.listView, "Location", "Outside school");
        type(form.listView, "Programme name (English)", "Harbour swim");
        type(form.listView, "Programme name (Chinese)", "海港泳");
        type(form.listView, "Organisation", "Swim Club");
        // Clicks the row's second child, the control of the "Community service" row.
        formRow(form.listView, "Community service").getChildAt(1).performClick();
        pick(form.listView, "Participating role", "Participant");
        // Start and end year are the same, the year the caller names.
        pick(form.listView, "Start school year", year);
        pick(form.listView, "End school year", year);
        type(form.listView, "Service hours", "4");
        return form;
    }

    @Test
    public void aStudentAddsARecordAndItShowsInTheList() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        newRecord(activity, "2024 - 2025");
        tapAction(activity, R.id.actionButton);
        awaitMessage("The record has been saved.");
        tapRow(shownMenu(activity).listView, "View records");
        PortfolioListFragment list = yearList(activity, "2024 - 2025");
        assertTrue(shows(row(list.listView, "Harbour swim"), "Pending approval"));
        // 5.5 hours already recorded plus the 4 typed in newRecord gives 9.5.
        assertTrue(shows(row(list.listView, "Service"), "Total service hours: 9.5"));
    }

    @Test
    public void aRecordNotSavedIsReportedAndTheProgressEnds() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        PortfolioNewRequest form = newRecord(activity, "2022 - 2023");
        // the school keeps no portfolio for that year, and refuses the record
        tapAction(activity, R.id.actionButton);
        awaitMessage("The record could not be saved.");
        // The progress bar must be hidden again once saving fails; this is checked for both kinds
        // of failure.
        assertEquals(View.GONE, activity.findViewById(R.id.mainProgressBar).getVisibility());
        // then the server cannot be reached
        pick(form.listView, "Start school year", "2024 - 2025");
        pick(form.listView, "End school year", "2024 - 2025");
        server.stop();
        tapAction(activity, R.id.actionButton);
        awaitMessage("The record could not be saved.");
        assertEquals(View.GONE, activity.findViewById(R.id.mainProgressBar).getVisibility());
    }

    @Test
    public void theEditFormStillOffersSaveAfterThePictureChooserPausedIt() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        PortfolioEditRequest form = pianoRecital(activity);
        // the picture chooser covers the form, which pauses and then resumes
        FragmentManager screens = activity.getSupportFragmentManager();
        // Capping the form at STARTED pauses it and raising the cap to RESUMED resumes it, both at
        // once through commitNow.
        screens.beginTransaction().setMaxLifecycle(form, Lifecycle.State.STARTED).commitNow();
        screens.beginTransaction().setMaxLifecycle(form, Lifecycle.State.RESUMED).commitNow();
        tapAction(activity, R.id.saveButton);
        awaitMessage("The record has been saved.");
    }

    @Test
    public void theMenuShowsWhenItsPagesCannotBeRead() throws Exception {
        // portfolioPages becomes a plain string instead of pages, so the pages cannot be read.
        changeSeed(seed -> seed.addProperty("portfolioPages", "unreadable"));
        LaunchActivity activity = signedIn("student", "student123");
        // rowShowing gives the row's index, or -1 when no row shows the text, as used at the end
        // of the rename test.
        assertTrue(rowShowing(portfolioMenu(activity).listView, "View records") >= 0);
    }

    @Test
    public void screensLeftBeforeTheirAnswersCameLetTheAppGoOn() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        tapRow(portfolioMenu(activity).listView, "View records");
        PortfolioListFragment list = yearList(activity, "2024 - 2025");
        // the answers wait on the server, or on the main thread, until the user has left the screen that asked
        synchronized (server) {
            tapRow(list.listView, "Piano recital");
            // Idling the main looper runs the tap's screen change before back is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            while (APIHttpClient.getHttpClient().dispatcher().runningCallsCount() > 0) server.wait(25);
            // Idles again so answers posted to the main thread arrive while the courses screen
            // replaces the left screens.
            shadowOf(Looper.getMainLooper()).idle();
            tapMenu(activity, "Courses");
        }
        PortfolioMainFragment menu = portfolioMenu(activity);
        // The new record form is opened and left the same way, but the monitor is released only
        // after "Courses" is tapped.
        synchronized (server) {
            tapRow(menu.listView, "New record");
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            tapMenu(activity, "Courses");
        }
        // Waits until no call is running and the main looper is idle, so every late answer has
        // been delivered before the check.
        await(() -> shadowOf(Looper.getMainLooper()).isIdle() && APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        // The late answers must not replace the courses screen.
        assertTrue(activity.getContent() instanceof CourseMainFragment);
    }

    @Test
    public void aStudentRenamesAPendingRecordAndThenDeletesIt() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        PortfolioEditRequest form = pianoRecital(activity);
        String attachment = server.baseUrl() + "/files/beach.png";
        // Waits until the record's picture is in the image loader's disk cache before editing.
        await(() -> ImageLoader.getInstance().getDiskCache().get(attachment) != null);
        type(form.listView, "Programme name (English)", "Piano concert");
        tapAction(activity, R.id.saveButton);
        awaitMessage("The record has been saved.");
        PortfolioListFragment list = yearList(activity, "2024 - 2025");
        tapRow(list.listView, "Piano concert");
        awaitContent(activity, PortfolioEditRequest.class);
        tapAction(activity, R.id.deleteButton);
        // Confirms the delete dialog with its positive button.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("The record has been deleted.");
        PortfolioListFragment after = yearList(activity, "2024 - 2025");
        // -1 means no row shows "Piano concert" any more.
        assertEquals(-1, rowShowing(after.listView, "Piano concert"));
    }

    @Test
    public void aRecordWhosePictureIsNoLongerCachedKeepsItsPicture() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        PortfolioEditRequest form = pianoRecital(activity);
        // Waits until the cached picture file exists, so clearing the cache afterwards really
        // removes it.
        await(() -> ImageLoader.getInstance().getDiskCache().get(server.baseUrl() + "/files/beach.png").exists());
        // the system clears the app's cache, where the image loader keeps the pictures it shows
        ImageLoader.getInstance().clearDiskCache();
        tapAction(activity, R.id.saveButton);
        awaitMessage("The record has been saved.");
        synchronized (server) {
            // Reads the server's stored records under its monitor. The record at index 1 must
            // still hold exactly one attachment after the save.
            assertEquals(1, server.list("portfolioRecords").get(1).getAsJsonObject().getAsJsonArray("attachments").size());
        }
    }

    @Test
    public void aTeacherOpensAClassAndAStudentsRecords() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapRow(portfolioMenu(activity).listView, "Student records");
        PortfolioClassFragment classes = awaitContent(activity, PortfolioClassFragment.class);
        // The class list's adapter is set after the fragment shows, so rows are read only once it
        // exists.
        await(() -> classes.listView.getAdapter() != null);
        tapRow(classes.listView, "3A");
        PortfolioClassStudentsFragment students = awaitContent(activity, PortfolioClassStudentsFragment.class);
        await(() -> students.listView.getAdapter() != null);
        tapRow(students.listView, "Chan Tai Man");
        // The teacher sees the student's year list, with the beach clean-up shown as approved.
        assertTrue(shows(row(yearList(activity, "2024 - 2025").listView, "Beach clean-up"), "Approved"));
    }

    @Test
    public void theSelfAccountAndReportOrderPagesShowTheStudentsOwn() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        PortfolioMainFragment menu = portfolioMenu(activity);
        tapRow(menu.listView, "Self account (English)");
        SelfAccountViewEngFragment selfAccount = awaitContent(activity, SelfAccountViewEngFragment.class);
        String page = page(() -> selfAccount.webView);
        assertTrue(page, page.contains("I enjoy music and sports."));
        activity.onBackPressed();
        tapRow(shownMenu(activity).listView, "Report order");
        ManageReportOrderFragment order = awaitContent(activity, ManageReportOrderFragment.class);
        // Called only to wait until the report order page has loaded; its text is not used.
        page(() -> order.webView);
        // Appends "&order=2,1" to the URL the web view loaded and fetches it. The answer must list
        // "Awards and achievements" first, in the row with 1 and 2.
        page = fetch(shadowOf(order.webView).getLastLoadedUrl() + "&order=2,1");
        assertTrue(page, page.contains("<tr><td>1</td><td>2</td><td>Awards and achievements</td></tr>"));
    }

    @Test
    public void aPortfolioPageRowOpensThatPage() throws Exception {
        LaunchActivity activity = signedIn("student", "student123");
        tapRow(portfolioMenu(activity).listView, "Portfolio guide");
        PortfolioPagesFragment guide = awaitContent(activity, PortfolioPagesFragment.class);
        String page = page(() -> guide.webView);
        assertTrue(page, page.contains("Record each activity within a month of its end."));
    }
}
