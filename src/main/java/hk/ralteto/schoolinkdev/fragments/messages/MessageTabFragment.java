package hk.ralteto.schoolinkdev.fragments.messages;

/**
 * The message list of a home-menu item ("MessageType" only): the default user's messages.
 */
public class MessageTabFragment extends MessageListTabFragment {
}
