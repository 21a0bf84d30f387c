/*
 * Reports analytics events for two apps, a customer app and a parent app, through Google Analytics
 * trackers. Each enum constant overrides toString to give the exact string that is sent, so its
 * Java name and the reported text can differ. Each send method works only while analytics is
 * enabled. It picks the tracker for its app, builds one event from a category and an action,
 * labels it with the current customer code, and writes a log line.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.configurations.App;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds only static members and nested enums, so callers use it without creating an instance.
 */
public class GoogleAnalyticsUtils {

    /**
     * Tag given to LogUtils.i for every log line these send methods write.
     */
    private static final String TAG = "GoogleAnalyticsUtils";

    // Categories set to App.Tracker for Customer-App
    public enum CategoryCustomer {
        /**
         * The toString strings, not name(), reach the tracker, so renaming a constant changes
         * nothing in the reports, but editing a string splits that category's data into old and
         * new names.
         */
        DIARY_SUBTYPE { @Override public String toString() { return "diary-subtype"; }},
        DIARY_VIEW { @Override public String toString() { return "diary-view"; }},
        DIARY_VIEW_TIMEOUT { @Override public String toString() { return "diary-view-timeout"; }},
        DIARY_VIEW_UNREACHABLE { @Override public String toString() { return "diary-view-unreachable"; }},
        DIARY_ATTENDANCES { @Override public String toString() { return "diary-attendances"; }},
        DIARY_ATTENDANCES_J { @Override public String toString() { return "diary-attendances-j"; }},
        ABSENCE_ALERT { @Override public String toString() { return "absence-alert"; }},
        ABSENCE_ALERT_REPORT { @Override public String toString() { return "absence-alert-report"; }},
        MEDIA { @Override public String toString() { return "media"; }},
        /**
         * The reported string has an "-error" suffix that the constant's name does not have, so
         * callers must not build category strings from constant names.
         */
        MEDIA_VIDEO_TRANSCODING { @Override public String toString() { return "media-video-transcoding-error"; }},
        MEDIA_DOWNLOAD { @Override public String toString() { return "media-download"; }},
        OBS { @Override public String toString() { return "obs"; }},
        ANAMNESIS { @Override public String toString() { return "anamnesis"; }},
        TIME_TRACKING_KID { @Override public String toString() { return "time-tracking-kid"; }},
        TIME_TRACKING_ADULT { @Override public String toString() { return "time-tracking-adult"; }},
        TIME_TRACKING_DIARY_VIEW { @Override public String toString() { return "time-tracking-diary-view"; }},
        TIME_TRACKING_DIARY_VIEW_TIMEOUT { @Override public String toString() { return "time-tracking-diary-view-timeout"; }},
        TIME_TRACKING_DIARY_VIEW_UNREACHABLE { @Override public String toString() { return "time-tracking-diary-view-unreachable"; }},
        /**
         * Uses camelCase rather than the dash-separated form of its neighbours; the string is sent
         * exactly as written.
         */
        EMPLOYEE_SELF_TT { @Override public String toString() { return "employeeSelfTT"; }},
        MESSAGING { @Override public String toString() { return "messaging"; }},
        MESSAGING_TIMEOUT { @Override public String toString() { return "messaging-timeout"; }},
        MESSAGING_UNREACHABLE { @Override public String toString() { return "messaging-unreachable"; }},
        MESSAGING_GROUP { @Override public String toString() { return "messaging-group"; }},
        MESSAGING_GROUP_TIMEOUT { @Override public String toString() { return "messaging-group-timeout"; }},
        MESSAGING_GROUP_UNREACHABLE { @Override public String toString() { return "messaging-group-unreachable"; }},
        MESSAGING_MESSAGES { @Override public String toString() { return "messaging-messages"; }},
        MESSAGING_MESSAGES_TIMEOUT { @Override public String toString() { return "messaging-messages-timeout"; }},
        MESSAGING_MESSAGES_UNREACHABLE { @Override public String toString() { return "messaging-messages-unreachable"; }},
        LOGOUT_CUSTOMER_MISSING { @Override public String toString() { return "logout-customer-missing"; }},
        LOGOUT_LOCATION_MISSING { @Override public String toString() { return "logout-location-missing"; }},
        LOGOUT_USER_MISSING { @Override public String toString() { return "logout-user-missing"; }},
        LOGOUT_UNAUTHORIZED_CREDENTIALS_SYNC_GATEWAY { @Override public String toString() { return "logout-unauthorized-credentials-sync-gateway"; }},
        LOGOUT_BAD_TOKEN { @Override public String toString() { return "logout-bad-token"; }},
        LOGOUT_BAD_VERSION { @Override public String toString() { return "logout-bad-version"; }},
        LOGOUT_TOKEN_EXPIRED { @Override public String toString() { return "logout-token-expired"; }},
        /**
         * Deprecated constants still compile and still send their strings if a caller passes them.
         */
        @Deprecated RESTART_DB_REPLICATION_DB_NOT_ACTIVE { @Override public String toString() { return "restart-db-replication-db-not-active"; }},
        @Deprecated RESTART_DB_REPLICATION_DB_NOT_SYNCHRONIZED { @Override public String toString() { return "restart-db-replication-db-not-synchronized"; }},
        RESTART_DB_REPLICATION_DB_OFFLINE { @Override public String toString() { return "restart-db-replication-db-offline"; }},
        RESTART_DB_REPLICATION_DB_STOPPED { @Override public String toString() { return "restart-db-replication-db-stopped"; }},
        RESTART_DB_REPLICATION_DB_IDLE_BUT_NOT_ACTIVE { @Override public String toString() { return "restart-db-replication-db-idle-but-not-active"; }};
    }

