package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After the server answered a reply: the form can be sent again (to change the answers).
 */
class FlexibleMessageDetailFragment$5$1$2 implements Runnable {
    public final FlexibleMessageDetailFragment$5$1 outer;

    public FlexibleMessageDetailFragment$5$1$2(FlexibleMessageDetailFragment$5$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.fragment.hideProgress();
        outer.outer.fragment.sendReplyButton.setEnabled(true);
    }
}
