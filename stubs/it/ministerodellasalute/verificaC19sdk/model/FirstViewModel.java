/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the view model that reports the
 * state of the signer-key download. The SDK's key server cannot be reached, so no keys are ever
 * fetched: getDateLastSync() is -1 (never) and getFetchStatus() stays false (not fetching).
 * TimeTrackingActivity (a Hilt entry point) gets it with new ViewModelProvider(this).get(...).
 */
package it.ministerodellasalute.verificaC19sdk.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

@HiltViewModel
public class FirstViewModel extends ViewModel {

    /** The value of getDateLastSync() when no keys were ever fetched. */
    public static final long NEVER_SYNCED = -1L;

    private final MutableLiveData<Boolean> fetchStatus = new MutableLiveData<>(false);

    @Inject
    public FirstViewModel() {
    }

    /** Time of the last successful key download in milliseconds since 1970, or -1 for never. */
    public long getDateLastSync() {
        return NEVER_SYNCED;
    }

    /** True while a key download runs. */
    public LiveData<Boolean> getFetchStatus() {
        return fetchStatus;
    }
}
