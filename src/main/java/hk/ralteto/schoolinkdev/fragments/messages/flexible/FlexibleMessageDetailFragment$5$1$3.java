package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * OK of the reply-sent dialog: the message shows as replied, with the answers as sent.
 */
class FlexibleMessageDetailFragment$5$1$3 implements Runnable {
    public final FlexibleMessageDetailFragment$5$1 outer;

    public FlexibleMessageDetailFragment$5$1$3(FlexibleMessageDetailFragment$5$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The replied mark is set before refreshContent runs, so the redraw comes after the state
        // change.
        outer.outer.fragment.markReplied();
        outer.outer.fragment.refreshContent();
    }
}
