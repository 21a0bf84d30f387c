/*
 * Resolves a settings object from two nested maps, a per-scope bean and a system-wide fallback
 * bean, into typed fields and serves them through getters. The constructor first picks each
 * section map, then fills every field with a built-in default, then overwrites only the fields
 * whose keys are present in the chosen section. The general prefs section is merged key by key,
 * while the diary, observation and attendance sections are each taken whole from whichever bean
 * has them. getSchedule turns the start-sorted DailySchedule list into one time window per post
 * subtype, falling back to fixed windows when nothing matches. The list getters return new lists,
 * so adding to or removing from a returned list leaves the stored one unchanged.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsInfo
{
    /**
     * Starts as an empty map so the system-wide merge below has a target even when the per-scope
     * bean has no usable prefs section; when that section exists it replaces this map, and the
     * merge then writes into that same map object.
     */
    private Map<String, Object> prefsMap = new HashMap<>();
    /**
     * This and the two section maps below stay null unless one of the beans holds the key with a
     * non-null value; a null section leaves its fields at the defaults.
     */
    private Map<String, Object> prefsDiaryMap;
    private Map<String, Object> prefsObsMap;
    private Map<String, Object> prefsAttendanceMap;

    private boolean attendanceRealTime;

    private int attendanceRealTimeDelay;
    private String attendanceDefaultInTime, attendanceDefaultOutTime;

    private int passwordExpiration;

    private String timeZone;

    private List<Map<String, Object>> messagingEmployeePermission;

    private List<String> diarySubtypeDisabled;
    private List<String> diaryFoodQuantities, diaryPeeQuantities, diaryPooQuantities;
    private int diaryFoodQuantityDefault, diaryPeeQuantityDefault, diaryPooQuantityDefault;
    private List<DailySchedule> dailySchedules;

    private boolean diaryPostMediaEnabled, diaryPostOnlyIfPresent;
    private String diaryPostTimeStart;
    private int diaryPostDelay;

    private boolean obsInsertFromMediaEnabled;

    private String absenceAlertEnable, absenceAlertTimeStart;
    private List<String> absenceAlertNotifications;

    private boolean anamnesisEnable;
    private List<Map<String, Object>> anamnesisForms;

    private String employeeSelfTT;

    /**
     * Either bean may be null. Values are read with direct casts, so numeric keys must hold a Long
     * and flags a Boolean for the unboxing casts below to succeed.
     */
    public PrefsInfo(Map<String, Object> sysPrefsBean, Map<String, Object> prefsBean)
    {
        if (prefsBean != null)
        {
            // instanceof already rejects null, so a missing or non-map prefs entry leaves prefsMap
            // as the empty map.
            if (prefsBean.containsKey("prefs") && prefsBean.get("prefs") != null && prefsBean.get("prefs") instanceof Map)
                prefsMap = (Map<String, Object>) prefsBean.get("prefs");
        }
        if (sysPrefsBean != null)
        {
            if (sysPrefsBean.containsKey("prefs") && sysPrefsBean.get("prefs") != null && sysPrefsBean.get("prefs") instanceof Map)
            {
                // If a key in Prefs is not set, take its value from sysPrefs
                Map<String, Object> tmpPrefs = (Map<String, Object>) sysPrefsBean.get("prefs");
                if (tmpPrefs != null)
                {
                    for (String key : tmpPrefs.keySet())
                    {
                        // Per-scope keys win: a system value is copied only when prefsMap lacks
                        // the key and the system value is non-null. Example: per-scope {timeZone:
                        // "A"} and system {timeZone: "B", passwordExpiration: 90} merge to
                        // {timeZone: "A", passwordExpiration: 90}.
                        if (!prefsMap.containsKey(key) && tmpPrefs.get(key) != null)
                            prefsMap.put(key, tmpPrefs.get(key));
                    }
                }
            }
        }

        // Unlike prefs, section maps are not merged: when the per-scope bean has a non-null
        // prefsDiary, no system prefsDiary key is used, even one the per-scope map lacks.
        if (prefsBean != null && prefsBean.containsKey("prefsDiary") && prefsBean.get("prefsDiary") != null)
            prefsDiaryMap = (Map<String, Object>) prefsBean.get("prefsDiary");
        else if (sysPrefsBean != null && sysPrefsBean.containsKey("prefsDiary") && sysPrefsBean.get("prefsDiary") != null)
            prefsDiaryMap = (Map<String, Object>) sysPrefsBean.get("prefsDiary");

        // Same whole-map precedence as prefsDiary.
        if (prefsBean != null && prefsBean.containsKey("prefsObs") && prefsBean.get("prefsObs") != null)
            prefsObsMap = (Map<String, Object>) prefsBean.get("prefsObs");
        else if (sysPrefsBean != null && sysPrefsBean.containsKey("prefsObs") && sysPrefsBean.get("prefsObs") != null)
            prefsObsMap = (Map<String, Object>) sysPrefsBean.get("prefsObs");

        if (prefsBean != null && prefsBean.containsKey("prefsAttendance") && prefsBean.get("prefsAttendance") != null)
            prefsAttendanceMap = (Map<String, Object>) prefsBean.get("prefsAttendance");
        else if (sysPrefsBean != null && sysPrefsBean.containsKey("prefsAttendance") && sysPrefsBean.get("prefsAttendance") != null)
            prefsAttendanceMap = (Map<String, Object>) sysPrefsBean.get("prefsAttendance");

        // Must run after the section maps are chosen and before the reads below, because each read
        // overwrites a field only when its key is present; calling it later would wipe the
        // configured values.
        initializeWithDefaultValues();

        if (prefsMap != null)
        {
            if (prefsMap.containsKey("attendanceRealTime"))
                attendanceRealTime = (Boolean) prefsMap.get("attendanceRealTime");
            if (prefsMap.containsKey("attendanceRealTimeDelay"))
                attendanceRealTimeDelay = (int) (long) prefsMap.get("attendanceRealTimeDelay");
            if (prefsMap.containsKey("attendanceDefaultInTime"))
                attendanceDefaultInTime = (String) prefsMap.get("attendanceDefaultInTime");
            if (prefsMap.containsKey("attendanceDefaultOutTime"))
                attendanceDefaultOutTime = (String) prefsMap.get("attendanceDefaultOutTime");
            if (prefsMap.containsKey("passwordExpiration"))
                passwordExpiration = (int) (long) prefsMap.get("passwordExpiration");
            if (prefsMap.containsKey("timeZone"))
                timeZone = (String) prefsMap.get("timeZone");
            // The list is stored as given, without checking the element types.
            if (prefsMap.containsKey("messagingEmployeePermission"))
                messagingEmployeePermission = (ArrayList) prefsMap.get("messagingEmployeePermission");
        }

        if (prefsDiaryMap != null)
        {
            if (prefsDiaryMap.containsKey("subtypeDisabled"))
                diarySubtypeDisabled = (ArrayList) prefsDiaryMap.get("subtypeDisabled");
            if (prefsDiaryMap.containsKey("foodQuantities"))
                diaryFoodQuantities = (ArrayList) prefsDiaryMap.get("foodQuantities");
            if (prefsDiaryMap.containsKey("peeQuantities"))
                diaryPeeQuantities = (ArrayList) prefsDiaryMap.get("peeQuantities");
            if (prefsDiaryMap.containsKey("pooQuantities"))
                diaryPooQuantities = (ArrayList) prefsDiaryMap.get("pooQuantities");
            if (prefsDiaryMap.containsKey("foodQuantityDefault"))
                diaryFoodQuantityDefault = (int) (long) prefsDiaryMap.get("foodQuantityDefault");
            if (prefsDiaryMap.containsKey("peeQuantityDefault"))
                diaryPeeQuantityDefault = (int) (long) prefsDiaryMap.get("peeQuantityDefault");
            if (prefsDiaryMap.containsKey("pooQuantityDefault"))
                diaryPooQuantityDefault = (int) (long) prefsDiaryMap.get("pooQuantityDefault");
            // A present dailySchedules key replaces the default list even when its value is null
            // or every entry is rejected, leaving the list empty.
            if (prefsDiaryMap.containsKey("dailySchedules"))
            {
                dailySchedules = new ArrayList<>();
                List tmpDailySchedules = (ArrayList) prefsDiaryMap.get("dailySchedules");
                if (tmpDailySchedules != null)
                {
                    for (int i = 0; i < tmpDailySchedules.size(); i++)
                    {
                        // Entries missing subtype or timeStart, or whose subtype does not parse,
                        // come back as null and are skipped.
                        DailySchedule newDailySchedule = DailySchedule.newInstance((Map<String, Object>) tmpDailySchedules.get(i));
                        if (newDailySchedule != null)
                            dailySchedules.add(newDailySchedule);
                    }
                }
                // getSchedule depends on this ascending start-time order when it walks the list;
                // Collections.sort is stable, so schedules with equal start times keep their
                // configured order.
                Collections.sort(dailySchedules);
            }
            if (prefsDiaryMap.containsKey("postMediaEnabled"))
                diaryPostMediaEnabled = (Boolean) prefsDiaryMap.get("postMediaEnabled");
            if (prefsDiaryMap.containsKey("postOnlyIfPresent"))
                diaryPostOnlyIfPresent = (Boolean) prefsDiaryMap.get("postOnlyIfPresent");
            if (prefsDiaryMap.containsKey("postTimeStart"))
                diaryPostTimeStart = (String) prefsDiaryMap.get("postTimeStart");
            if (prefsDiaryMap.containsKey("postDelay"))
                diaryPostDelay = (int) (long) prefsDiaryMap.get("postDelay");
        }

        if (prefsObsMap != null)
        {
            if (prefsObsMap.containsKey("insertFromMediaEnabled"))
                obsInsertFromMediaEnabled = (Boolean) prefsObsMap.get("insertFromMediaEnabled");
        }

        if (prefsAttendanceMap != null)
        {
            if (prefsAttendanceMap.containsKey("absenceAlertEnable"))
                absenceAlertEnable = (String) prefsAttendanceMap.get("absenceAlertEnable");
            if (prefsAttendanceMap.containsKey("absenceAlertTimeStart"))
                absenceAlertTimeStart = (String) prefsAttendanceMap.get("absenceAlertTimeStart");
            if (prefsAttendanceMap.containsKey("absenceAlertNotifications"))
                absenceAlertNotifications = (ArrayList) prefsAttendanceMap.get("absenceAlertNotifications");
            if (prefsAttendanceMap.containsKey("anamnesisEnable"))
                anamnesisEnable = (Boolean) prefsAttendanceMap.get("anamnesisEnable");
            if (prefsAttendanceMap.containsKey("anamnesisForms"))
            {
                // The list and its form maps come straight from the chosen bean, so the internalId
                // tags are written into those same maps.
                anamnesisForms = (ArrayList) prefsAttendanceMap.get("anamnesisForms");
                // Example: three forms get internalId "0", "1" and "2", which getAnamnesisForm
                // looks up; any internalId a form already had is overwritten.
                if (anamnesisForms != null)
                {
                    // Tag each form with its position as internalId
                    for (int i = 0; i < anamnesisForms.size(); i++)
                        anamnesisForms.get(i).put("internalId", String.valueOf(i));
                }
            }
            if (prefsAttendanceMap.containsKey("employeeSelfTT"))
                employeeSelfTT = (String) prefsAttendanceMap.get("employeeSelfTT");
        }
    }

    /**
     * Sets every configurable field to its fallback; the constructor's overrides rely on this
     * having run first.
     */
    private void initializeWithDefaultValues()
    {
        attendanceRealTime = true;
        attendanceRealTimeDelay = 20;
        // FormatUtils builds the time in its database format from hour and minute, here 8:00 for
        // the in time and 13:00 for the out time.
        attendanceDefaultInTime = FormatUtils.getStringTime_dbFormat(8, 0);
        attendanceDefaultOutTime = FormatUtils.getStringTime_dbFormat(13, 0);
        passwordExpiration = -1;
        timeZone = null;
        messagingEmployeePermission = new ArrayList<>();
        // Arrays.asList gives fixed-size lists; the quantity getters return copies, so callers can
        // still resize what they receive.
        diarySubtypeDisabled = Arrays.asList("dinner");
        diaryFoodQuantities = Arrays.asList("Niente", "Poco", "Abbastanza", "Tutto", "Bis");
        diaryPeeQuantities = Arrays.asList("Zero volte", "Poca", "Abbastanza", "Tanta");
        diaryPooQuantities = Arrays.asList("Zero volte", "Una volta", "Due volte", "Tre volte");
        // Defaults are indexes into the lists above: food 3 is "Tutto", pee 2 is "Abbastanza", poo
        // 1 is "Una volta".
        diaryFoodQuantityDefault = 3;
        diaryPeeQuantityDefault = 2;
        diaryPooQuantityDefault = 1;
        dailySchedules = new ArrayList<>();
        diaryPostMediaEnabled = false;
        diaryPostOnlyIfPresent = false;
        diaryPostTimeStart = null;
        diaryPostDelay = 10;
        obsInsertFromMediaEnabled = false;
        // Stored as a string rather than a flag; "no" makes isAbsenceAlertEnabledForKidOrAll
        // return false.
        absenceAlertEnable = "no";
        absenceAlertTimeStart = null;
        absenceAlertNotifications = new ArrayList<>();
        anamnesisEnable = false;
        anamnesisForms = new ArrayList<>();
        employeeSelfTT = "no";
    }

    // From DailySchedules
    public DailySchedule getSchedule(PostUtils.PostSubtype postSubtype)
    {
        // If there are no dailySchedules set or no valid dailySchedule could be extracted, use 'default' values
        if (dailySchedules != null && !dailySchedules.isEmpty())
        {
            // ACTIVITY and NAP may have several windows a day, so the current time picks one;
            // every other subtype takes a single match.
            if (postSubtype == PostUtils.PostSubtype.ACTIVITY || postSubtype == PostUtils.PostSubtype.NAP)
            {
                // If subtype is ACTIVITY or NAP, there can be multiple dailySchedules.
                // Find and select the one having the larger timeStart, and which is before current time.
                // If it's not found, return the one having the smaller timeStart.
                DailySchedule dailySchedule_larger_low = null;
                // The current time is wrapped in a throwaway DailySchedule so compareTo, which
                // looks only at start times, can compare it with each window.
                String currentTimeStr = FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime());
                DailySchedule currentTimeSchedule = DailySchedule.newInstance(postSubtype, currentTimeStr, currentTimeStr);
                for (DailySchedule dailySchedule : dailySchedules)
                {
                    if (dailySchedule.postSubtype == postSubtype)
                    {
                        // The first match is always taken, then each later match that starts at or
                        // before now; the first match starting after now ends the search. Example:
                        // ACTIVITY at 09:00, 10:30 and 14:00 with now 11:00 returns 10:30; with
                        // now 08:00 it returns 09:00.
                        if (dailySchedule_larger_low == null || dailySchedule.compareTo(currentTimeSchedule) <= 0)
                            dailySchedule_larger_low = dailySchedule;
                        else
                            return dailySchedule_larger_low;
                    }
                }
                // Null only when no schedule of this subtype exists, in which case control falls
                // through to the fixed defaults.
                if (dailySchedule_larger_low != null)
                    return dailySchedule_larger_low;
            }
            else
            {
                // The list is sorted, so the first match is the earliest-starting one; later
                // schedules of the same subtype are ignored.
                for (DailySchedule dailySchedule : dailySchedules)
                {
                    if (dailySchedule.postSubtype == postSubtype)
                        return dailySchedule;
                }
            }
        }

        // Reached when no schedules are set or none matches the subtype; each listed subtype gets
        // a fixed window, for example LUNCH from 11:30 to 12:30.
        switch (postSubtype)
        {
            case SNACK_MORNING:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(9, 30), FormatUtils.getStringTime_dbFormat(10, 0));
            case LUNCH:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(11, 30), FormatUtils.getStringTime_dbFormat(12, 30));
            case NAP:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(12, 30), FormatUtils.getStringTime_dbFormat(15, 0));
            case SNACK_AFTERNOON:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(16, 0), FormatUtils.getStringTime_dbFormat(16, 30));
            case DINNER:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(18, 30), FormatUtils.getStringTime_dbFormat(19, 30));
            case ACTIVITY:
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(10, 0), FormatUtils.getStringTime_dbFormat(11, 0));
            // Subtypes without a fixed window get one starting now, with the stop taken from
            // FormatUtils.addMinutesInSameDay 60 minutes later.
            default:
                // Return a 1h window starting at current time
                return DailySchedule.newInstance(postSubtype, FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime()),
                        FormatUtils.getStringTime_dbFormat(FormatUtils.addMinutesInSameDay(FormatUtils.getCurrentDateTime(), 60)));
        }
    }

    // From Prefs
    public boolean isAttendanceRealTime()
    { return attendanceRealTime; }

    public int getAttendanceRealTimeDelay()
    { return attendanceRealTimeDelay; }

    public String getAttendanceDefaultInTime()
    { return attendanceDefaultInTime; }

    public String getAttendanceDefaultOutTime()
    { return attendanceDefaultOutTime; }

    public int getPasswordExpiration()
    {
        return passwordExpiration;
    }

    public String getTimeZone()
    { return timeZone; }

    public List<Map<String, Object>> getMessagingEmployeePermission()
    {
        // Shallow copy: the list is new, but the permission maps inside are the stored ones, so
        // changes to them are seen by later callers.
        return new ArrayList<>(messagingEmployeePermission);
    }

    // From PrefsDiary
    public boolean isDiarySubtypeEnabled(PostUtils.PostSubtype postSubtype)
    {
        // A null or empty disabled list enables every subtype, even null; otherwise null counts as
        // disabled, and a subtype is disabled when its database-format name is in the list.
        if (diarySubtypeDisabled == null || diarySubtypeDisabled.isEmpty())
            return true;
        else if (postSubtype == null)
            return false;
        else
            return !diarySubtypeDisabled.contains(PostUtils.getPostSubtype_dbFormat(postSubtype));
    }

    public List<String> getDiaryFoodQuantities()
    { return new ArrayList<>(diaryFoodQuantities); }

    public int getDiaryFoodQuantityDefault()
    { return diaryFoodQuantityDefault; }

    public String getDiaryFoodQuantityDefaultText()
    { return getDiaryFoodQuantityText(getDiaryFoodQuantityDefault()); }

    /**
     * With defaults this yields {qty: {n: 3, text: "Tutto"}}; the pee and poo variants use the
     * same nesting under "qty".
     */
    public Map<String, Object> getDiaryFoodQuantityDefaultMap()
    {
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("n", getDiaryFoodQuantityDefault());
        localMap.put("text", getDiaryFoodQuantityDefaultText());
        Map<String, Object> parentMap = new HashMap<>();
        parentMap.put("qty", localMap);
        return parentMap;
    }

    /**
     * Out-of-range indexes are clamped instead of throwing: with the five default food labels, n =
     * -2 gives "Niente" and n = 9 gives "Bis". A null or empty list returns an empty string.
     */
    public String getDiaryFoodQuantityText(int n)
    {
        if (diaryFoodQuantities == null || diaryFoodQuantities.isEmpty())
            return "";

        if (n >= 0 && n < diaryFoodQuantities.size())
            return diaryFoodQuantities.get(n);
        else if (n < 0)
            return diaryFoodQuantities.get(0);
        return diaryFoodQuantities.get(diaryFoodQuantities.size() - 1);
    }

    public List<String> getDiaryPeeQuantities()
    { return new ArrayList<>(diaryPeeQuantities); }

    public int getDiaryPeeQuantityDefault()
    { return diaryPeeQuantityDefault; }

    public String getDiaryPeeQuantityDefaultText()
    { return getDiaryPeeQuantityText(getDiaryPeeQuantityDefault()); }

    public Map<String, Object> getDiaryPeeQuantityDefaultMap()
    {
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("n", getDiaryPeeQuantityDefault());
        localMap.put("text", getDiaryPeeQuantityDefaultText());
        Map<String, Object> parentMap = new HashMap<>();
        parentMap.put("qty", localMap);
        return parentMap;
    }

    /**
     * Same clamping as the food version: with the four default labels, n = 6 gives "Tanta".
     */
    public String getDiaryPeeQuantityText(int n)
    {
        if (diaryPeeQuantities == null || diaryPeeQuantities.isEmpty())
            return "";

        if (n >= 0 && n < diaryPeeQuantities.size())
            return diaryPeeQuantities.get(n);
        else if (n < 0)
            return diaryPeeQuantities.get(0);
        return diaryPeeQuantities.get(diaryPeeQuantities.size() - 1);
    }

    public List<String> getDiaryPooQuantities()
    { return new ArrayList<>(diaryPooQuantities); }

    public int getDiaryPooQuantityDefault()
    { return diaryPooQuantityDefault; }

    public String getDiaryPooQuantityDefaultText()
    { return getDiaryPooQuantityText(getDiaryPooQuantityDefault()); }

    public Map<String, Object> getDiaryPooQuantityDefaultMap()
    {
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("n", getDiaryPooQuantityDefault());
        localMap.put("text", getDiaryPooQuantityDefaultText());
        Map<String, Object> parentMap = new HashMap<>();
        parentMap.put("qty", localMap);
        return parentMap;
    }

    /**
     * Same clamping: with the default labels, n = -1 gives "Zero volte".
     */
    public String getDiaryPooQuantityText(int n)
    {
        if (diaryPooQuantities == null || diaryPooQuantities.isEmpty())
            return "";

        if (n >= 0 && n < diaryPooQuantities.size())
            return diaryPooQuantities.get(n);
        else if (n < 0)
            return diaryPooQuantities.get(0);
        return diaryPooQuantities.get(diaryPooQuantities.size() - 1);
    }

    public boolean isDiaryPostMediaEnabled()
    { return diaryPostMediaEnabled; }

    // From prefsObs
    public boolean isObsInsertFromMediaEnabled()
    { return obsInsertFromMediaEnabled; }

    // From prefsAttendance
    public String getAbsenceAlertEnable()
    { return absenceAlertEnable; }

    /**
     * True only for an exact, case-sensitive "kid" or "all"; null and the default "no" give false,
     * and the boxed result is never null.
     */
    public Boolean isAbsenceAlertEnabledForKidOrAll()
    { return (absenceAlertEnable != null && (absenceAlertEnable.compareTo("kid") == 0 || absenceAlertEnable.compareTo("all") == 0) ); }

    public String getAbsenceAlertTimeStart()
    { return absenceAlertTimeStart; }

    public List<String> getAbsenceAlertNotifications()
    { return new ArrayList<>(absenceAlertNotifications); }

    public boolean isAnamnesisEnabled()
    { return anamnesisEnable; }

    /**
     * Shallow copy; the form maps inside still carry the internalId tags added in the constructor.
     */
    public List<Map<String, Object>> getAnamnesisForms()
    { return new ArrayList<>(anamnesisForms); }

    /**
     * Searches the forms in order for the string index set in the constructor, such as "1" for the
     * second form, and returns a shallow copy of the match, so putting keys into the result does
     * not change the stored form. Returns null when the id is null or unknown.
     */
    public HashMap<String, Object> getAnamnesisForm(String _internalId)
    {
        List<Map<String, Object>> forms = getAnamnesisForms();
        for (Map<String, Object> form : forms)
        {
            if (_internalId != null && _internalId.equals(form.get("internalId")))
            {
                return new HashMap<>(form);
            }
        }
        return null;
    }

    public String getEmployeeSelfTT()
    { return employeeSelfTT; }

    /**
     * One time window for a post subtype; the comparable start and stop values are computed once
     * so that sorting and getSchedule compare times without reparsing the strings.
     */
    public static class DailySchedule implements Comparable<DailySchedule>
    {
        /**
         * Package-private, so getSchedule reads the subtype directly.
         */
        PostUtils.PostSubtype postSubtype;
        String timeStart, timeStop;
        long timeStartComparable, timeStopComparable;

        /**
         * Returns null for a null map, a missing timeStart or subtype key, or a subtype that
         * PostUtils.parsePostSubtype cannot map; timeStop is not required and is read as null when
         * absent.
         */
        public static DailySchedule newInstance(Map<String, Object> _dailyScheduleBean)
        {
            if (_dailyScheduleBean == null || !_dailyScheduleBean.containsKey("timeStart") || !_dailyScheduleBean.containsKey("subtype"))
                return null;

            DailySchedule newDailySchedule = new DailySchedule();

            newDailySchedule.postSubtype = PostUtils.parsePostSubtype((String) _dailyScheduleBean.get("subtype"));
            if (newDailySchedule.postSubtype == null)
                return null;

            newDailySchedule.timeStart = (String) _dailyScheduleBean.get("timeStart");
            newDailySchedule.timeStop = (String) _dailyScheduleBean.get("timeStop");
            newDailySchedule.timeStartComparable = FormatUtils.getTimeComparable((String) _dailyScheduleBean.get("timeStart"));
            newDailySchedule.timeStopComparable = FormatUtils.getTimeComparable((String) _dailyScheduleBean.get("timeStop"));

            return newDailySchedule;
        }

        /**
         * Builds a schedule without validation; getSchedule uses it for the fixed defaults and for
         * the current-time probe, whose start and stop are equal.
         */
        public static DailySchedule newInstance(PostUtils.PostSubtype _postSubtype, String _timeStart, String _timeStop)
        {
            DailySchedule newDailySchedule = new DailySchedule();

            newDailySchedule.postSubtype = _postSubtype;
            newDailySchedule.timeStart = _timeStart;
            newDailySchedule.timeStop = _timeStop;
            newDailySchedule.timeStartComparable = FormatUtils.getTimeComparable(_timeStart);
            newDailySchedule.timeStopComparable = FormatUtils.getTimeComparable(_timeStop);

            return newDailySchedule;
        }

        @Override
        public int compareTo(DailySchedule dailySchedule)
        {
            // A null argument sorts before this schedule.
            if (dailySchedule == null)
                return 1;
            // Only start times are compared, so two windows starting together compare equal even
            // when their stop times or subtypes differ.
            return Long.valueOf(timeStartComparable).compareTo(Long.valueOf(dailySchedule.timeStartComparable));
        }

        public String getTimeStart()
        { return timeStart; }

        public String getTimeStop()
        { return timeStop; }
    }
}
