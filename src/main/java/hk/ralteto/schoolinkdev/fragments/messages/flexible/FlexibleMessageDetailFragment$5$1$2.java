package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After the server answered: as after a failure, the form can be used again.
 */
class FlexibleMessageDetailFragment$5$1$2 extends FlexibleMessageDetailFragment$5$1$1 {

    /**
     * This adds nothing to the parent: the progress is hidden and the send button is enabled,
     * exactly as after a failure.
     */
    public FlexibleMessageDetailFragment$5$1$2(FlexibleMessageDetailFragment$5$1 outer) {
        super(outer);
    }
}
