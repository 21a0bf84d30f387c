/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the periodic work that downloads the
 * certificate signer keys. The SDK's key server cannot be reached, so each run fetches no keys and
 * ends as a failure whose output says so (a periodic work request runs again next period).
 * The app schedules it by class (PeriodicWorkRequest.Builder(LoadKeysWorker.class, …)); it has
 * the (Context, WorkerParameters) constructor that WorkManager's default factory calls.
 */
package it.ministerodellasalute.verificaC19sdk.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LoadKeysWorker extends Worker {

    private static final String TAG = "LoadKeysWorker";
    /** Output key: how many keys were fetched (always 0). */
    public static final String KEYS_FETCHED = "keys_fetched";

    public LoadKeysWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.w(TAG, "No key server: no certificate signer keys were fetched");
        return Result.failure(new Data.Builder().putInt(KEYS_FETCHED, 0).build());
    }
}
