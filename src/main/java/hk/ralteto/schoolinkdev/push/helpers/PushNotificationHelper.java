/*
 * Turns an incoming push Bundle into a local notification. dispatchBundle converts the Bundle to
 * JSON and tests a fixed sequence of keys on the Bundle, and the first key found picks the single
 * handler that runs. Each handler builds an InboxStyle builder through the shared
 * NotificationHelper, marks the extras with an OPEN_FROM_* flag (some also carry the raw JSON),
 * posts it under a fixed notification id and may launch a popup activity. The emergency, schedule,
 * teacher-leave, chat and message paths cast the helper to PopupNotificationHelper, so the helper
 * must be that subtype for those kinds. Handlers then stop the owning Service, except that the
 * message path does so only when stopSelfWhenDone is set, and an unknown message type is handed to
 * an AppManager callback instead.
 */
package hk.ralteto.schoolinkdev.push.helpers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.PopupActivity;
import hk.ralteto.schoolinkdev.ReceiveEmergencyActivity;
import hk.ralteto.schoolinkdev.SchedulePopupActivity;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;

import java.util.List;

public class PushNotificationHelper {
    /**
     * Supplies the context, builder creation, posting and broadcasts for every handler; it is cast
     * to PopupNotificationHelper on the emergency, message, chat, schedule and teacher-leave
     * paths.
     */
    public final NotificationHelper notificationHelper;
    /**
     * Each non-message handler calls stopSelf on this service once it has posted its notification.
     */
    public final Service service;
    /**
     * Read only at the end of showMessagesNotification; the other handlers call stopSelf without
     * checking it.
     */
    public final boolean stopSelfWhenDone;

    public PushNotificationHelper(NotificationHelper notificationHelper, Service service, boolean stopWhenDone) {
        this.notificationHelper = notificationHelper;
        this.service = service;
        this.stopSelfWhenDone = stopWhenDone;
    }

