/*
 * Reverses the in-progress state of a failed page-password login on the PasswordAccessFragment
 * held by LoginAccessCallback.
 */
package hk.ralteto.schoolinkdev.fragments.login;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

class LoginFailedRunnable implements Runnable {
    public final LoginAccessCallback callback;

    public LoginFailedRunnable(LoginAccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        PasswordAccessFragment pwdAccess = callback.fragment;
        UIHelpers.showMessageDialog(pwdAccess.getActivity(), R.string.login_fragment_failed_title,
                R.string.login_fragment_failed_message, null);
        // Re-enables the button that onClick disabled when the request started, then hides the
        // progress indicator and shows the failure dialog.
        pwdAccess.loginButton.setEnabled(true);
        pwdAccess.hideProgress();
        // Resets the stored default customer ID to 0 for this application.
        CustomerInfo.setDefaultCustomerID(PasswordAccessFragment.getApplicationOf(pwdAccess), 0);
    }
}
