package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After the server answered: the reply button can be used again.
 */
class FlexibleMessageDetailFragment$6$1$2 implements Runnable {
    public final FlexibleMessageDetailFragment$6$1 outer;

    public FlexibleMessageDetailFragment$6$1$2(FlexibleMessageDetailFragment$6$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.fragment.hideProgress();
        outer.outer.fragment.readButton.setEnabled(true);
    }
}