    /**
     * Returns early for a null bundle or one whose JSON form has no fields, and posts nothing if
     * no known key matches. Key order sets priority: a bundle with both leaveApplicationID and
     * messageID is shown as a leave notification, and one with both messageID and chat goes to
     * handleMessageData. When no key matches, nothing is posted and the service is not stopped
     * here.
     */
    public final void dispatchBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Handlers read fields from this JSON, while the routing checks below test keys on the
        // original bundle.
        JsonObject data = PushDataHelper.toJsonObject(bundle);
        data.toString();
        if (data.size() == 0) {
            return;
        }
        if (bundle.containsKey("leaveApplicationID")) {
            this.showLeaveNotification(data);
            return;
        }
        if (bundle.containsKey("messageID")) {
            this.handleMessageData(data);
            return;
        }
        if (bundle.containsKey("booking")) {
            this.showBookingNotification(data);
            return;
        }
        if (bundle.containsKey("schedule")) {
            this.showScheduleNotification(data);
            return;
        }
        // Emergency pushes post notification id 5 and also open ReceiveEmergencyActivity at once;
        // title, content and recordID must be present, because Gson's get returns null for a
        // missing key and getAsString or getAsInt then throws.
        if (bundle.containsKey("emergency")) {
            NotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
            data.toString();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            Context context = notificationHelper.context;
            context.getString(R.string.menu_emergency);
            context.getString(R.string.menu_emergency);
            String title = data.get("title").getAsString();
            String content = data.get("content").getAsString();
            inboxStyle.addLine(content);
            Bundle extras = new Bundle();
            extras.putBoolean("OPEN_FROM_EMERGENCY", true);
            // The whole payload travels in the extras under "emergency" beside the flag.
            extras.putString("emergency", data.toString());
            NotificationCompat.Builder builder = notificationHelper.createBuilder(title, content, extras);
            builder.setStyle(inboxStyle);
            notificationHelper.showNotification(5, builder, 1);
            int recordID = data.get("recordID").getAsInt();
            Intent intent = new Intent(context, ReceiveEmergencyActivity.class);
            intent.putExtra("userID", 0);
            intent.putExtra("recordID", recordID);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK; EXCLUDE_FROM_RECENTS keeps the screen out of the recents
            // list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            service.stopSelf();
            return;
        }
        if (bundle.containsKey("chat")) {
            this.showChatNotification(data);
            return;
        }
        if (bundle.containsKey("contactRecordID")) {
            this.showContactNotification(data);
            return;
        }
        if (bundle.containsKey("leaveReactUrl")) {
            this.showTeacherLeaveNotification(data);
            return;
        }
        // Portfolio pushes show only the payload title with empty body text under id 9 and, unlike
        // the web-view kind, put no payload into the extras.
        if (bundle.containsKey("portfolio")) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String title = data.get("title").getAsString();
            inboxStyle.addLine("");
            Bundle extras = new Bundle();
            extras.putBoolean("OPEN_FROM_PORTFOLIO", true);
            NotificationCompat.Builder builder = notificationHelper.createBuilder(title, "", extras);
            builder.setStyle(inboxStyle);
            notificationHelper.showNotification(9, builder, 1);
            service.stopSelf();
            return;
        }

        // Last key checked; the payload JSON goes under "webView" and the notification uses id 10.
        if (bundle.containsKey("isWebView")) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String title = data.get("title").getAsString();
            inboxStyle.addLine("");
            Bundle extras = new Bundle();
            extras.putBoolean("OPEN_FROM_WEB_VIEW_NOTIFICATION", true);
            extras.putString("webView", data.toString());
            NotificationCompat.Builder builder = notificationHelper.createBuilder(title, "", extras);
            builder.setStyle(inboxStyle);
            notificationHelper.showNotification(10, builder, 1);
            service.stopSelf();
        }
    }

    /**
     * Any action other than "newBooking" is shown with the approved text, and action must be
     * present. The title always comes from the localized booking title resource, and the
     * notification uses id 3.
     */
    public final void showBookingNotification(JsonObject data) {
        Context context = this.notificationHelper.context;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String message;
        if (data.get("action").getAsString().equals("newBooking")) {
            message = context.getString(R.string.booking_notification_new);
        } else {
            message = context.getString(R.string.booking_notification_approved);
        }
        inboxStyle.addLine(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("OPEN_FROM_BOOKING", true);
        NotificationCompat.Builder builder = this.notificationHelper.createBuilder(context.getString(R.string.booking_notification_title), message, bundle);
        builder.setStyle(inboxStyle);
        this.notificationHelper.showNotification(3, builder, 1);
        this.service.stopSelf();
    }

    /**
     * A re-alert posts under id 2 and lists only the incoming users' lines. A fresh message posts
     * under id 0 and also lists stored unread messages, with a wearable page added. In both
     * branches the content text is the last user's line, because each loop pass overwrites
     * messageNotificationString, and it stays empty when users is empty. Exceptions while building
     * are printed and swallowed, so the popup step and the final stop still run.
     */
    public final void showMessagesNotification(boolean realert, List<AppUser> users, int messageID, String message, MessageTypes messageType) {
        String messageNotificationString = "";
        if (realert) {
            PopupNotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
            try {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (AppUser user : users) {
                    inboxStyle.addLine(user.getName() + ": " + message);
                    messageNotificationString = user.getName() + ": " + message;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("OPEN_FROM_NOTIFICATION", true);
                // The open-target extras are added only for exactly one user; with several users
                // the tap opens with just the flag.
                if (users.size() == 1) {
                    bundle.putInt("Message", messageID);
                    bundle.putInt("USER", users.get(0).userID);
                }
                NotificationCompat.Builder builder = notificationHelper.createBuilder(messageType.getName(),messageNotificationString,bundle);
                builder.setStyle(inboxStyle);
                notificationHelper.showNotification(2, builder, 1);
                // Reached only when posting succeeded; an exception earlier in the try skips the
                // broadcast.
                notificationHelper.sendBroadcastAction("hk.selnonor.push.action");

            } catch (SecurityException securityException) {
                securityException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The popup preference defaults to false. When it is on, one PopupActivity starts per
            // user, each with the same messageID.
            if (notificationHelper.preferences.getBoolean("notificationPopup", false)) {
                for (AppUser user : users) {
                    Context context = notificationHelper.context;
                    Intent intent = new Intent(context, PopupActivity.class);
                    intent.putExtra("userID", user.userID);
                    intent.putExtra("messageID", messageID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            }
        } else {
            PopupNotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
            Context context = notificationHelper.context;
            try {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                Bundle bundle = new Bundle();
                bundle.putBoolean("OPEN_FROM_NOTIFICATION", true);

                for (AppUser user : users) {
                    inboxStyle.addLine(user.getName() + ": " + message);
                    messageNotificationString = user.getName() + ": " + message;
                }

                // When this list is non-empty, the open-target extras below are never set, even
                // for a single user.
                List<Messages> unreadMessages = Messages.getAllUnreadMessages();
                if(unreadMessages.size()> 0){
                    // List at most five unread messages, the rest go into the summary
                    for (int i = 0; i < unreadMessages.size(); i++) {
                        Messages unreadMessage = unreadMessages.get(i);
                        AppUser user = AppUser.findUser(unreadMessage.userID);
                        if (user != null)
                            inboxStyle.addLine(user.getName() + ": " + unreadMessage.getTitle());

                        // Stops after index 4, the fifth entry; unread messages whose user is not
                        // found add no line but still use one of the five slots.
                        if(i == 4)
                            break;
                    }

                    // With 7 unread messages the loop adds five lines and count is 7 - 4 = 3,
                    // giving "+3 More"; with 4 or fewer, no summary is set.
                    if(unreadMessages.size() > 4){
                        int count = unreadMessages.size() - 4;
                        inboxStyle.setSummaryText("+" + count + " More");
                    }
                }
                else if (users.size() == 1) {
                    bundle.putInt("Message", messageID);
                    bundle.putInt("MessageType", messageType.messageTypeID);
                    bundle.putInt("USER", users.get(0).userID);
                }

                // The default customer's ID, as text, serves as the channel for the wearable
                // page's builder only.
                String channelId = Integer.toString(CustomerInfo.getDefaultCustomer(context).customerID);
                // For example, 3 unread messages plus 1 user gives 4, which is passed to
                // showNotification where the other paths pass 1.
                int messageCount = unreadMessages.size() + users.size();

                NotificationCompat.Builder builder = notificationHelper.createBuilder(messageType.getName(),messageNotificationString,bundle);
                builder.setStyle(inboxStyle);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(messageType.getName()).bigText(messageNotificationString);
                // The page repeats the type name and the last user's line in BigTextStyle, and the
                // WearableExtender attaches it as an extra page.
                Notification secondPage = new NotificationCompat.Builder(context, channelId)
                        .setStyle(style)
                        .build();
                NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().addPage(secondPage);

                notificationHelper.showNotification(0, builder.extend(wearableExtender), messageCount);

                notificationHelper.sendBroadcastAction("hk.selnonor.push.action");

            } catch (SecurityException securityException) {
                securityException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (notificationHelper.preferences.getBoolean("notificationPopup", false)) {
                for (AppUser appUser : users) {
                    Context popupContext = notificationHelper.context;
                    Intent intent = new Intent(popupContext, PopupActivity.class);
                    intent.putExtra("userID", appUser.userID);
                    intent.putExtra("messageID", messageID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    popupContext.startActivity(intent);
                }
            }
        }
        // The service is stopped only here and only when the flag is set, after both branches and
        // any popups.
        if (this.stopSelfWhenDone)
            service.stopSelf();
    }

    /**
     * A chat push is stored through createOrUpdateMessage only when no ChatMessages row has its
     * messageID, so a repeated push for a stored message posts nothing. A message whose userID
     * equals the default user's is stored but not notified. The service is stopped in every case.
     */
    public final void showChatNotification(JsonObject data) {
        PopupNotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
        data.toString();
        AppUser defaultUser = AppUser.getDefaultUser();
        // "chatMessageID" takes precedence over "messageID".
        int messageID = (data.has("chatMessageID") ? data.get("chatMessageID") : data.get("messageID")).getAsInt();
        // Only notify for chat messages that are not stored yet
        if (new Select().from(ChatMessages.class).where("messageID = ?", messageID).executeSingle() == null) {
            ChatMessages chatMessage = ChatMessages.createOrUpdateMessage(defaultUser, data);
            // Messages sent by the default user are saved without a notification.
            if (chatMessage.userID != defaultUser.userID) {
                // Falls back to the title "Chat" when the sender cannot be resolved.
                String title = chatMessage.getUser() != null ? chatMessage.getUser().getName() : "Chat";
                String content = chatMessage.content;
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.addLine(chatMessage.notificationString());
                Bundle bundle = new Bundle();
                bundle.putBoolean("OPEN_FROM_CHAT", true);
                bundle.putString("chat", data.toString());
                NotificationCompat.Builder builder = notificationHelper.createBuilder(title, content, bundle);
                builder.setStyle(inboxStyle);
                notificationHelper.showNotification(6, builder, 1);
                // A chat-specific action, separate from the one the message path broadcasts.
                notificationHelper.sendBroadcastAction("hk.selnonor.chat.push.action");
            }
        }
        service.stopSelf();
    }

    /**
     * Starts from the leave-application title and leave message resources, and only the action
     * "newContactRecord" switches to the payload's title and content. Posts under id 7 with no
     * payload in the extras; action must be present.
     */
    public final void showContactNotification(JsonObject data) {
        NotificationHelper notificationHelper = this.notificationHelper;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Context context = notificationHelper.context;
        String title = context.getString(R.string.menu_leave_application);
        String message = context.getString(R.string.leave_notification_message);
        if (data.get("action").getAsString().equals("newContactRecord")) {
            title = data.get("title").getAsString();
            message = data.get("content").getAsString();
        }
        inboxStyle.addLine(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("OPEN_FROM_CONTACT", true);
        NotificationCompat.Builder builder = notificationHelper.createBuilder(title, message, bundle);
        builder.setStyle(inboxStyle);
        notificationHelper.showNotification(7, builder, 1);
        this.service.stopSelf();
    }

    /**
     * Only the action "newLeaveApplication" replaces the resource title and message with the
     * payload's title and content. The full payload goes under "LeaveApplication", and the
     * notification uses id 1.
     */
    public final void showLeaveNotification(JsonObject object) {
        NotificationHelper notificationHelper = this.notificationHelper;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Context context = notificationHelper.context;
        String title = context.getString(R.string.menu_leave_application);
        String message = context.getString(R.string.leave_notification_message);
        if (object.get("action").getAsString().equals("newLeaveApplication")) {
            title = object.get("title").getAsString();
            message = object.get("content").getAsString();
        }
        inboxStyle.addLine(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("OPEN_FROM_LEAVE_NOTIFICATION", true);
        bundle.putString("LeaveApplication", object.toString());
        NotificationCompat.Builder builder = notificationHelper.createBuilder(title, message, bundle);
        builder.setStyle(inboxStyle);
        notificationHelper.showNotification(1, builder, 1);
        this.service.stopSelf();
    }

    /**
     * Only the presence of "re-alert" counts; its value is ignored. messageID is required, and a
     * payload without messageTypeID does nothing and leaves the service running.
     */
    public final void handleMessageData(JsonObject data) {
        boolean realert = data.has("re-alert");
        int messageID = data.get("messageID").getAsInt();

        if (data.has("messageTypeID")) {
            int messageTypeID = data.get("messageTypeID").getAsInt();
            String users = data.get("users").getAsString();
            String message = data.get("messageTitle").getAsString();
            // users is a string that AppUser.findUsers turns into the recipient list.
            List<AppUser> appUserList = AppUser.findUsers(users);
            MessageTypes messageType = MessageTypes.findMessageType(messageTypeID);
            if (messageType == null) {
                // Unknown message type: defer showing until the types are available
                AppManager.getMessageTypes(new PushNotificationHelper$1(this, messageTypeID, realert, appUserList, messageID, message));
                return;
            }

            // The type is known locally, so the notification is shown at once instead of waiting
            // for the type list.
            this.showMessagesNotification(realert, appUserList, messageID, message, messageType);
        }
    }

    /**
     * Only the action "newSubstitution" uses the payload's title and content; other actions keep
     * the schedule resource strings. It posts id 4, then opens SchedulePopupActivity with
     * substituteScheduleID. That ID is read after posting, so a missing one throws after the
     * notification is shown and before the service is stopped.
     */
    public final void showScheduleNotification(JsonObject data) {
        NotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Context context = notificationHelper.context;
        String title = context.getString(R.string.menu_schedule);
        String message = context.getString(R.string.schedule_new_substitution_title);
        if (data.get("action").getAsString().equals("newSubstitution")) {
            title = data.get("title").getAsString();
            message = data.get("content").getAsString();
        }
        inboxStyle.addLine(message);
        Bundle bundle = new Bundle();
        bundle.putBoolean("OPEN_FROM_SCHEDULE", true);
        // The full payload goes under "schedule" beside the flag for the screen opened from the
        // notification.
        bundle.putString("schedule", data.toString());
        NotificationCompat.Builder builder = notificationHelper.createBuilder(title, message, bundle);
        builder.setStyle(inboxStyle);
        notificationHelper.showNotification(4, builder, 1);
        int substituteScheduleID = data.get("substituteScheduleID").getAsInt();
        Intent intent = new Intent(context, SchedulePopupActivity.class);
        intent.putExtra("substituteScheduleID", substituteScheduleID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        this.service.stopSelf();
    }

    /**
     * Uses the payload's title and content directly, and both must be present. The full JSON goes
     * under "teacherLeave", and the notification uses id 8.
     */
    public final void showTeacherLeaveNotification(JsonObject data) {
        NotificationHelper notificationHelper = (PopupNotificationHelper) this.notificationHelper;
        data.toString();
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Context context = notificationHelper.context;
        context.getString(R.string.menu_staff_leave);
        context.getString(R.string.menu_staff_leave);
        String title = data.get("title").getAsString();
        String content = data.get("content").getAsString();
        inboxStyle.addLine(content);
        Bundle bundle = new Bundle();
        bundle.putBoolean("OPEN_FROM_TEACHER_LEAVE", true);
        bundle.putString("teacherLeave", data.toString());
        NotificationCompat.Builder builder = notificationHelper.createBuilder(title, content, bundle);
        builder.setStyle(inboxStyle);
        notificationHelper.showNotification(8, builder, 1);
        service.stopSelf();
    }
}
