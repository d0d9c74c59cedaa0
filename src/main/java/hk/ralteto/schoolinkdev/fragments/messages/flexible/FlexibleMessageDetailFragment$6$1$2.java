package hk.ralteto.schoolinkdev.fragments.messages.flexible;

/**
 * After the server answered: as after a failure, the reply button can be used again.
 */
class FlexibleMessageDetailFragment$6$1$2 extends FlexibleMessageDetailFragment$6$1$1 {

    /**
     * Nothing is added here: progress is hidden and the button re-enabled, as after a failure.
     */
    public FlexibleMessageDetailFragment$6$1$2(FlexibleMessageDetailFragment$6$1 outer) {
        super(outer);
    }
}
