package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After the server could not be reached: the reply button can be used again.
 */
class FlexibleMessageDetailFragment$6$1$1 implements Runnable {
    public final FlexibleMessageDetailFragment$6$1 outer;

    public FlexibleMessageDetailFragment$6$1$1(FlexibleMessageDetailFragment$6$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.fragment.hideProgress();
        // The simple reply disabled readButton, not sendReplyButton, so re-enabling readButton
        // allows another try.
        outer.outer.fragment.readButton.setEnabled(true);
    }
}