    // Categories set to App.Tracker for Parent-App
    public enum CategoryParent {
        /**
         * Several strings here match CategoryCustomer strings, for example "diary-view". Events
         * stay apart only because each enum is sent through its own tracker.
         */
        DIARY_VIEW { @Override public String toString() { return "diary-view"; }},
        DIARY_VIEW_TIMEOUT { @Override public String toString() { return "diary-view-timeout"; }},
        DIARY_VIEW_UNREACHABLE { @Override public String toString() { return "diary-view-unreachable"; }},
        DIARY_ATTENDANCES_J { @Override public String toString() { return "diary-attendances-j"; }},
        ABSENCE_ALERT { @Override public String toString() { return "absence-alert"; }},
        MEDIA { @Override public String toString() { return "media"; }},
        MEDIA_DOWNLOAD { @Override public String toString() { return "media-download"; }},
        MEDIA_TIMEOUT { @Override public String toString() { return "media-timeout"; }},
        MEDIA_UNREACHABLE { @Override public String toString() { return "media-unreachable"; }},
        KID_DOCS { @Override public String toString() { return "kid-docs"; }},
        KID_DOCS_DOWNLOAD { @Override public String toString() { return "kid-docs-download"; }},
        KID_DOCS_TIMEOUT { @Override public String toString() { return "kid-docs-timeout"; }},
        KID_DOCS_UNREACHABLE { @Override public String toString() { return "kid-docs-unreachable"; }},
        ANAMNESIS { @Override public String toString() { return "anamnesis"; }},
        ANAMNESIS_TIMEOUT { @Override public String toString() { return "anamnesis-timeout"; }},
        ANAMNESIS_UNREACHABLE { @Override public String toString() { return "anamnesis-unreachable"; }},
        CALENDAR { @Override public String toString() { return "calendar"; }},
        CALENDAR_TIMEOUT { @Override public String toString() { return "calendar-timeout"; }},
        CALENDAR_UNREACHABLE { @Override public String toString() { return "calendar-unreachable"; }},
        CALENDAR_EVENT { @Override public String toString() { return "calendar-event"; }},
        CALENDAR_EVENT_BOOK { @Override public String toString() { return "calendar-event-book"; }},
        MESSAGING { @Override public String toString() { return "messaging"; }},
        MESSAGING_TIMEOUT { @Override public String toString() { return "messaging-timeout"; }},
        MESSAGING_UNREACHABLE { @Override public String toString() { return "messaging-unreachable"; }},
        MESSAGING_GROUP { @Override public String toString() { return "messaging-group"; }},
        MESSAGING_GROUP_TIMEOUT { @Override public String toString() { return "messaging-group-timeout"; }},
        MESSAGING_GROUP_UNREACHABLE { @Override public String toString() { return "messaging-group-unreachable"; }},
        MESSAGING_MESSAGES { @Override public String toString() { return "messaging-messages"; }},
        MESSAGING_MESSAGES_TIMEOUT { @Override public String toString() { return "messaging-messages-timeout"; }},
        MESSAGING_MESSAGES_UNREACHABLE { @Override public String toString() { return "messaging-messages-unreachable"; }},
        /**
         * The PAYMENT_DEADLINE strings keep the camelCase stem "paymentDeadline" and add dash
         * suffixes, so "paymentDeadline-timeout" is reported.
         */
        PAYMENT_DEADLINE { @Override public String toString() { return "paymentDeadline"; }},
        PAYMENT_DEADLINE_TIMEOUT { @Override public String toString() { return "paymentDeadline-timeout"; }},
        PAYMENT_DEADLINE_UNREACHABLE { @Override public String toString() { return "paymentDeadline-unreachable"; }},
        LOGOUT_BAD_TOKEN { @Override public String toString() { return "logout-bad-token"; }},
        LOGOUT_BAD_VERSION { @Override public String toString() { return "logout-bad-version"; }},
        LOGOUT_TOKEN_EXPIRED { @Override public String toString() { return "logout-token-expired"; }};
    }

