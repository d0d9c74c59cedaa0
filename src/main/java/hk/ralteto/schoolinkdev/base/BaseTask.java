package hk.ralteto.schoolinkdev.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work that runs off the main thread and posts its results through handler. Tasks run one after
 * another on one shared worker thread.
 */
public abstract class BaseTask implements Runnable {

    /**
     * All tasks share this one thread, so a long task delays every later one.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    /**
     * The handler is bound to the main looper, so posted results run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Executor executor = SERIAL;

    public void execute() {
        executor.execute(this);
    }
}
