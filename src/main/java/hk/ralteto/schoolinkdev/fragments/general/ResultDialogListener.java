package hk.ralteto.schoolinkdev.fragments.general;

/**
 * OK of the form-sent dialog: back to the screen the form came from.
 */
class ResultDialogListener implements Runnable {
    public final SubmitResultCallback callback;

    public ResultDialogListener(SubmitResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reaches the fragment through the submit listener that started the request.
        callback.confirmListener.fragment.popFragment();
    }
}
