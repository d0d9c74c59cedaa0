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

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MessagesTest extends StandInServerTest {

    /** The parent signed in with the messages synced; the tabs are Chan Tai Man (3), Chan Siu Man (4), the parent. */
    LaunchActivity synced() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(3000);
        awaitContent(activity, MainFragment.class);
        return activity;
    }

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
        Fragment main = activity.getContent();
        ((ViewPager) main.getView().findViewById(R.id.pager)).setCurrentItem(List.of(3, 4, 1).indexOf(userID));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("USER") == userID) return f.getView().findViewById(android.R.id.list);
        return null;
    }

    /** Opens the message type in the tab of the user. */
    static MessageListTabFragment openType(BaseActionBarActivity activity, int userID, String type) throws Exception {
        ListView types = types(activity, userID);
        await(() -> rows(types).stream().anyMatch(t -> t.startsWith(type)));
        List<String> names = rows(types);
        for (int i = 0; i < names.size(); i++) if (names.get(i).startsWith(type)) shadowOf(types).performItemClick(i);
        return awaitContent(activity, MessageListTabFragment.class);
    }

    static ListView list(MessageListTabFragment tabs, String sort) {
        ViewPager pager = tabs.getView().findViewById(R.id.pager);
        pager.setCurrentItem(List.of(MessageListTabFragment.SORT_TYPES).indexOf(sort));
        shadowOf(Looper.getMainLooper()).idle();
        return page(tabs, sort).getView().findViewById(android.R.id.list);
    }

    static Fragment page(MessageListTabFragment tabs, String sort) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (sort.equals(f.getArguments().getString("SortType")) && f.getView() != null) return f;
        return null;
    }

    static void tap(ListView list, String title) throws Exception {
        await(() -> rows(list).contains(title));
        shadowOf(list).performItemClick(rows(list).indexOf(title));
    }

    @Test
    public void eachUserTabListsTheMessageTypesWithThatUsersUnreadCount() throws Exception {
        LaunchActivity activity = synced();
        assertEquals(List.of("School notices (2)", "Homework (1)", "Payments (1)"), rows(types(activity, 3)));
        assertEquals(List.of("School notices (1)", "Homework (1)", "Payments"), rows(types(activity, 4)));
        assertEquals(List.of("School notices (1)", "Homework", "Payments"), rows(types(activity, 1)));
    }

    @Test
    public void theSortTabsAndTheSearchPickTheMessagesAndAPullFetchesThemAgain() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 4, "School notices");
        await(() -> rows(list(tabs, "all")).equals(List.of("Parent survey", "Sports Day reply slip")));
        assertEquals(List.of("Parent survey"), rows(list(tabs, "unread")));
        assertEquals(List.of("Parent survey"), rows(list(tabs, "notreplied")));
        assertEquals(List.of("Sports Day reply slip"), rows(list(tabs, "replied")));
        ListView marked = list(tabs, "marked");
        assertEquals(List.of("Sports Day reply slip"), rows(marked));
        assertEquals("★", ((TextView) marked.getAdapter().getView(0, null, marked).findViewById(R.id.star)).getText().toString());

        tabs.search("survey");
        await(() -> rows(list(tabs, "all")).equals(List.of("Parent survey")));
        tabs.search("");

        // messages gone from the device come back with a pull on the list
        new Delete().from(Messages.class).where("userID = 4").execute();
        ListView all = list(tabs, "all");
        tabs.loadTabs();
        await(() -> rows(all).isEmpty());
        SwipeRefreshLayout swipe = page(tabs, "all").getView().findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        runStartedServices(2000);
        await(() -> rows(all).equals(List.of("Parent survey", "Sports Day reply slip")));
    }

    @Test
    public void aMessageOfTwoChildrenOpensThePickerAndThenTheChosenChildsCopy() throws Exception {
        LaunchActivity activity = synced();
        MessageListTabFragment tabs = openType(activity, 1, "School notices");
        tap(list(tabs, "all"), "Sports Day reply slip");
        ParentSelectMessageShowUserFragment picker = awaitContent(activity, ParentSelectMessageShowUserFragment.class);
        ListView users = picker.getView().findViewById(android.R.id.list);
        assertEquals(List.of("Chan Tai Man", "Chan Siu Man"), rows(users));
        shadowOf(users).performItemClick(1);
        MessageDetailFragment detail = awaitContent(activity, MessageDetailFragment.class);
        assertEquals(4, detail.userId);
        // Chan Siu Man has replied: the answers show and no send button
        RadioGroup choice = detail.replyContainer1.findViewById(R.id.replyRadioGroup);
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
        detail.sendReplyButton.performClick();
        password("parent123");
        await(() -> Messages.findMessage(101, 3).userReply != null);

        activity.onBackPressed();
        awaitContent(activity, MessageListTabFragment.class);
        await(() -> rows(list(tabs, "replied")).contains("Sports Day reply slip"));
        // the server keeps the answers: a fresh sync brings them back
        new Delete().from(Messages.class).where("userID = 3").execute();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page(tabs, "all").getView().findViewById(R.id.swipe_container), "mListener").onRefresh();
        runStartedServices(2000);
        await(() -> Messages.findMessage(101, 3) != null);
        Messages stored = Messages.findMessage(101, 3);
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
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(activity.getString(R.string.message_reply_error_title)));
        assertEquals(null, Messages.findMessage(105, 3).userReply);
    }

    /** Types the password into the confirm dialog shown and confirms. */
    static void password(String password) throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
