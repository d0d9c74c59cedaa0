/*
 * Each test edits the customer record in the server's data before launch and checks the screen
 * that follows. loginPageType 3 gives a school picker backed by a web page, 1 a page password that
 * signs in a guest, and 2 an information page leading to the username login. The picker test runs
 * a second SchoolServer and expects the app to switch its stored serverURL to it.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.MainFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolserver.SchoolServer;

/** The screens a school may show instead of the username login (the customer's loginPageType). */
public class LoginPagesTest extends StandInServerTest {

    @Test
    public void aUserPicksTheSchoolAndGetsItsLogin() throws Exception {
        // The second server is the school the list points at. The finally block stops it even when
        // an assertion fails.
        SchoolServer school = SchoolServer.start();
        try {
            // The seed lists one school, whose serverURL is the second server's base URL.
            changeSeed(seed -> {
                seed.getAsJsonObject("customer").addProperty("loginPageType", 3);
                JsonObject listed = new JsonObject();
                listed.addProperty("name", "Example Primary School");
                listed.addProperty("serverURL", school.baseUrl());
                seed.add("customers", new JsonArray());
                seed.getAsJsonArray("customers").add(listed);
            });
            LaunchActivity activity = launch();
            SelectCustomerFragment select = awaitContent(activity, SelectCustomerFragment.class);
            String page = shadowOf(select.webView).getLastLoadedUrl();
            assertEquals(server.baseUrl() + "/customers/select", page);
            // Takes the first href of the fetched picker page. The captured group stops at the
            // next double quote.
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(page));
            assertTrue(link.find());
            // the user taps the school: the web view starts loading its link
            shadowOf(select.webView).getWebViewClient().onPageStarted(select.webView, page + link.group(1), null);
            awaitContent(activity, LoginFragment.class);
            // The preferences now hold the chosen school's base URL under serverURL.
            assertEquals(school.baseUrl(), PreferenceHelper.getSharedPreferences(app).getString("serverURL", null));
        } finally {
            school.stop();
        }
    }

    /**
     * Returns the fragment so a caller can watch its button after the attempt.
     */
    private PasswordAccessFragment enterPagePassword(LaunchActivity activity, String password) throws Exception {
        PasswordAccessFragment page = awaitContent(activity, PasswordAccessFragment.class);
        page.passwordInput.setText(password);
        page.loginButton.performClick();
        return page;
    }

    @Test
    public void theSchoolsPagePasswordLetsAGuestIn() throws Exception {
        changeCustomer(customer -> customer.addProperty("loginPageType", 1));
        LaunchActivity activity = launch();
        enterPagePassword(activity, "school");
        awaitContent(activity, MainFragment.class);
        // The page password signs in a guest user, not a named account.
        assertTrue(AppUser.getDefaultUser().isGuest);
    }

    @Test
    public void aWrongPagePasswordIsRefused() throws Exception {
        changeCustomer(customer -> customer.addProperty("loginPageType", 1));
        LaunchActivity activity = launch();
        PasswordAccessFragment page = enterPagePassword(activity, "wrong");
        // Waits for the refusal dialog and for the button to be enabled again, so the attempt has
        // ended before the checks run.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && page.loginButton.isEnabled());
        assertEquals(app.getString(R.string.login_fragment_failed_message),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // No default user is stored after the refusal.
        assertNull(AppUser.getDefaultUser());
    }

    @Test
    public void theInformationPageLeadsToTheLogin() throws Exception {
        changeCustomer(customer -> customer.addProperty("loginPageType", 2));
        LaunchActivity activity = launch();
        InformationFragment information = awaitContent(activity, InformationFragment.class);
        // The enter button moves on to the username login.
        information.enterButton.performClick();
        awaitContent(activity, LoginFragment.class);
    }
}
