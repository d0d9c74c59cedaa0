/*
 * Runs on confirming the ForgetPasswordFragment form: shows progress, then sends the body from
 * buildFormBody with a SubmitResultCallback that keeps this listener for handling the result.
 */
package hk.ralteto.schoolinkdev.fragments.general;

import hk.ralteto.schoolinkdev.managers.AppManager;

/**
 * "Yes" of the submit dialog: posts the form through contactCustomer.
 */
class SubmitConfirmListener implements Runnable {
    public final ForgetPasswordFragment fragment;

    public SubmitConfirmListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showProgress();
        AppManager.contactCustomer(fragment.buildFormBody(), new SubmitResultCallback(this));
    }
}
