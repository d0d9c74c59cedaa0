package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After a reply could not be sent: the form can be sent again.
 */
class FlexibleMessageDetailFragment$5$1$1 implements Runnable {
    public final FlexibleMessageDetailFragment$5$1 outer;

    public FlexibleMessageDetailFragment$5$1$1(FlexibleMessageDetailFragment$5$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.fragment.hideProgress();
        // Sending disabled this button, so without re-enabling it a failed reply could not be sent
        // again.
        outer.outer.fragment.sendReplyButton.setEnabled(true);
    }
}
