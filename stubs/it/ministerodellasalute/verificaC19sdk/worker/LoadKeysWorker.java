/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the periodic work that downloads the
 * certificate signer keys. The SDK's key server cannot be had; the keys come from the address in
 * the system property verificaC19.keys.url (the server replacement, stubs/stubserver, serves them
 * at /_signerKeys): a JSON array of {kid, publicKey}, the key id and the X.509
 * SubjectPublicKeyInfo (DER), both in base64. The list and the time of the download are kept in
 * the app's SharedPreferences, where FirstViewModel and VerificationViewModel read them; the run
 * succeeds when the list was downloaded and fails otherwise (no address, no answer, bad list).
 * The app schedules it by class (PeriodicWorkRequest.Builder(LoadKeysWorker.class, …)); it has
 * the (Context, WorkerParameters) constructor that WorkManager's default factory calls.
 */
package it.ministerodellasalute.verificaC19sdk.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class LoadKeysWorker extends Worker {

    private static final String TAG = "LoadKeysWorker";
    /** Output key: how many keys were fetched. */
    public static final String KEYS_FETCHED = "keys_fetched";
    /** The address of the signer-key list. */
    public static final String KEYS_URL_PROPERTY = "verificaC19.keys.url";
    private static final String PREFERENCES = "verificaC19sdk_keys";
    private static final String PREF_KEYS = "keys";
    private static final String PREF_DATE_LAST_SYNC = "dateLastSync";

    public LoadKeysWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String address = System.getProperty(KEYS_URL_PROPERTY);
        if (address == null) {
            Log.w(TAG, "No key server set (" + KEYS_URL_PROPERTY + "): no signer keys were fetched");
            return Result.failure(new Data.Builder().putInt(KEYS_FETCHED, 0).build());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                JSONArray keys = new JSONArray(read(connection.getInputStream()));
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject key = keys.getJSONObject(i);
                    publicKey(key.getString("publicKey"));
                    Base64.decode(key.getString("kid"), Base64.DEFAULT);
                }
                preferences(getApplicationContext()).edit().putString(PREF_KEYS, keys.toString())
                        .putLong(PREF_DATE_LAST_SYNC, System.currentTimeMillis()).apply();
                return Result.success(new Data.Builder().putInt(KEYS_FETCHED, keys.length()).build());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException | GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Signer keys not fetched from " + address, e);
            return Result.failure(new Data.Builder().putInt(KEYS_FETCHED, 0).build());
        }
    }

    /** Time of the last successful download in milliseconds since 1970, or -1 for never. */
    public static long dateLastSync(Context context) {
        return preferences(context).getLong(PREF_DATE_LAST_SYNC, -1L);
    }

    /** The downloaded public key with this key id, or null when none has it. */
    public static PublicKey key(Context context, byte[] kid) {
        try {
            JSONArray keys = new JSONArray(preferences(context).getString(PREF_KEYS, "[]"));
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.getJSONObject(i);
                if (java.util.Arrays.equals(kid, Base64.decode(key.getString("kid"), Base64.DEFAULT))) {
                    return publicKey(key.getString("publicKey"));
                }
            }
        } catch (JSONException | GeneralSecurityException e) {
            Log.w(TAG, "Stored signer keys unreadable", e);
        }
        return null;
    }

    private static PublicKey publicKey(String base64) throws GeneralSecurityException {
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