    // Actions
    public enum Action {
        /**
         * Both send methods take this one set of actions, so the same action strings appear under
         * both trackers.
         */
        INSERT { @Override public String toString() { return "insert"; }},
        UPDATE { @Override public String toString() { return "update"; }},
        DELETE { @Override public String toString() { return "delete"; }},
        GET { @Override public String toString() { return "get"; }},
        ERROR { @Override public String toString() { return "error"; }};
    }

    // Events for Customer-App
    public static void sendEventCustomer(CategoryCustomer category, Action action) {
        // When analytics is disabled, nothing runs: no tracker or customer code is read, and
        // nothing is logged.
        if (App.isGoogleAnalyticsEnabled()) {
            // Customer-app events go to their own tracker, apart from the parent-app tracker used
            // in sendEventParent.
            Tracker tracker = App.getTrackerCustomerApp();
            // The customer code becomes the event label, so one category and action pair can be
            // split by customer in the reports.
            String customerCode = DatabaseUtils.getCurrentCustomerCode();

            // Example: sendEventCustomer(CategoryCustomer.DIARY_VIEW, Action.GET) sends category
            // "diary-view", action "get", and the current customer code as label. No event value
            // is set.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category.toString())
                    .setAction(action.toString())
                    .setLabel(customerCode)
                    .build());

            // The log line records the app, the category and the action, but not the label, so the
            // customer code does not appear in the log.
            LogUtils.i(TAG, "Send event: customer-app - " + category.toString() + " - " + action.toString());
        }
    }

    // Events for Parent-App
    public static void sendEventParent(CategoryParent category, Action action) {
        // Same gate as sendEventCustomer; a disabled state skips the parent tracker lookup and the
        // log line.
        if (App.isGoogleAnalyticsEnabled()) {
            // The parent tracker is separate from the customer tracker, so the shared category
            // strings are reported apart.
            Tracker tracker = App.getTrackerParentApp();
            // In the parent app the customer code comes from ParentAppUtils rather than
            // DatabaseUtils. Only the source of the label differs from sendEventCustomer.
            String customerCode = ParentAppUtils.getCurrentCustomerCode();

            // Built the same way as the customer event: category and action from the enums'
            // toString, with the customer code as label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category.toString())
                    .setAction(action.toString())
                    .setLabel(customerCode)
                    .build());

            // The "parent-app" prefix in the log tells these entries apart from customer-app
            // entries that share a category string.
            LogUtils.i(TAG, "Send event: parent-app - " + category.toString() + " - " + action.toString());
        }
    }
}
