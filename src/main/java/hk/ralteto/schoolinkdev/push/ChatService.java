/*
 * Polls the open group's messages on a main-thread Handler and broadcasts, within this package
 * only, each message that appears in the local table during a fetch. Each poll records the ids
 * already stored, asks ChatManager to fetch, then compares the table with that record. The next
 * poll is scheduled only after the fetch answers, so polls never overlap. The running flag stops
 * both the chain and a fetch that answers after onDestroy.
 */
package hk.ralteto.schoolinkdev.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.managers.ChatManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs while one chat is open (the "chatGroup" extra): fetches that group's messages every few
 * seconds and broadcasts each message that was not stored before, oldest first, as
 * "hk.selnonor.chat.service.action" with the extra "chatMessage".
 */
public class ChatService extends Service {

    /**
     * Gap between one fetch's answer and the next poll; the first poll also waits this long after
     * a start.
     */
    private static final long POLL_INTERVAL_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = this::poll;
    private ChatGroups chatGroup;
    private boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra("chatGroup")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        chatGroup = (ChatGroups) intent.getSerializableExtra("chatGroup");
        running = true;
        // Removes any queued poll so a repeated start command leaves just one polling chain, now
        // for the new group.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
        return START_NOT_STICKY;
    }

    private List<ChatMessages> groupMessages(int groupID) {
        return new Select().from(ChatMessages.class).where("groupID = ?", groupID).orderBy("lastUpdateTime ASC").execute();
    }

    private void poll() {
        AppUser user = AppUser.getDefaultUser();
        // With no logged-in user the chain ends here and resumes only on a new start command.
        if (!running || user == null) {
            return;
        }
        final int groupID = chatGroup.groupID;
        // Ids present before the fetch; any row whose id is missing from this set was added during
        // the fetch.
        final Set<Integer> stored = new HashSet<>();
        for (ChatMessages message : groupMessages(groupID)) {
            stored.add(message.messageID);
        }
        ChatManager.fetchMessages(user.userID, groupID, (result, error, errorMessage) -> {
            if (!running) {
                return;
            }
            if (result != null) {
                for (ChatMessages message : groupMessages(groupID)) {
                    if (!stored.contains(message.messageID)) {
                        Intent intent = new Intent("hk.selnonor.chat.service.action");
                        intent.putExtra("chatMessage", message);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }
            }
            // Scheduled even when the fetch failed, so polling continues for as long as running
            // stays true.
            handler.postDelayed(pollTask, POLL_INTERVAL_MS);
        });
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
