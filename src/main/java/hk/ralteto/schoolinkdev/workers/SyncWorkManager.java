package hk.ralteto.schoolinkdev.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/** The background syncs: one now, and one every 15 minutes while the app is installed. */
public class SyncWorkManager {

    private static Constraints networkConstraints() {
        // CONNECTED means any network; the work waits until one is up.
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /** Called on every resume: a whole sync now, and the periodic sync if it is not scheduled yet. */
    public static void scheduleSync(Context context) {
        // 15 minutes is the shortest interval WorkManager allows; a shorter one is raised to it.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(networkConstraints())
                .addTag("sync_work")
                .build();
        // With KEEP, a periodic sync that is already scheduled keeps its timing, so calling this
        // on every resume does not restart the 15-minute count.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("periodic_sync_work", ExistingPeriodicWorkPolicy.KEEP, request);
        startSync(context);
    }

    /** A whole sync now; it replaces a sync that is waiting for the network. */
    public static void startSync(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setConstraints(networkConstraints())
                .addTag("sync_work")
                .build();
        // With REPLACE, an unfinished sync of this name is cancelled, even one already running, so
        // at most one of them is left.
        WorkManager.getInstance(context).enqueueUniqueWork("one_time_sync_work", ExistingWorkPolicy.REPLACE, request);
    }
}
