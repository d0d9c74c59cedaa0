package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * OK of the reply-sent dialog: the message shows as replied.
 */
class FlexibleMessageDetailFragment$6$1$3 implements Runnable {
    public final FlexibleMessageDetailFragment$6$1 outer;

    public FlexibleMessageDetailFragment$6$1$3(FlexibleMessageDetailFragment$6$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // These are the same two steps, in the same order, as after a reply with answers.
        outer.outer.fragment.markReplied();
        outer.outer.fragment.refreshContent();
    }
}
