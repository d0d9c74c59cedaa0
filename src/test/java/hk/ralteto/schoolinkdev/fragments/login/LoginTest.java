/*
 * Signs in through the login screen with a good password and a bad one. The good password reaches
 * the message tabs with the parent as the default user. The bad one leaves the login screen
 * showing the server's refusal, and no user is stored.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends StandInServerTest {

    @Test
    public void aSeedUserLogsInAndTheMessageTabsShow() throws Exception {
        LaunchActivity activity = launch();
        awaitContent(activity, LoginFragment.class);
        signIn(activity, "parent", "parent123");
        MainFragment messages = awaitContent(activity, MainFragment.class);
        assertEquals("parent", AppUser.getDefaultUser().username);
        // one tab for the parent and one for each of the two children
        ViewGroup tabs = messages.getView().findViewById(R.id.tabs);
        // The tab strip's first child holds the tab views. Checking the outer count first avoids
        // reading a child of an empty layout.
        await(() -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 3);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenSaysSo() throws Exception {
        LaunchActivity activity = launch();
        awaitContent(activity, LoginFragment.class);
        signIn(activity, "parent", "wrong");
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The password is incorrect.", shadowOf(dialog).getMessage().toString());
        assertNull(AppUser.getDefaultUser());
        // getContent still returns the login fragment, so no navigation took place.
        assertEquals(LoginFragment.class, activity.getContent().getClass());
    }
}
