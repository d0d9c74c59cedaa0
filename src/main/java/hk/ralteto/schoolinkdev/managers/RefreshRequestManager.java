package hk.ralteto.schoolinkdev.managers;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One kind of refresh request: the screen registered for a user hears each one on the UI thread. */
public class RefreshRequestManager {

    public interface OnHandleMessageListener {
        void onMessageReceived(Object message);

        void onFinished();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by userID. Concurrent, so post and finish may run on any thread while screens
     * register.
     */
    private final Map<Integer, OnHandleMessageListener> listeners = new ConcurrentHashMap<>();

    /** A later registration for the same user replaces the earlier one. */
    public void register(int userID, OnHandleMessageListener listener) {
        listeners.put(userID, listener);
    }

    /**
     * With no listener for the user the message is dropped. The listener is looked up now, so a
     * later registration does not receive this post.
     */
    public void post(int userID, final Object message) {
        final OnHandleMessageListener listener = listeners.get(userID);
        if (listener != null) mainHandler.post(() -> listener.onMessageReceived(message));
    }

    public void finish(int userID) {
        final OnHandleMessageListener listener = listeners.get(userID);
        // Like post, this does nothing when no listener is registered for the user.
        if (listener != null) mainHandler.post(listener::onFinished);
    }
}
