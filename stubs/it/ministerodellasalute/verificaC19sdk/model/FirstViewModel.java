/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the view model that reports the
 * state of the signer-key download (LoadKeysWorker): getDateLastSync() is the time of the last
 * successful download, kept by the worker, and getFetchStatus() is true while a LoadKeysWorker
 * runs (WorkManager tags each request with its worker's class name).
 * TimeTrackingActivity (a Hilt entry point) gets it with new ViewModelProvider(this).get(...).
 */
package it.ministerodellasalute.verificaC19sdk.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;
import it.ministerodellasalute.verificaC19sdk.worker.LoadKeysWorker;

@HiltViewModel
public class FirstViewModel extends ViewModel {

    /** The value of getDateLastSync() when no keys were ever fetched. */
    public static final long NEVER_SYNCED = -1L;

    private final Context context;
    private final LiveData<Boolean> fetchStatus;

    @Inject
    public FirstViewModel(@ApplicationContext Context context) {
        this.context = context;
        fetchStatus = Transformations.map(
                WorkManager.getInstance(context).getWorkInfosByTagLiveData(LoadKeysWorker.class.getName()),
                infos -> {
                    for (WorkInfo info : infos) {
                        if (info.getState() == WorkInfo.State.RUNNING) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /** Time of the last successful key download in milliseconds since 1970, or -1 for never. */
    public long getDateLastSync() {
        return LoadKeysWorker.dateLastSync(context);
    }

    /** True while a key download runs. */
    public LiveData<Boolean> getFetchStatus() {
        return fetchStatus;
    }
}
