/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the view model that checks one
 * scanned code. GreenPassVerificationActivity (a Hilt entry point) gets it with
 * new ViewModelProvider(this).get(...), observes getCertificate() and getInProgress(), and calls
 * decode(). The code is decoded for real (HealthCertificateDecoder), its COSE signature checked
 * with the signer key of its key id among those LoadKeysWorker downloaded (an unknown key or a
 * bad signature gives NOT_VALID), and its status computed (ValidityRules).
 */
package it.ministerodellasalute.verificaC19sdk.model;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.security.PublicKey;
import java.time.Clock;
import java.util.Date;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;
import it.ministerodellasalute.verificaC19sdk.dcc.HealthCertificate;
import it.ministerodellasalute.verificaC19sdk.dcc.HealthCertificateDecoder;
import it.ministerodellasalute.verificaC19sdk.dcc.NotADccException;
import it.ministerodellasalute.verificaC19sdk.dcc.ValidityRules;
import it.ministerodellasalute.verificaC19sdk.worker.LoadKeysWorker;

@HiltViewModel
public class VerificationViewModel extends ViewModel {

    private static final String TAG = "VerificationViewModel";

    private final MutableLiveData<CertificateSimple> certificate = new MutableLiveData<>();
    private final MutableLiveData<Boolean> inProgress = new MutableLiveData<>(false);
    private final Context context;
    private final Clock clock;

    @Inject
    public VerificationViewModel(@ApplicationContext Context context) {
        this(context, Clock.systemDefaultZone());
    }

    /** With another clock, e.g. a fixed one in a test. */
    public VerificationViewModel(Context context, Clock clock) {
        this.context = context;
        this.clock = clock;
    }

    public LiveData<CertificateSimple> getCertificate() {
        return certificate;
    }

    public LiveData<Boolean> getInProgress() {
        return inProgress;
    }

    /**
     * Decodes the text of a scanned code and delivers the result through getCertificate(),
     * before it returns when called on the main thread.
     *
     * @param qrCodeText the scanned text ("HC1:…" for an EU Digital COVID Certificate)
     * @param fullModel  true to put the holder's names and date of birth into the result; with
     *                   false only the status is given
     * @param scanMode   "3G" for the base check (vaccination, recovery or negative test) or "2G"
     *                   for the enhanced one (vaccination or recovery only)
     */
    public void decode(String qrCodeText, boolean fullModel, String scanMode) {
        publish(inProgress, true);
        Date timeStamp = new Date(clock.millis());
        CertificateSimple result;
        try {
            HealthCertificate dcc = HealthCertificateDecoder.decode(qrCodeText);
            PublicKey key = dcc.getKeyId() == null ? null : LoadKeysWorker.key(context, dcc.getKeyId());
            CertificateStatus status = key != null && dcc.isSignedBy(key)
                    ? ValidityRules.status(dcc, scanMode, clock.instant(), clock.getZone()) : CertificateStatus.NOT_VALID;
            result = fullModel
                    ? new CertificateSimple(new CertPerson(dcc.getFamilyName(), dcc.getGivenName()), dcc.getDateOfBirth(), status, timeStamp)
                    : new CertificateSimple(null, null, status, timeStamp);
        } catch (NotADccException e) {
            Log.i(TAG, "Not an EU DCC: " + e.getMessage());
            result = new CertificateSimple(null, null, CertificateStatus.NOT_EU_DCC, timeStamp);
        }
        publish(certificate, result);
        publish(inProgress, false);
    }

    private static <T> void publish(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }
}
