/*
 * Keeps the data of the last tapped push notification in static fields so screens can decide where
 * to navigate, and wraps a few notification-system calls. saveDataPayloadFromExtras fills the
 * fields from an intent's extras and schedules its own clearing after
 * TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS. The argument-free needGoTo* checks answer only while the
 * saved payload is younger than that window. needGoToKid, needGoToDate and needGoToMessagingGroup
 * read the fields with no age check. The save must therefore happen before any navigation query,
 * and queries made after the window see nothing. The remaining methods cancel notifications,
 * create the channel and play the default sound.
 */
package com.obsatix.kindertap.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    /**
     * One window serves two purposes: the age check in every argument-free needGoTo* method and
     * the delay before the saved payload is cleared.
     */
    private static final int TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS = 3000;
    private static final int CANCEL_ALL_NOTIFICATIONS_TIMEOUT_MS = 3000;

    /**
     * Set when a payload is saved and nulled by clearLastDataPayload. Null means no payload is
     * pending, so every argument-free needGoTo* returns false. Its object identity is also
     * compared in the delayed callback of saveDataPayloadFromExtras.
     */
    private static Date lastKtAddedDate;
    private static String lastKtDocKey;
    private static String lastKtKid;
    private static String lastKtAdult;
    private static String lastKtType;
    private static String lastKtSubtype;
    private static Date lastKtDate;
    private static JSONObject lastKtData;

    public static void saveDataPayloadFromExtras(Bundle extras) {
        // Only a ktPushNotification value equal to "yes", ignoring case, counts as a notification.
        // Any other extras wipe the previous payload rather than leaving it in place.
        if (extras == null || !extras.containsKey("ktPushNotification") ||
                extras.getString("ktPushNotification").compareToIgnoreCase("yes") != 0)
        {
            LogUtils.e(TAG, "Notification not found");
            clearLastDataPayload();
            return;
        }

        // Stamped before the fields are copied, so the age checks measure from the moment of
        // saving.
        lastKtAddedDate = FormatUtils.getCurrentDateTime();

        // Each field is overwritten only when its key is present. If a second payload arrives
        // before the first is cleared, any key it lacks keeps the value from the first.
        if (extras.containsKey("ktDocKey"))
            lastKtDocKey = extras.getString("ktDocKey");
        if (extras.containsKey("ktKid"))
            lastKtKid = extras.getString("ktKid");
        if (extras.containsKey("ktAdult"))
            lastKtAdult = extras.getString("ktAdult");
        if (extras.containsKey("ktType"))
            lastKtType = extras.getString("ktType");
        if (extras.containsKey("ktSubtype"))
            lastKtSubtype = extras.getString("ktSubtype");
        if (extras.containsKey("ktDate"))
            lastKtDate = FormatUtils.getDateFromString_yyyyMMdd(extras.getString("ktDate"));
        // If ktData is not valid JSON, the stack trace is printed and lastKtData keeps whatever it
        // held before.
        if (extras.containsKey("ktData")) {
            try {
                String ktData = extras.getString("ktData");
                if (ktData != null) {
                    lastKtData = new JSONObject(ktData);
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }

        LogUtils.e(TAG, "lastKtKid: "+ lastKtKid +" - lastKtType: "+ lastKtType +" - ktDate: "+ FormatUtils.printDateTime(lastKtDate));
        // The callback clears only if no later save or clear happened, because it compares
        // references with ==. Example: saves at t=0 and t=1000 ms create two Date objects. At 3000
        // ms the first callback sees the newer object and leaves it alone. The second callback
        // clears the payload at 4000 ms.
        final Date savedAddedDate = lastKtAddedDate;
        AppUtils.delay(TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                if (lastKtAddedDate == savedAddedDate)
                    clearLastDataPayload();
            }
        });
    }

    /**
     * Resetting lastKtAddedDate to null also makes any pending delayed callback skip its clear,
     * since null never equals its saved Date.
     */
    public static void clearLastDataPayload() {
        LogUtils.e(TAG, "clearLastDataPayload");
        lastKtAddedDate = null;
        lastKtDocKey = null;
        lastKtKid = null;
        lastKtAdult = null;
        lastKtType = null;
        lastKtSubtype = null;
        lastKtDate = null;
        lastKtData = null;
    }

    public static void cancelAllNotification(boolean withTimeout) {
        // With withTimeout false the callback is still routed through AppUtils.delay, with a delay
        // of 0.
        AppUtils.delay(withTimeout ? CANCEL_ALL_NOTIFICATIONS_TIMEOUT_MS : 0, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                LogUtils.e(TAG, "cancelAllNotification");
                NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancelAll();
            }
        });
    }

    /**
     * Cancels only a notification posted with this tag and the id 0.
     */
    public static void cancelNotification(String notificationTag) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(notificationTag, 0);
    }

    /**
     * True if any of the six section checks matches the saved type. needGoToPaymentDeadlines is
     * not part of this combination.
     */
    public static boolean needGoToSpecificSection() {
        return (
                needGoToDiary() ||
                needGoToMedia() ||
                needGoToDocument() ||
                needGoToCalendar() ||
                needGoToAnamnesis() ||
                needGoToMessaging()
        );
    }

    /**
     * Exact, case-sensitive match. A null type gives false.
     */
    public static boolean isTypeAbsence(String ktType) {
        return ktType != null && ktType.compareTo("absence") == 0;
    }

    public static boolean isTypeMessage(String ktType) {
        return ktType != null && ktType.compareTo("message") == 0;
    }

    /**
     * The payload counts only while it is strictly younger than the window. Example: saved at
     * 10000 ms, a call at 12999 ms sees 2999 < 3000 and checks the type, while a call at 13000 ms
     * returns false. The other argument-free needGoTo* methods follow the same pattern.
     */
    public static boolean needGoToDiary() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToDiary(lastKtType);
        }

        return false;
    }

    /**
     * Three types lead to the diary: attendance, diary and absence. An absence type therefore also
     * satisfies isTypeAbsence.
     */
    public static boolean needGoToDiary(String ktType) {
        return ktType != null && (ktType.compareTo("attendance") == 0 ||
                                  ktType.compareTo("diary") == 0 ||
                                  ktType.compareTo("absence") == 0);
    }

    public static boolean needGoToMedia() {
        if ( lastKtAddedDate != null &&
             (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToMedia(lastKtType);
        }

        return false;
    }

    public static boolean needGoToMedia(String ktType) {
        return ktType != null && (ktType.compareTo("media") == 0);
    }

    public static boolean needGoToMessaging() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToMessaging(lastKtType);
        }

        return false;
    }

    public static boolean needGoToMessaging(String ktType) {
        return ktType != null && (ktType.compareTo("message") == 0);
    }

    public static boolean needGoToCalendar() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToCalendar(lastKtType);
        }

        return false;
    }

    public static boolean needGoToCalendar(String ktType) {
        return ktType != null && (ktType.compareTo("calendarEvent") == 0);
    }

    /**
     * Two types lead here: paymentDeadline and paymentDeadlineAttachment.
     */
    public static boolean needGoToPaymentDeadlines() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToPaymentDeadlines(lastKtType);
        }

        return false;
    }

    public static boolean needGoToPaymentDeadlines(String ktType) {
        return ktType != null && (ktType.compareTo("paymentDeadline") == 0 ||
                                  ktType.compareTo("paymentDeadlineAttachment") == 0);
    }

    public static boolean needGoToAnamnesis() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToAnamnesis(lastKtType);
        }

        return false;
    }

    public static boolean needGoToAnamnesis(String ktType) {
        return ktType != null && (ktType.compareTo("anamnesis") == 0);
    }

    public static boolean needGoToDocument() {
        if ( lastKtAddedDate != null &&
                (FormatUtils.getCurrentDateTime().getTime() - lastKtAddedDate.getTime()) < TAPPED_NOTIFICATION_HANDLE_TIMEOUT_MS )
        {
            return needGoToDocument(lastKtType);
        }

        return false;
    }

    public static boolean needGoToDocument(String ktType) {
        return ktType != null && (ktType.compareTo("document") == 0);
    }

    /**
     * Returns the saved kid without the age window. The value stays readable until the delayed
     * clear or an explicit clearLastDataPayload.
     */
    public static String needGoToKid() {
        return lastKtKid;
    }

    public static Date needGoToDate() {
        return lastKtDate;
    }

    /**
     * Returns groupId from the saved ktData only when that key exists and its string form is
     * non-empty. Otherwise it returns null.
     */
    public static String needGoToMessagingGroup() {
        String targetGroupId = null;
        if (lastKtData != null && lastKtData.has("groupId")) {
            String groupId = lastKtData.optString("groupId");
            if (!groupId.isEmpty()) {
                targetGroupId = groupId;
            }
        }
        return targetGroupId;
    }

    public static void createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older devices skip this entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = App.getContext().getString(R.string.notification_channel_id);
            CharSequence name = App.getContext().getString(R.string.push_notifications_channel_name);
            String description = App.getContext().getString(R.string.push_notifications_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Failures are printed and swallowed, including the exception thrown when getRingtone yields
     * null and play() is called on it.
     */
    public static void playNotificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(App.getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
