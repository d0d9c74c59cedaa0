/*
 * Lists the related users in a spinner and checks that the new password is filled in and typed the
 * same twice. It then posts the chosen user's id and both passwords, each passed through
 * APIHelper.encodePassword, to the server. The send button stays disabled and progress stays shown
 * until the request ends, and a dialog reports the outcome.
 */
package hk.ralteto.schoolinkdev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Sets a new password for one of the user's related users (POST /api/resetPassword), for user
 * types that may reset passwords.
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {

    public Spinner userSpinner;
    public EditText newPasswordField, confirmPasswordField;
    public Button sendButton;
    /**
     * Kept in the same order as the spinner's entries, so a spinner position indexes this list.
     */
    public List<AppUser> users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        userSpinner = view.findViewById(R.id.userSpinner);
        newPasswordField = view.findViewById(R.id.newPassword);
        confirmPasswordField = view.findViewById(R.id.confirmPassword);
        sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
        UIHelpers.setButtonStyle(sendButton, getContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.settings_reset_password);
        // The adapter is filled from users in order, which keeps spinner positions aligned with
        // this list for onClick.
        users = AppUser.getRelatedUsers();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        for (AppUser user : users) adapter.add(user.getName());
        userSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        String newPassword = newPasswordField.getText().toString();
        // With no related users or an empty new password, the hint dialog is shown and nothing is
        // sent.
        if (users.isEmpty() || newPassword.isEmpty()) {
            UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_new_password_hint, null);
            return;
        }
        // A mismatched confirmation stops here, before any request is made.
        if (!newPassword.equals(confirmPasswordField.getText().toString())) {
            UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.change_password_confirm_password_mismatch, null);
            return;
        }
        // Disabling the button blocks a second request while this one is pending.
        sendButton.setEnabled(false);
        showProgress();
        WeakHashMap<String, String> params = new WeakHashMap<>();
        // The selected position picks the user; users is non-empty here because of the first
        // check.
        params.put("userID", Integer.toString(users.get(userSpinner.getSelectedItemPosition()).userID));
        params.put("newPassword", APIHelper.encodePassword(newPassword));
        params.put("confirmPassword", APIHelper.encodePassword(confirmPasswordField.getText().toString()));
        APIHttpClient.post("/api/resetPassword", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                done(R.string.settings_reset_password, R.string.reset_password_success_message);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // A 403 status shows the reset-failed message; any other status, including network
                // failures, shows the generic network message.
                done(R.string.error_title, statusCode == 403 ? R.string.reset_password_failed_message : R.string.network_error_message);
            }
        });
    }

    /**
     * Re-enables the button and hides progress on the UI thread, then shows a dialog with the
     * given title and message strings.
     */
    private void done(int title, int message) {
        runOnUiThread(() -> {
            sendButton.setEnabled(true);
            hideProgress();
        });
        UIHelpers.showMessageDialog(getActivity(), title, message, null);
    }
}
