/*
 * Wraps one downloadable document of a kid, held as JSON, and turns its fields into display
 * strings: name, size text, file name, extension, a category label and dates in several formats.
 * Documents sort by the raw "lastUpdate" string, so the order follows time only when those strings
 * share a fixed-width layout. Each print and get method falls back to "" or null when the JSON
 * lacks the field.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.Date;

import org.json.JSONObject;

public class ParentKidDocInfo implements Comparable<ParentKidDocInfo> {

    private JSONObject kidDocJson;
    private String key;


    public ParentKidDocInfo(JSONObject kidDocJson) {
        this.kidDocJson = kidDocJson;
        LogUtils.e("KID_DOC_JSON", kidDocJson.toString());
        // optString gives "" when "key" is missing, so key is not null after construction.
        this.key = kidDocJson.optString("key");
    }




    @Override
    public int compareTo(ParentKidDocInfo obj2) {
        // Documents without a last-update string sort first, and two such documents count as
        // equal.
        String date = getLastUpdateString();
        String date2 = obj2.getLastUpdateString();

        if (date == null && date2 == null)
            return 0;
        else if (date == null)
            return -1;
        else if (date2 == null)
            return 1;
        else
            return date.compareTo(date2);
    }


    //**** DATA ****//
    public String getDateString() {
        // The null fallback makes a missing "date" give null instead of "".
        return kidDocJson.optString("date", null);
    }

    //**** DATA ****//
    public Date getDate() {
        // getDateTimeFromString is called only when "date" is present; the print methods below
        // pass this result on, null included.
        if (kidDocJson == null)
            return null;
        else {
            if (kidDocJson.has("date"))
                return FormatUtils.getDateTimeFromString(kidDocJson.optString("date"));
            else
                return null;
        }
    }

    //**** STAMPA DATA ****//
    public String printDate() {
        return FormatUtils.printDate(getDate());
    }

    //**** STAMPA DATA FRIENDLY ****//
    public String printDateFriendly() {
        return FormatUtils.printDateFriendly(getDate());
    }

    //**** STAMPA DATA E ORA FRIENDLY ****//
    public String printDateAndTimeFriendly() {
        return FormatUtils.printDateAndTimeFriendly(getDate());
    }


    //**** DATA E ORA ULTIMO AGGIORNAMENTO ****//
    public String getLastUpdateString() {
        return kidDocJson.optString("lastUpdate", null);
    }

    //**** DATA E ORA ULTIMO AGGIORNAMENTO ****//
    public Date getLastUpdate() {
        if (kidDocJson == null)
            return null;
        else {
            if (kidDocJson.has("lastUpdate"))
                return FormatUtils.getDateTimeFromString(kidDocJson.optString("lastUpdate"));
            else
                return null;
        }
    }

    //**** STAMPO LA DATA DELL'ULTIMO AGGIORNAMENTO ****//
    public String printLastUpdate_Date() {
        return FormatUtils.printDate(getLastUpdate());
    }

    //**** STAMPO LA DATA DELL'ULTIMO AGGIORNAMENTO ****//
    public String printLastUpdate_DateFriendly() {
        return FormatUtils.printDateFriendly(getLastUpdate());
    }

    //**** STAMPO LA DATA E L'ORA DELL'ULTIMO AGGIORNAMENTO ****//
    public String printLastUpdate_DateAndTimeFriendly() {
        return FormatUtils.printDateAndTimeFriendly(getLastUpdate());
    }


    //**** NOME ****//
    public String printName() {
        if (kidDocJson == null)
            return "";
        else {
            if (kidDocJson.has("name"))
                return (kidDocJson.optString("name", ""));
            else
                return "";
        }
    }


    //**** CATEGORIA ****//
    public String printCategory() {
        if (kidDocJson == null)
            return "";

        // Only "invoice" and "obsPortfolio" have labels, matched exactly and case sensitively; any
        // other value, or no category at all, prints "".
        if (kidDocJson.has("category")) {
            String category = kidDocJson.optString("category", "");
            if (category.compareTo("invoice") == 0)
                return App.getContext().getString(R.string.parent_download_category_invoice);
            else if (category.compareTo("obsPortfolio") == 0)
                return App.getContext().getString(R.string.parent_download_category_obs_portfolio);
        }

        return "";
    }

    //**** DIMENSIONI ****//
    public String printSize() {
        if (kidDocJson == null)
            return "";
        else {
            // "sizePrint" is returned as stored, with no unit formatting done here.
            if (kidDocJson.has("sizePrint"))
                return (kidDocJson.optString("sizePrint", ""));
            else
                return "";
        }
    }

    //**** NOME DEL FILE ****//
    public String getFile() {
        if (kidDocJson == null)
            return "";

        // The file name and the extension are returned as stored; an empty result means the field
        // is missing.
        if (kidDocJson.has("file"))
            return (kidDocJson.optString("file", ""));
        else
            return "";
    }

    //**** EXTENZIONE DEL FILE ****//
    public String getExt() {
        if (kidDocJson == null)
            return "";

        if (kidDocJson.has("ext"))
            return (kidDocJson.optString("ext", ""));
        else
            return "";
    }


}
