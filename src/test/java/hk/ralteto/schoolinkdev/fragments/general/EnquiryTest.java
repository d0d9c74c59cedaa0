/*
 * Exercises the two enquiry forms reached from the login screen. submit fills every field of
 * either form, confirms, and returns the dialog that reports the server's answer. The tests then
 * check that dialog's message for a known username and an unknown one. The technical-support form
 * is handled as a ForgetPasswordFragment with one extra field.
 */
package hk.ralteto.schoolinkdev.fragments.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The forgotten-password and technical-support forms of the login screen. */
public class EnquiryTest extends StandInServerTest {

    /**
     * Set by submit, and used afterwards to wait for the login screen.
     */
    private LaunchActivity activity;

    /** Starts the app, opens the form from the login screen, fills it and confirms; returns the dialog that answers. */
    private AlertDialog submit(int button, Class<? extends ForgetPasswordFragment> form, String username) throws Exception {
        activity = launch();
        awaitContent(activity, LoginFragment.class);
        // The button id chooses which form opens, so the form class passed in must match it.
        activity.findViewById(button).performClick();
        ForgetPasswordFragment screen = awaitContent(activity, form);
        screen.studentNameInput.getEditText().setText("Chan Tai Man");
        screen.studentClassInput.getEditText().setText("3A");
        screen.parentNameInput.getEditText().setText("Chan Mei Ling");
        screen.parentMobileInput.getEditText().setText("91234567");
        screen.parentEmailInput.getEditText().setText("mei@example.com");
        screen.usernameInput.getEditText().setText(username);
        // Only the support form has the extra problem field. TechnicalSupportFragment is a
        // subtype, as the parameter's bound allows.
        if (screen instanceof TechnicalSupportFragment)
            ((TechnicalSupportFragment) screen).technicalSupportInput.getEditText().setText("The app shows no messages.");
        screen.submitButton.performClick();
        // The first dialog is the confirmation shown before anything is sent.
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        Dialog confirm = ShadowAlertDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits by identity, because the latest dialog stays the confirmation until the answer
        // dialog replaces it.
        await(() -> ShadowAlertDialog.getLatestDialog() != confirm);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aParentAsksForTheirPasswordAndReturnsToTheLogin() throws Exception {
        AlertDialog answer = submit(R.id.forgetPasswordButton, ForgetPasswordFragment.class, "parent");
        assertEquals(app.getString(R.string.contact_form_success_message_both), shadowOf(answer).getMessage().toString());
        // Dismissing the answer returns to the login screen.
        answer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitContent(activity, LoginFragment.class);
    }

    @Test
    public void anUnknownUsernameIsReported() throws Exception {
        // The username nobody matches no account, so the error message is expected.
        AlertDialog answer = submit(R.id.forgetPasswordButton, ForgetPasswordFragment.class, "nobody");
        assertEquals(app.getString(R.string.contact_form_error_message), shadowOf(answer).getMessage().toString());
    }

    @Test
    public void aUserAsksForTechnicalSupport() throws Exception {
        AlertDialog answer = submit(R.id.technicalSupportButton, TechnicalSupportFragment.class, "parent");
        assertEquals(app.getString(R.string.contact_form_success_message_both), shadowOf(answer).getMessage().toString());
    }
}
