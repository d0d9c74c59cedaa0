package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * "Yes" of the network retry dialog: loads the questions again.
 */
class FlexibleMessageDetailFragment$2 implements Runnable {
    public final FlexibleMessageDetailFragment fragment;

    public FlexibleMessageDetailFragment$2(FlexibleMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Each tap runs one more fetch, with the argument 0 passed as it stands.
        fragment.fetchReplyData(0);
    }
}
