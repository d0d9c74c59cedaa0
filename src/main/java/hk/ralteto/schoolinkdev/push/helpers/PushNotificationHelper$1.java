/*
 * Holds a pending message notification's details until AppManager reports an update, then looks
 * the message type up again and passes everything to showMessagesNotification.
 */
package hk.ralteto.schoolinkdev.push.helpers;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;

import java.util.List;

/**
 * Shows a message notification that waited for its message type, once the types are fetched; a
 * type still unknown shows nothing.
 */
class PushNotificationHelper$1 implements AppManager.UpdateCallback {
    /**
     * Every field is fixed at construction and passed on unchanged.
     */
    public final PushNotificationHelper helper;
    public final int messageTypeID;
    public final boolean realert;
    public final List<AppUser> users;
    public final int messageID;
    public final String message;

    public PushNotificationHelper$1(PushNotificationHelper helper, int messageTypeID, boolean realert, List<AppUser> users, int messageID, String message) {
        this.helper = helper;
        this.messageTypeID = messageTypeID;
        this.realert = realert;
        this.users = users;
        this.messageID = messageID;
        this.message = message;
    }

    @Override
    public final void onUpdate() {
        // The lookup happens only now because the message types are expected to be fetched by the
        // update that triggers this call.
        MessageTypes messageType = MessageTypes.findMessageType(messageTypeID);
        if (messageType != null) {
            helper.showMessagesNotification(realert, users, messageID, message, messageType);
        }
    }
}
