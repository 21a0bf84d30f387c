/*
 * Wraps a metrics map and gives access to per-module figures. Maps under "modules" are looked up
 * by location, while "storage", "obsPlus" and "messaging" under "modulesGlobal" are each wrapped
 * in a ModuleMetricsInfo. That wrapper returns false, 0 or null when its own map is null, so the
 * three module getters never return null.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.FormatUtils;

import java.util.Date;
import java.util.Map;

public class MetricsInfo {

    /**
     * Holds the two status names that match the keys read by isWarning and isDisable.
     */
    public final static String[] METRICS_STATUS_LIST = {
            "warning",
            "disable"
    };

    // data
    private Map<String, Object> metricsMap;

    public MetricsInfo(Map<String, Object> map)
    {
        this.metricsMap = map;
    }

    // data
    public Map<String, Object> getData()
    {
        return this.metricsMap;
    }

    // modules - get location
    public Map<String, Object> getModulesOfLocation(String location)
    {
        if (this.metricsMap != null && this.metricsMap.containsKey("modules") && metricsMap.get("modules") != null)
        {
            // The cast is unchecked, and a value under "modules" that is not a map throws
            // ClassCastException here.
            Map<String, Object> mapModules = (Map<String, Object>) metricsMap.get("modules");
            if (mapModules.containsKey(location) && mapModules.get(location) != null)
                return (Map<String, Object>)mapModules.get(location);
        }

        return null;
    }
    // modules - get global
    public Map<String, Object> getModulesGlobal()
    {
        if (this.metricsMap != null && this.metricsMap.containsKey("modulesGlobal") && metricsMap.get("modulesGlobal") != null)
        {
            Map<String, Object> mapModules = (Map<String, Object>) metricsMap.get("modulesGlobal");
            return mapModules;
        }

        return null;
    }

    // storage info
    public ModuleMetricsInfo getStorageInfo()
    {
        ModuleMetricsInfo info = null;

        // A missing global section or module entry yields a wrapper over null, so callers can read
        // it without a null check.
        Map<String, Object> modulesMap = getModulesGlobal();
        if (modulesMap != null && modulesMap.containsKey("storage") && modulesMap.get("storage") != null)
            info = new ModuleMetricsInfo((Map<String, Object>)modulesMap.get("storage"));
        else
            info = new ModuleMetricsInfo(null);

        return info;
    }
    // obsplus info
    public ModuleMetricsInfo getObsPlusInfo()
    {
        ModuleMetricsInfo info = null;

        Map<String, Object> modulesMap = getModulesGlobal();
        if (modulesMap != null && modulesMap.containsKey("obsPlus") && modulesMap.get("obsPlus") != null)
            info = new ModuleMetricsInfo((Map<String, Object>)modulesMap.get("obsPlus"));
        else
            info = new ModuleMetricsInfo(null);

        return info;
    }
    // messaging info
    public ModuleMetricsInfo getMessagingInfo()
    {
        ModuleMetricsInfo info = null;

        Map<String, Object> modulesMap = getModulesGlobal();
        if (modulesMap != null && modulesMap.containsKey("messaging") && modulesMap.get("messaging") != null)
            info = new ModuleMetricsInfo((Map<String, Object>)modulesMap.get("messaging"));
        else
            info = new ModuleMetricsInfo(null);

        return info;
    }

    // module metrics class
    public static class ModuleMetricsInfo
    {
        // data
        private Map<String, Object> moduleMetricsMap;

        /**
         * Package-private, so wrappers are created by the MetricsInfo getters; a null map is
         * allowed.
         */
        ModuleMetricsInfo(Map<String, Object> map)
        {
            this.moduleMetricsMap = map;
        }

        // warning
        public boolean isWarning()
        {
            // Expects a Boolean once the key is present, since the stored value is cast and
            // unboxed without a type check.
            if (this.moduleMetricsMap == null || !this.moduleMetricsMap.containsKey("warning"))
                return false;

            return (Boolean)this.moduleMetricsMap.get("warning");
        }
        // disable
        public boolean isDisable()
        {
            if (this.moduleMetricsMap == null || !this.moduleMetricsMap.containsKey("disable"))
                return false;

            return (Boolean)this.moduleMetricsMap.get("disable");
        }

        // value
        public double getValue()
        {
            if (this.moduleMetricsMap == null)
                return 0;

            // Parses through toString so both numbers and numeric strings work, e.g. an Integer 5
            // becomes "5" and then 5.0; a non-null map is expected to contain "value".
            return Double.valueOf(this.moduleMetricsMap.get("value").toString());
        }
        // maxValue
        public double getMaxValue()
        {
            if (this.moduleMetricsMap == null)
                return 0;

            return Double.valueOf(this.moduleMetricsMap.get("maxValue").toString());
        }
        // value Date
        public Date geValueDate()
        {
            if (this.moduleMetricsMap == null)
                return null;

            // Expects "date" to be a String and parses it with getDateTimeFromString, not the
            // db-format parser used for messaging dates.
            return FormatUtils.getDateTimeFromString((String)this.moduleMetricsMap.get("date"));
        }
    }
}
