/*
 * Creates, edits and deletes kid attendance and justification documents through DatabaseUtils.
 * Inserts and deletes also send an event through GoogleAnalyticsUtils. An attendance stores inDate
 * and outDate strings, plus an adult and a manual flag for each side, and documents created or
 * times edited here are marked manual with an empty adult. Each edit reads the document by id and
 * returns false if it is missing or a date cannot be built or validated. Otherwise it changes the
 * fields and returns the result of updateDocument. Both new document types store the current
 * location from preferences as a one-item locations list.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, and each call does its own reads and writes with no state kept
 * between calls.
 */
public class AttendancesUtils {

    // Empty constructor
    public AttendancesUtils() {
    }

    /***************************************************************************************************
     * Create new attendances
     **************************************************************************************************/
    public static boolean insertAttendances(List<KidInfo> kidInfoList, Date selectedDate, String commonInTime, String commonOutTime) {
        // Return (false if any document could not be created)
        boolean returnValue = true;
        // Insert into database
        int year = FormatUtils.getYear(selectedDate);
        int month = FormatUtils.getMonth(selectedDate);
        int dayOfMonth = FormatUtils.getDay(selectedDate);
        // Iterate the children selected
        for (KidInfo kidInfo : kidInfoList) {
            // The in time comes from the kid's own in time, else from commonInTime. With neither,
            // the kid is skipped and the result stays true. Only hour and minute are taken from
            // either source, and the day always comes from selectedDate.
            Date inDateTime = null;
            if (kidInfo.getKidInTime() != null) {
                // Add date and time of in date time
                inDateTime = FormatUtils.getDateTime(year, month, dayOfMonth,
                        FormatUtils.getHourOfDay(kidInfo.getKidInTime()),
                        FormatUtils.getMinuteOfHour(kidInfo.getKidInTime()));
            } else if (commonInTime != null) {
                // Add date and common time of in date time
                inDateTime = FormatUtils.getDateTime(year, month, dayOfMonth,
                        FormatUtils.getHourOfDay(commonInTime),
                        FormatUtils.getMinuteOfHour(commonInTime));
            } else {
                // No in time available: skip this kid
                continue;
            }

            // Out date
            Date outDateTime = null;
            // The out time follows the source of the in time. A kid with its own in time uses only
            // its own out time, so commonOutTime is ignored for it, while a kid using commonInTime
            // takes commonOutTime. Example: own in time set, own out time null and commonOutTime
            // set gives a null outDateTime.
            if (kidInfo.getKidInTime() != null && kidInfo.getKidOutTime() != null) {
                // Add date and time of out date time
                outDateTime = FormatUtils.getDateTime(year, month, dayOfMonth,
                        FormatUtils.getHourOfDay(kidInfo.getKidOutTime()),
                        FormatUtils.getMinuteOfHour(kidInfo.getKidOutTime()));
            } else if (kidInfo.getKidInTime() == null && commonOutTime != null) {
                // Add date and common time of out date time
                outDateTime = FormatUtils.getDateTime(year, month, dayOfMonth,
                        FormatUtils.getHourOfDay(commonOutTime),
                        FormatUtils.getMinuteOfHour(commonOutTime));
            } else {
                // Out date is optional
            }

            // Fields
            Map<String, Object> document_inserted = new HashMap<>();
            document_inserted.put("customer", kidInfo.getKidCustomer());
            document_inserted.put("inAdult", "");
            document_inserted.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(inDateTime));
            // Both sides are flagged manual with empty adult fields, and reverseAttendance later
            // reads these manual flags.
            document_inserted.put("inManual", true);
            document_inserted.put("kid", kidInfo.getKidId());
            // One-item list holding the current login location from preferences.
            document_inserted.put("locations", new ArrayList<>(Arrays.asList(PreferenceUtils.getStringValue(R.string.preference_login_current_location))));
            document_inserted.put("outAdult", "");
            // outDateTime may be null here when no out time applies, and the stored value is
            // whatever FormatUtils returns for null.
            document_inserted.put("outDate", FormatUtils.getStringDate_dbAttendanceFormat(outDateTime));
            document_inserted.put("outManual", true);
            document_inserted.put("type", "attendanceKid");
            // Log
            LogUtils.e("ATT_KID", kidInfo.getKidId() + " - " + kidInfo.getKidInTime() + " - " + kidInfo.getKidOutTime());
            // Track
            GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_ATTENDANCES, GoogleAnalyticsUtils.Action.INSERT);
            // Create document
            if (DatabaseUtils.createDocument(document_inserted) == null) {
                // One failed insert does not stop the loop. The remaining kids are still inserted,
                // the analytics event has already been sent for each kid, and the method returns
                // false at the end. An empty list returns true.
                returnValue = false;
            }
        }
        // Return
        return returnValue;
    }

    /***************************************************************************************************
     * Add justification
     **************************************************************************************************/
    public static boolean insertJustification(Map<String, Object> adult, KidInfo kidInfo, Date selectedDate, String justification_notes) {
        // Return
        boolean returnValue = false;
        // Create a new justification
        Map<String, Object> document_justification = new HashMap<>();
        document_justification.put("customer", kidInfo.getKidCustomer());
        // The whole adult map is stored, not an id, and showJustificationDetails later reads its
        // name field.
        document_justification.put("adult", adult);
        document_justification.put("date", FormatUtils.getISO8601_yyyyMMdd(selectedDate));
        // Notes are stored only when non-empty, so otherwise the key is absent.
        if (justification_notes != null && justification_notes.length() > 0) {
            document_justification.put("notes", justification_notes);
        }
        document_justification.put("kid", kidInfo.getKidId());
        document_justification.put("locations", new ArrayList<>(Arrays.asList(PreferenceUtils.getStringValue(R.string.preference_login_current_location))));
        document_justification.put("type", "attendanceKidJ");
        // Track justification inserted event
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_ATTENDANCES_J, GoogleAnalyticsUtils.Action.INSERT);
        // Create document
        if (DatabaseUtils.createDocument(document_justification) != null) {
            // Returns true only when createDocument gives a non-null result. The analytics event
            // above is sent either way.
            returnValue = true;
        }
        // Return
        return returnValue;
    }

    /***************************************************************************************************
     * Show justification details
     **************************************************************************************************/
    public static void showJustificationDetails(Context context, Map<String, Object> justification) {
        //Check justification
        if (justification == null) {
            return;
        }
        // Parameters
        String adult = "";
        // adult stays empty when the key is missing, the value is not a map, or it has no name.
        if (justification.containsKey("adult") && justification.get("adult") instanceof Map) {
            Map<String, Object> justification_adult = (Map<String, Object>) justification.get("adult");
            if (justification_adult.containsKey("name") && justification_adult.get("name") != null) {
                adult = (String) justification_adult.get("name");
            }
        }
        // cDate is read with toString(), so the document must contain it. It is parsed as a
        // database timestamp and printed in a friendly format.
        String message = "";
        // Date
        message += "\n" + App.getContext().getString(R.string.attendances_justification_added_at) + ": " + FormatUtils.printDateAndTimeFriendly(FormatUtils.getDateTimeFromString_dbFormat(justification.get("cDate").toString()));
        message += "\n\n";
        // Adult
        message += App.getContext().getString(R.string.attendances_justification_added_by) + ": " + adult;
        // Notes
        if (justification.containsKey("notes") && justification.get("notes") != null && ((String) justification.get("notes")).length() > 0) {
            // The notes line appears only for a non-empty string, which matches
            // insertJustification storing notes only when they are given.
            message += "\n\n" + App.getContext().getString(R.string.translate_notes) + ": " + (String) justification.get("notes");
        }
        // Show dialog message
        AppUtils.showAlertDialog(context, message, App.getContext().getString(R.string.attendances_justification_details), R.drawable.ic_absence);
    }

    /***************************************************************************************************
     * Delete attendance
     **************************************************************************************************/
    public static boolean deleteAttendance(String idAttendance) {
        // Track delete attendance event
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_ATTENDANCES, GoogleAnalyticsUtils.Action.DELETE);
        // Return
        return DatabaseUtils.deleteDocument(idAttendance);
    }

    /***************************************************************************************************
     * Delete justification
     **************************************************************************************************/
    public static boolean deleteJustification(String idJustification) {
        // Track delete justification event
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.DIARY_ATTENDANCES_J, GoogleAnalyticsUtils.Action.DELETE);
        // Return
        return DatabaseUtils.deleteDocument(idJustification);
    }

    /***************************************************************************************************
     * Remove out date (for action 'from attendance to absence')
     **************************************************************************************************/
    public static boolean removeOutDate(String idAttendance) {
        // Get attendance
        Map<String, Object> attendance = DatabaseUtils.readDocument(idAttendance);
        // Check
        if (attendance == null) {
            // A missing document returns false before anything is written.
            return false;
        }
        // Update attendance
        attendance.put("outDate", "");
        // inDate is left as is. Only the out side is cleared and flagged manual, so the record
        // keeps just its in time.
        attendance.put("outAdult", "");
        attendance.put("outManual", true);
        // Update document
        return DatabaseUtils.updateDocument(idAttendance, attendance);
    }

    /***************************************************************************************************
     * Reverse attendance (in becames out)
     **************************************************************************************************/
    public static boolean reverseAttendance(String idAttendance) {
        // Get attendance
        Map<String, Object> attendance = DatabaseUtils.readDocument(idAttendance);
        // Check
        if (attendance == null) {
            return false;
        }
        // Check if both in and out are automatic and there is an out date
        if (attendance.containsKey("inManual") && (Boolean) attendance.get("inManual") == false
                && attendance.containsKey("outDate") && attendance.get("outDate") != null && ((String) attendance.get("outDate")).isEmpty() == false
                && attendance.containsKey("outManual") && (Boolean) attendance.get("outManual") == false) {
            // Nothings else to do
            return false;
        } else if (attendance.containsKey("outDate") && attendance.get("outDate") != null && ((String) attendance.get("outDate")).isEmpty() == false
                && attendance.containsKey("outManual") && (Boolean) attendance.get("outManual") == false) {
            // Reverse
            Object inAdult = attendance.get("inAdult");
            // Reached when the out side is automatic and has a date, but the in side is manual or
            // has no inManual key. When both sides are automatic, the method returns false above
            // without writing. Here the out date, adult and flag move to the in side, the old in
            // adult and flag move to the out side, and outDate itself is not changed.
            Object inManual = attendance.get("inManual");
            attendance.put("inDate", attendance.get("outDate"));
            attendance.put("inAdult", attendance.get("outAdult"));
            attendance.put("inManual", attendance.get("outManual"));
            attendance.put("outAdult", inAdult);
            attendance.put("outManual", inManual);
        } else {
            // Reverse
            Object outAdult = attendance.get("outAdult");
            // Covers every other case, including a missing or empty outDate or a manual out side.
            // The in date, adult and flag are copied to the out side, and inDate is not changed.
            Object outManual = attendance.get("outManual");
            attendance.put("outDate", attendance.get("inDate"));
            attendance.put("outAdult", attendance.get("inAdult"));
            attendance.put("outManual", attendance.get("inManual"));
            // With no previous out adult, the inAdult key is removed rather than set to null.
            if (outAdult == null) {
                attendance.remove("inAdult");
            } else {
                attendance.put("inAdult", outAdult);
            }
            // With no previous out flag, the in side is marked manual. Example: with inManual
            // false and no outManual key, the result has outDate equal to the old inDate,
            // outManual false and inManual true.
            if (outManual == null) {
                attendance.put("inManual", true);
            } else {
                attendance.put("inManual", outManual);
            }
        }
        // Update document
        return DatabaseUtils.updateDocument(idAttendance, attendance);
    }

    /***************************************************************************************************
     * Update attendance in date
     **************************************************************************************************/
    public static boolean updateInDate(String idAttendance, int hourOfDay, int minuteOfHour) {
        // Get attendance
        Map<String, Object> attendance = DatabaseUtils.readDocument(idAttendance);
        // Check
        if (attendance == null) {
            return false;
        }
        // Get old in date
        Date currentInDate = FormatUtils.getDateTimeFromString((String) attendance.get("inDate"));
        // A null result here aborts the edit, because the stored day is needed to build the new
        // time.
        if (currentInDate == null) {
            return false;
        }
        // Create new in date
        Date newInDate = FormatUtils.getDateTime(FormatUtils.getYear(currentInDate), FormatUtils.getMonth(currentInDate), FormatUtils.getDay(currentInDate), hourOfDay, minuteOfHour);
        // The new time keeps the year, month and day of the stored inDate and replaces only hour
        // and minute. Example: a stored in time of 08:10, with 9 and 0, gives 09:00 on that same
        // day.
        if (newInDate == null) {
            return false;
        }
        // Get out date
        Date currentOutDate = FormatUtils.getDateTimeFromString((String) attendance.get("outDate"));
        // The order is checked only when an out date exists and parses, so an attendance without
        // one accepts any in time.
        if (currentOutDate != null && ValidationUtils.validateSchedule(newInDate, currentOutDate) == false) {
            return false;
        }
        // Update attendance
        attendance.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(newInDate));
        // An edited in time loses its adult and is marked manual.
        attendance.put("inAdult", "");
        attendance.put("inManual", true);
        // Update document
        return DatabaseUtils.updateDocument(idAttendance, attendance);
    }

    /***************************************************************************************************
     * Update attendance out date
     **************************************************************************************************/
    public static boolean updateOutDate(String idAttendance, int hourOfDay, int minuteOfHour) {
        // Get attendance
        Map<String, Object> attendance = DatabaseUtils.readDocument(idAttendance);
        // Check
        if (attendance == null) {
            return false;
        }
        // Get in date
        Date currentInDate = FormatUtils.getDateTimeFromString((String) attendance.get("inDate"));
        if (currentInDate == null) {
            return false;
        }
        // Create new out date
        Date newOutDate = FormatUtils.getDateTime(FormatUtils.getYear(currentInDate), FormatUtils.getMonth(currentInDate), FormatUtils.getDay(currentInDate), hourOfDay, minuteOfHour);
        // The out time is built on the in date's day, so it always falls on the same day as the in
        // time, with the hour and minute taken from the caller.
        if (newOutDate == null) {
            return false;
        }
        // Check if new out date is after in date
        if (ValidationUtils.validateSchedule(currentInDate, newOutDate) == false) {
            // validateSchedule gets the stored in date first and the new out date second. A false
            // result leaves the document unchanged.
            return false;
        }
        // Update attendance
        attendance.put("outDate", FormatUtils.getStringDate_dbAttendanceFormat(newOutDate));
        // As in updateInDate, the edited side loses its adult and is marked manual.
        attendance.put("outAdult", "");
        attendance.put("outManual", true);
        // Update document
        return DatabaseUtils.updateDocument(idAttendance, attendance);
    }
}
