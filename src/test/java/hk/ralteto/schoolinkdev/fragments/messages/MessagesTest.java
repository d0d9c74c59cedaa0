/*
 * Walks through the message features of the parent and teacher accounts after a sync: per-user
 * tabs with unread counts, sort tabs, search, pull to refresh, the child picker, simple and
 * multi-question replies with password checks, push popups, the password prompt on resume, payment
 * pages and the teacher's result pages. The static helpers navigate by labels rather than
 * positions: types() picks a user's tab, openType() a message type, list() a sort tab and tap() a
 * message. They run the main looper so pager pages exist before their views are read. Several
 * tests delete rows of the local Messages table and expect a sync to bring them back.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.fragments.messages.AppMessageListDisplay.ParentSelectMessageShowUserFragment;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import java.io.File;
import java.io.FileOutputStream;
import android.graphics.Bitmap;
import androidx.test.platform.app.InstrumentationRegistry;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.fragments.messages.payment.MessagePaymentWebFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.google.firebase.messaging.RemoteMessage;
import hk.ralteto.schoolinkdev.LoginActivity;
import hk.ralteto.schoolinkdev.PopupActivity;
import hk.ralteto.schoolinkdev.push.PushMessagingService;
import java.util.Map;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesTest extends StandInServerTest {

    /** The parent signed in with the messages synced; the tabs are Chan Tai Man (3), Chan Siu Man (4), the parent. */
    LaunchActivity synced() throws Exception {
        // runStartedServices(3000) runs the services the sign-in started, so the synced messages
        // are in place before any tab is read.
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(3000);
        awaitContent(activity, MainFragment.class);
        return activity;
    }

    /**
     * Reads text1 of each row, built afresh by the adapter, into a list so assertions compare
     * whole lists.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** The message types listed in the tab of the user (tabs: 3, 4, 1). */
    static ListView types(BaseActionBarActivity activity, int userID) {
        // The tab index is the user ID's place in the order 3, 4, 1, so ID 1 gives page 2. An ID
        // outside that order gives -1, which ViewPager clamps to page 0.
        Fragment main = activity.getContent();
        ((ViewPager) main.getView().findViewById(R.id.pager)).setCurrentItem(List.of(3, 4, 1).indexOf(userID));
        // Idling lets the pager attach its page fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab is found by its USER argument rather than by page index. If no attached page has
        // that argument, null comes back.
        for (Fragment f : main.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("USER") == userID) return f.getView().findViewById(android.R.id.list);
        return null;
    }

    /** Opens the message type in the tab of the user. */
    static MessageListTabFragment openType(BaseActionBarActivity activity, int userID, String type) throws Exception {
        // Rows carry an unread count, such as "School notices (2)", so types are matched with
        // startsWith.
        ListView types = types(activity, userID);
        await(() -> rows(types).stream().anyMatch(t -> t.startsWith(type)));
        List<String> names = rows(types);
        // Every row that starts with the prefix is clicked, so a prefix shared by two types clicks
        // both of them.
        for (int i = 0; i < names.size(); i++) if (names.get(i).startsWith(type)) shadowOf(types).performItemClick(i);
        return awaitContent(activity, MessageListTabFragment.class);
    }

    static ListView list(MessageListTabFragment tabs, String sort) {
        ViewPager pager = tabs.getView().findViewById(R.id.pager);
        // SORT_TYPES fixes the page order, and the sort name's index in it selects the page.
        pager.setCurrentItem(List.of(MessageListTabFragment.SORT_TYPES).indexOf(sort));
        shadowOf(Looper.getMainLooper()).idle();
        // The list is read from the page whose SortType argument matches, after idling has
        // attached that page.
        return page(tabs, sort).getView().findViewById(android.R.id.list);
    }

    static Fragment page(MessageListTabFragment tabs, String sort) {
        // Pages without a view are skipped: such a page has the argument but no list to read.
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (sort.equals(f.getArguments().getString("SortType")) && f.getView() != null) return f;
        return null;
    }

    static void tap(ListView list, String title) throws Exception {
        // The await holds until rowShowing gives an index of 0 or more, so the tap waits for the
        // title to appear in the list.
        await(() -> rowShowing(list, title) >= 0);
        tapRow(list, title);
    }

    @Test
    public void eachUserTabListsTheMessageTypesWithThatUsersUnreadCount() throws Exception {
        LaunchActivity activity = synced();
        // Each tab counts its own user's unread messages. A type with none shows no count, as
        // Payments does for user 4.
        assertEquals(List.of("School notices (2)", "Homework (1)", "Payments (1)"), rows(types(activity, 3)));
        assertEquals(List.of("School notices (1)", "Homework (1)", "Payments"), rows(types(activity, 4)));
        assertEquals(List.of("School notices (1)", "Homework", "Payments"), rows(types(activity, 1)));
    }

    @Test
    public void theSortTabsAndTheSearchPickTheMessagesAndAPullFetchesThemAgain() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 4, "School notices");
        // The all list fills asynchronously, so this first sort tab is polled and the others are
        // read at once.
        await(() -> rows(list(tabs, "all")).equals(List.of("Parent survey", "Sports Day reply slip")));
        assertEquals(List.of("Parent survey"), rows(list(tabs, "unread")));
        assertEquals(List.of("Parent survey"), rows(list(tabs, "notreplied")));
        assertEquals(List.of("Sports Day reply slip"), rows(list(tabs, "replied")));
        ListView marked = list(tabs, "marked");
        assertEquals(List.of("Sports Day reply slip"), rows(marked));
        // The marked message's row shows a filled star.
        assertEquals("★", ((TextView) marked.getAdapter().getView(0, null, marked).findViewById(R.id.star)).getText().toString());

        tabs.search("survey");
        await(() -> rows(list(tabs, "all")).equals(List.of("Parent survey")));
        // Clearing the search restores the full lists for the steps below.
        tabs.search("");

        // messages gone from the device come back with a pull on the list
        new Delete().from(Messages.class).where("userID = 4").execute();
        // This list view is kept so that later polls watch the same widget across reloads.
        ListView all = list(tabs, "all");
        // loadTabs reloads from the local table, which is now empty for user 4.
        tabs.loadTabs();
        await(() -> rows(all).isEmpty());
        SwipeRefreshLayout swipe = page(tabs, "all").getView().findViewById(R.id.swipe_container);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Runs the services the refresh started, which bring the messages back from the server.
        runStartedServices(2000);
        await(() -> rows(all).equals(List.of("Parent survey", "Sports Day reply slip")));
    }

    @Test
    public void aMessageOfTwoChildrenOpensThePickerAndThenTheChosenChildsCopy() throws Exception {
        LaunchActivity activity = synced();
        // The parent's own tab lists messages sent about both children, so opening one asks which
        // child's copy to show.
        MessageListTabFragment tabs = openType(activity, 1, "School notices");
        tap(list(tabs, "all"), "Sports Day reply slip");
        ParentSelectMessageShowUserFragment picker = awaitContent(activity, ParentSelectMessageShowUserFragment.class);
        ListView users = picker.getView().findViewById(android.R.id.list);
        assertEquals(List.of("Chan Tai Man", "Chan Siu Man"), rows(users));
        // Position 1 is the second child, user 4.
        shadowOf(users).performItemClick(1);
        MessageDetailFragment detail = awaitContent(activity, MessageDetailFragment.class);
        assertEquals(4, detail.userId);
        // Chan Siu Man has replied: the answers show and no send button
        RadioGroup choice = detail.replyContainer1.findViewById(R.id.replyRadioGroup);
        // The checked radio button of the first reply field shows the stored answer.
        assertEquals("Yes", ((RadioButton) choice.findViewById(choice.getCheckedRadioButtonId())).getText().toString());
        assertEquals(android.view.View.GONE, detail.sendReplyButton.getVisibility());
    }

    @Test
    public void aReplyIsSentWithThePasswordAndShowsAsRepliedInTheList() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 3, "School notices");
        tap(list(tabs, "all"), "Sports Day reply slip");
        MessageDetailFragment detail = awaitContent(activity, MessageDetailFragment.class);
        ((RadioButton) ((RadioGroup) detail.replyContainer1.findViewById(R.id.replyRadioGroup)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) detail.replyContainer2.findViewById(R.id.replyRadioGroup)).getChildAt(2)).setChecked(true);
        ((EditText) detail.replyContainer3.findViewById(R.id.replyField)).setText("No nuts please");
        // The three reply fields now hold the first option, the third option and a text answer.
        detail.sendReplyButton.performClick();
        // The send asks for the message password, which is given here.
        password("parent123");
        // The await ends when the stored copy of message 101 for user 3 has a reply.
        await(() -> Messages.findMessage(101, 3).userReply != null);

        // Back returns to the same tab fragment, whose replied list must now include the message.
        activity.onBackPressed();
        awaitContent(activity, MessageListTabFragment.class);
        await(() -> rows(list(tabs, "replied")).contains("Sports Day reply slip"));
        // the server keeps the answers: a fresh sync brings them back
        new Delete().from(Messages.class).where("userID = 3").execute();
        // Calls the refresh directly again, after user 3's rows were deleted.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page(tabs, "all").getView().findViewById(R.id.swipe_container), "mListener").onRefresh();
        runStartedServices(2000);
        await(() -> Messages.findMessage(101, 3) != null);
        Messages stored = Messages.findMessage(101, 3);
        // The server returns the three answers as stored. The option chosen in the second field
        // comes back as 2.
        assertEquals(List.of("Yes", "2", "No nuts please"), List.of(stored.userReply, stored.userReply2, stored.userReply3));
    }

    @Test
    public void aWrongPasswordRefusesTheReply() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 3, "Homework");
        tap(list(tabs, "all"), "Maths worksheet 5");
        MessageDetailFragment detail = awaitContent(activity, MessageDetailFragment.class);
        ((RadioButton) ((RadioGroup) detail.replyContainer1.findViewById(R.id.replyRadioGroup)).getChildAt(0)).setChecked(true);
        detail.sendReplyButton.performClick();
        password("wrong");
        // The refusal is recognised by the reply error title on a dialog that is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(activity.getString(R.string.message_reply_error_title)));
        // No reply is stored for message 105 of user 3.
        assertEquals(null, Messages.findMessage(105, 3).userReply);
    }


    /**
     * Questions are numbered from 1. ListView.getChildAt counts only rows that are laid out, so
     * the question must be on screen.
     */
    static View question(FlexibleMessageDetailFragment detail, int number) {
        return detail.questionListView.getChildAt(number - 1);
    }

    /**
     * The question row must contain a textField view.
     */
    static void type(FlexibleMessageDetailFragment detail, int number, String text) {
        ((EditText) question(detail, number).findViewById(R.id.textField)).setText(text);
    }

    /** Opens Chan Siu Man's survey and answers every question. */
    FlexibleMessageDetailFragment answeredSurvey(LaunchActivity activity) throws Exception {
        // The second child's tab, user 4, holds the survey.
        MessageListTabFragment tabs = openType(activity, 4, "School notices");
        tap(list(tabs, "all"), "Parent survey");
        FlexibleMessageDetailFragment detail = awaitContent(activity, FlexibleMessageDetailFragment.class);
        // Question rows exist only once the adapter is set.
        await(() -> detail.adapter != null);
        ((RadioGroup) question(detail, 1).findViewById(R.id.singleSelect)).getChildAt(0).performClick();
        ((CheckBox) ((ViewGroup) ((ViewGroup) question(detail, 2).findViewById(R.id.multipleChoiceListView)).getChildAt(2)).getChildAt(0)).setChecked(true);
        ((Spinner) question(detail, 3).findViewById(R.id.dropdown)).setSelection(1);
        // texts[n - 4] feeds questions 4 to 12, so n = 5 takes texts[1], "See you", and n = 12
        // takes texts[8], "2". The empty slot at index 5 belongs to question 9, which is skipped.
        String[] texts = {"Chan Mei Ling", "See you", "mei@example.com", "91234567", "2", "", "2025-04-12", "09:30", "2"};
        for (int n = 4; n <= 12; n++) if (n != 9) type(detail, n, texts[n - 4]);
        // Question 9 is the picture: its view with id 9 is clicked, and pickPicture supplies one
        // image.
        question(detail, 9).findViewById(9).performClick();
        pickPicture(activity, 1);
        // imagePaths becomes non-empty once the picture has been taken in.
        await(() -> !detail.imagePaths.isEmpty());
        // the list was drawn again with the picture: the session is changed after that
        ((Spinner) question(detail, 3).findViewById(R.id.dropdown)).setSelection(2);
        // Idling lets the dropdown change settle before the form is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** Sends the form's answers, and returns the confirm dialog they open. */
    static DialogFragment confirm(LaunchActivity activity, FlexibleMessageDetailFragment detail) {
        // Sending opens a dialog fragment tagged ReplyConfirmDialogFragment, and idling lets the
        // fragment manager add it.
        detail.sendReplyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReplyConfirmDialogFragment");
    }

    @Test
    public void everyQuestionIsAnsweredAndTheRepliesComeBackFromTheServer() throws Exception {
        LaunchActivity activity = synced();
        FlexibleMessageDetailFragment detail = answeredSurvey(activity);
        DialogFragment confirm = confirm(activity, detail);
        ((EditText) confirm.getDialog().findViewById(R.id.password)).setText("parent123");
        // Confirming with the password sends the answers, and success is recognised by the dialog
        // title.
        confirm.getDialog().findViewById(R.id.confirmButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(activity.getString(R.string.message_reply_success_title)));
        // Clearing the adapter before the dismissal lets the await below tell the redrawn form
        // from the old one.
        detail.adapter = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // the form is drawn again from the replies the server stored
        await(() -> detail.adapter != null);
        // answers is looked up by question number. 2 and 3 give Art and Afternoon, chosen above,
        // and 11 gives 09:30, typed for n = 11 from texts[7].
        assertEquals("Art", detail.adapter.answers.get(2));
        assertEquals("Afternoon", detail.adapter.answers.get(3));
        assertEquals("09:30", detail.adapter.answers.get(11));
        // Once replies are stored, the picture button of question 9 is hidden.
        assertEquals(View.GONE, question(detail, 9).findViewById(9).getVisibility());
    }

    @Test
    public void theConfirmSummaryShowsTheAnswerOfEveryQuestion() throws Exception {
        LaunchActivity activity = synced();
        ViewGroup summary = confirm(activity, answeredSurvey(activity)).getDialog().findViewById(R.id.questionListView);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < summary.getChildCount(); i++) {
            // Reads the first value of each summary row. A row without an adapter adds null, which
            // keeps positions aligned with question numbers.
            ListView values = summary.getChildAt(i).findViewById(R.id.replyValueListView);
            answers.add(values.getAdapter() == null ? null : ((TextView) values.getAdapter().getView(0, null, values).findViewById(R.id.textView)).getText().toString());
        }
        answers.remove(8); // the picture shows as an image
        // With the picture removed, the twelve questions leave these eleven answers in order. The
        // typed ones come from texts, with question 9's slot unused.
        assertEquals(Arrays.asList("Yes", "Art", "Afternoon", "Chan Mei Ling", "See you", "mei@example.com", "91234567", "2", "2025-04-12", "09:30", "2"), answers);
    }

    @Test
    public void theSimpleReplyButtonAcknowledgesTheMessage() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 3, "School notices");
        tap(list(tabs, "all"), "School closed on Friday");
        FlexibleMessageDetailFragment detail = awaitContent(activity, FlexibleMessageDetailFragment.class);
        // The await holds until the read button shows Acknowledge.
        await(() -> "Acknowledge".contentEquals(detail.readButton.getText()));
        detail.readButton.performClick();
        password("parent123");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(activity.getString(R.string.message_reply_success_title)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After success, the same button shows the replied label.
        await(() -> activity.getString(R.string.message_item_replied).contentEquals(detail.readButton.getText()));
    }

    @Test
    public void aPushOfANewMessagePopsItUpAndOpenShowsIt() throws Exception {
        synced();
        // The popup preference is switched on, with commit writing it at once, before the push
        // arrives.
        PreferenceHelper.getSharedPreferences(app).edit().putBoolean("notificationPopup", true).commit();
        // Message 101 is removed locally before the push names it.
        new Delete().from(Messages.class).where("messageID = 101").execute();
        // Robolectric creates the service, which is handed a push whose data names message 101,
        // type 1 and user 3.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("school")
                .setData(Map.of("google.message_id", "1", "messageID", "101", "messageTypeID", "1", "users", "3", "messageTitle", "Sports Day reply slip")).build());
        runStartedServices(1000);
        Intent started;
        // Takes started activities in order until the PopupActivity intent comes up, skipping any
        // earlier ones.
        do started = shadowOf(app).getNextStartedActivity(); while (!PopupActivity.class.getName().equals(started.getComponent().getClassName()));
        // The popup activity is built from that intent.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();
        await(() -> popup.dialog != null && popup.dialog.isShowing());
        assertEquals("Sports Day reply slip", ((TextView) popup.dialog.findViewById(R.id.messageTitle)).getText().toString());
        // The subtitle names user 3's child.
        assertEquals("Chan Tai Man", ((TextView) popup.dialog.findViewById(R.id.messageSubTitle)).getText().toString());
        popup.dialog.findViewById(R.id.openButton).performClick();
        // Open starts the next activity, which is built as a LoginActivity and must show message
        // detail for user 3.
        LoginActivity opened = Robolectric.buildActivity(LoginActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
        assertEquals(3, awaitContent(opened, MessageDetailFragment.class).userId);
    }

    @Test
    public void aPasswordTypeAsksForThePasswordWhenTheAppComesBack() throws Exception {
        LaunchActivity activity = synced();
        openType(activity, 3, "Payments");
        // Pausing and then resuming the activity while the Payments list is open brings up the
        // password prompt.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        password("wrong");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView result = dialog.findViewById(R.id.resultMessage);
        // A wrong password fills the result message, and the dialog stays showing.
        await(() -> result.getText().length() > 0);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.password)).setText("parent123");
        dialog.findViewById(R.id.confirmButton).performClick();
        // The right password closes the dialog.
        await(() -> !dialog.isShowing());
        // The stored value is the encoded form that APIHelper.encodePassword produces.
        assertEquals(APIHelper.encodePassword("parent123"), PreferenceHelper.getSharedPreferences(app).getString("messagePassword", null));
    }

    @Test
    public void aPaymentItemReplyConfirmsWithTheStoredPasswordAndOpensThePayment() throws Exception {
        LaunchActivity activity = synced();
        // The encoded password is stored first, so the confirm dialog leaves out its password
        // field.
        PreferenceHelper.getSharedPreferences(app).edit().putString("messagePassword", APIHelper.encodePassword("parent123")).commit();
        MessageListTabFragment tabs = openType(activity, 3, "Payments");
        tap(list(tabs, "all"), "Lunch box order");
        FlexibleMessageDetailFragment detail = awaitContent(activity, FlexibleMessageDetailFragment.class);
        await(() -> detail.adapter != null);
        ((RadioGroup) question(detail, 1).findViewById(R.id.singleSelect)).getChildAt(0).performClick();
        DialogFragment confirm = confirm(activity, detail);
        // no password field: the one given for the message type is used
        assertEquals(null, confirm.getDialog().findViewById(R.id.password));
        confirm.getDialog().findViewById(R.id.confirmButton).performClick();
        String payment = loadedPage(activity, MessagePaymentWebFragment.class);
        // The payment page URL names message 104 and user 3, and its fetched content holds 450.
        assertTrue(payment.contains("/message/payment?messageID=104&userID=3") && fetch(payment).contains("450"));
    }

    @Test
    public void aTeacherOpensTheResultsNonRepliesStatisticsAndPaymentRecords() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        // Runs the teacher's started services in the same way synced() does for the parent.
        runStartedServices(3000);
        awaitContent(activity, MainFragment.class);
        // 2 is not in the order 3, 4, 1, so types() moves the pager to page 0 and then finds the
        // tab by its USER argument.
        MessageListTabFragment tabs = openType(activity, 2, "Payments");
        tap(list(tabs, "all"), "Lunch box order");
        FlexibleMessageDetailFragment detail = awaitContent(activity, FlexibleMessageDetailFragment.class);
        // pages[i] and shown[i] pair with buttons.get(i): the URL path each button opens, and a
        // marker its fetched content must contain.
        String[] pages = {"/message/results?messageID=104", "/message/nonReplies?messageID=104", "/message/statistics?messageID=104", "/message/paymentRecords?messageID=104"};
        String[] shown = {"<td>Chan Tai Man</td>", "<td>Chan Tai Man</td>", "<h2>Lunch box plan</h2>", "<h1>Payment records</h1>"};
        List<android.widget.Button> buttons = List.of(detail.viewResultButton, detail.viewNonReplyButton, detail.viewReplyStatisticsButton, detail.viewPaymentRecordsButton);
        for (int i = 0; i < 4; i++) {
            android.widget.Button button = buttons.get(i);
            // Each button is polled until it is visible, then clicked.
            await(() -> button.getVisibility() == View.VISIBLE);
            button.performClick();
            String page = loadedPage(activity, BaseWebFragment.class);
            assertTrue(page, page.contains(pages[i]) && fetch(page).contains(shown[i]));
            // Back returns to the detail screen, ready for the next button.
            activity.onBackPressed();
            awaitContent(activity, FlexibleMessageDetailFragment.class);
        }
    }
}
