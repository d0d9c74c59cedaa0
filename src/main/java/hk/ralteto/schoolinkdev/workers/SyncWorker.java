package hk.ralteto.schoolinkdev.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hk.ralteto.schoolinkdev.SyncService;

/**
 * Starts SyncService: with the input "fetchMessages" a message fetch (true: only updates), without
 * it the whole sync of message types, user info, device and messages.
 */
public class SyncWorker extends Worker {

    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent(getApplicationContext(), SyncService.class);
        // A missing key and false differ: missing means the whole sync, and false means a fetch of
        // all messages.
        if (getInputData().getKeyValueMap().containsKey("fetchMessages")) {
            intent.putExtra("fetchMessages", getInputData().getBoolean("fetchMessages", false));
        }
        getApplicationContext().startService(intent);
        // This succeeds as soon as the service is asked to start; the result of the sync itself
        // never reaches WorkManager.
        return Result.success();
    }
}
