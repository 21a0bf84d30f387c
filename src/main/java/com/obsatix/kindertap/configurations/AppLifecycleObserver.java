/*
 * Ties the WebSocket connection and notifications to app visibility, using the process-level
 * lifecycle events that App.onCreate registers it for. Going to the foreground reconnects only in
 * parent or customer mode, while going to the background always disconnects, mutes video and
 * clears notifications.
 */
package com.obsatix.kindertap.configurations;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.services.WSService;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

public class AppLifecycleObserver implements LifecycleObserver {
    private static final String TAG = "AppLifecycleObserver";

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        LogUtils.d(TAG, "App went to foreground");

        // WSService
        if (App.getAppState() == App.AppState.PARENT || App.getAppState() == App.AppState.CUSTOMER) {
            // Time-tracking and ND states never reconnect here, and a null service means the bind
            // started in onCreate has not completed yet.
            WSService wsService = App.getWSService();
            if (wsService != null) {
                wsService.startConnection();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        LogUtils.d(TAG, "App went to background");

        PreferenceUtils.setBooleanValue(R.string.preference_media_video_player_volume_enabled, false);

        // WSService
        WSService wsService = App.getWSService();
        if (wsService != null) {
            wsService.stopConnection();
        }

        // clear all notification messages
        NotificationUtils.cancelAllNotification(true);
    }
}
