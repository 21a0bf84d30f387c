package com.obsatix.kindertap.configurations;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

/**
 * NFC foreground dispatch for the screens that read cards. While the activity is in front every
 * tag is delivered to its onNewIntent as NfcAdapter.ACTION_TAG_DISCOVERED (no filter and no tech
 * list), instead of starting other apps. Enable it in onResume and stop it in onPause.
 */
public class NfcConfiguration {

    // Empty constructor
    public NfcConfiguration() {
    }

    /***************************************************************************************************
     * Start foreground dispatch
     **************************************************************************************************/
    public static void setupForegroundDispatch(Activity activity, NfcAdapter adapter) {
        if (activity == null || adapter == null) {
            return;
        }
        // SINGLE_TOP delivers the tag to the running instance (onNewIntent)
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 the intent must be mutable, since the system adds the tag to it
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);
        try {
            adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        } catch (IllegalStateException e) {
            // The activity is not in the foreground (called outside onResume)
            e.printStackTrace();
        }
    }

    /***************************************************************************************************
     * Stop foreground dispatch
     **************************************************************************************************/
    public static void stopForegroundDispatch(Activity activity, NfcAdapter adapter) {
        if (activity == null || adapter == null) {
            return;
        }
        try {
            adapter.disableForegroundDispatch(activity);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
