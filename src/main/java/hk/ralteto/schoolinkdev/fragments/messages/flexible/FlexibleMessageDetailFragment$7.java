package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import hk.ralteto.schoolinkdev.fragments.messages.PasswordInputListener;

/**
 * Answer of the message password dialog, as for the plain detail screen.
 */
class FlexibleMessageDetailFragment$7 extends PasswordInputListener {

    /**
     * All handling is PasswordInputListener's, given this fragment; nothing is overridden here.
     */
    public FlexibleMessageDetailFragment$7(FlexibleMessageDetailFragment fragment) {
        super(fragment);
    }
}
