/*
 * Checks that an end time does not come before its start time, and the alert variants show a
 * dialog with a specific message when the check fails.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;

import com.obsatix.kindertap.R;

import java.util.Date;

public class ValidationUtils {

    ///////////////////////////////////////////////////////////
    // Methods
    public static boolean validateStartStopTimesWithAlert(String startTime, String stopTime, Context context) {
        // On failure an alert is shown and false is returned, so the caller only has to stop on
        // false.
        if (!validateSchedule(startTime, stopTime)) {
            AppUtils.showAlertDialog(context, context.getString(R.string.validate_error_start_stop_times_not_compatible));
            return (false);
        } // if

        return (true);
    } // validateStartStopTimesWithAlert

    public static boolean validateInOutTimesWithAlert(String inTime, String outTime, Context context) {
        if (!validateSchedule(inTime, outTime)) {
            AppUtils.showAlertDialog(context, context.getString(R.string.validate_error_in_out_times_not_compatible));
            return (false);
        } // if

        return (true);
    } // validateInOutTimesWithAlert

    public static boolean validateSchedule(String startTime, String stopTime) {
        // Both times are placed on the same day, 1 January 2000, so only the hour and minute
        // extracted by FormatUtils are compared.
        return (
                validateSchedule(
                        FormatUtils.getDateTime(2000, 1, 1, FormatUtils.getHourOfDay(startTime), FormatUtils.getMinuteOfHour(startTime)),
                        FormatUtils.getDateTime(2000, 1, 1, FormatUtils.getHourOfDay(stopTime), FormatUtils.getMinuteOfHour(stopTime))
                )
        );
    } // validateSchedule(String, String)

    public static boolean validateSchedule(Date in, Date out) {
        // Equal times are accepted, and a null on either side fails the check.
        return (in!=null && out!=null && in.compareTo(out)<=0);
    } // validateSchedule(Date, Date)

} // class ValidationUtils
