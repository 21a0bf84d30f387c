/*
 * Filters the place ids saved as time-tracker locations. It keeps only those that are non-empty,
 * have the attendances module enabled in the current subscription, and still resolve to a
 * non-empty place document.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SubscriptionInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * A {@link java.lang.Class} handling time tracking operations.
 */
public class TimeTrackingUtils {

    private TimeTrackingUtils() { }

    public static ArrayList<String> getTimeTrackerLocationsExistingAndEnabled()
    {
        SubscriptionInfo subscription = DatabaseUtils.getCurrentSubscription();

        // An absent or wrongly typed preference yields an empty list and thus an empty result.
        ArrayList<String> timeTrackerLocations = PreferenceUtils.getStringListValue(R.string.preference_time_tracker_locations);
        ArrayList<String> timeTrackerLocationsExistingAndEnabled = new ArrayList<>();

        for (String placeId : timeTrackerLocations)
        {
            if (placeId != null && !placeId.isEmpty())
            {
                // Check that the attendances module is enabled for this place
                if (subscription.verifyModule(placeId, SubscriptionInfo.ModuleType.ATTENDANCES))
                {
                    Map<String, Object> place = DatabaseUtils.readDocument(placeId);
                    if (place != null && place.size() > 0)
                    {
                        timeTrackerLocationsExistingAndEnabled.add(placeId);
                    }
                }
            }
        }

        // The result keeps the order of the stored list, and nothing is written back to
        // preferences.
        return timeTrackerLocationsExistingAndEnabled;
    }
}
