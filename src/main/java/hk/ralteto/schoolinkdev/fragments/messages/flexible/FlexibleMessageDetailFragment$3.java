package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * "No" of the network retry dialog: the message stays without its questions.
 */
class FlexibleMessageDetailFragment$3 implements Runnable {
    public final FlexibleMessageDetailFragment fragment;

    public FlexibleMessageDetailFragment$3(FlexibleMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only the progress indicator closes. Nothing is fetched again, and fragment.replies is
        // left untouched.
        fragment.hideProgress();
    }
}
