/*
 * Receives the outcome of the form submission and reaches the form fragment through the confirm
 * listener's fragment field. Both outcomes first hide the progress indicator. Failure shows an
 * error dialog with no listener, and success shows a message chosen by the customer's delivery
 * channel, with a ResultDialogListener attached.
 */
package hk.ralteto.schoolinkdev.fragments.general;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

class SubmitResultCallback implements AppManager.CompletionCallback {

    public final SubmitConfirmListener confirmListener;

    public SubmitResultCallback(SubmitConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onFailure() {
        confirmListener.fragment.hideProgress();
        UIHelpers.showMessageDialog(confirmListener.fragment.getActivity(), R.string.contact_form_error_title,
                R.string.contact_form_error_message, null);
    }

    @Override
    public final void onSuccess() {
        final ForgetPasswordFragment fragment = this.confirmListener.fragment;
        fragment.hideProgress();
        ResultDialogListener listener = new ResultDialogListener(this);
        // "Both" selects the combined message and "Email" selects the email message. Any other
        // value, including "Mobile Number", falls to the phone message. One listener instance
        // serves whichever branch runs.
        if (ForgetPasswordFragment.getApplicationFor(fragment).getCustomer()
                .forgetPasswordDeliveryChannel.equals("Both")) {
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.contact_form_success_title,
                    R.string.contact_form_success_message_both, listener);
        } else if (ForgetPasswordFragment.getApplicationFrom(fragment).getCustomer().
                forgetPasswordDeliveryChannel.equals("Email")) {
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.contact_form_success_title,
                    R.string.contact_form_success_message_email, listener);
        } else {
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.contact_form_success_title,
                    R.string.contact_form_success_message_phone, listener);
        }
    }

}
