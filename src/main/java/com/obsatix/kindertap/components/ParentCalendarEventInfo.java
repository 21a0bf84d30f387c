/*
 * Wraps one calendar event held as a JSONObject and turns its fields into display text, colours
 * and booking states, with labels taken from string resources through App's context. Events sort
 * by their raw "date" string and serialize as their id plus the JSON text. Booking logic reads the
 * nested "book" object: isBookable checks that the key exists, isBookOpened checks the time
 * window, isBookAvailable checks the count, and isBooked checks that every listed kid is
 * registered. printBookAvailability combines these in a fixed priority order.
 */
package com.obsatix.kindertap.components;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentCalendarEventInfo implements Comparable<ParentCalendarEventInfo>, Serializable {

    /**
     * After deserialization this is rebuilt from text, and it is an empty object if that text did
     * not parse.
     */
    private JSONObject eventJson;
    private String id;


    public ParentCalendarEventInfo(JSONObject eventJson) {
        this.eventJson = eventJson;
        // optString yields "" when "id" is missing, so id is not null after construction.
        this.id = eventJson.optString("id");
    }


    //** SERIALIZZA L'OGGETTO **//
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The event is written as its JSON string, so serialization does not depend on JSONObject
        // itself; readObject must read the same two values in this order.
        oos.writeObject(id);
        oos.writeObject(eventJson.toString());
    }

    /**
     * Reads id, then the JSON text, mirroring writeObject; text that does not parse is logged and
     * replaced with an empty object, so the getters return their fallbacks.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        id = (String)ois.readObject();

        try {
            eventJson = new JSONObject((String)ois.readObject());
        } catch (JSONException e) {
            e.printStackTrace();
            eventJson = new JSONObject();
        }
    }


    @Override
    public int compareTo(ParentCalendarEventInfo obj2) {
        // Compares the raw strings, so the order follows time only when all dates share a
        // fixed-width layout; events without a date sort first, and two dateless events count as
        // equal.
        String date = getDateString();
        String date2 = obj2.getDateString();

        if (date == null && date2 == null)
            return 0;
        else if (date == null)
            return -1;
        else if (date2 == null)
            return 1;
        else
            return date.compareTo(date2);
    }


    //**** DATO ****//
    public String getId() {
        return id;
    }

    public JSONObject getCalendarEventJSON() {
        return eventJson;
    }


    //**** DATA INIZIO ****//
    public String getDateString() {
        // The null fallback makes a missing "date" give null rather than "", which compareTo
        // relies on.
        return eventJson.optString("date", null);
    }

    public Date getDate() {
        if (eventJson == null)
            return null;
        else {
            if (eventJson.has("date"))
                return FormatUtils.getDateTimeFromString(eventJson.optString("date"));
            else
                return null;
        }
    }

    public String printDateFriendly() {
        return FormatUtils.printDateFriendly(getDate());
    }


    //**** DATA FINE ****//
    public Date getDateStop() {
        if (eventJson == null)
            return null;
        else {
            if (eventJson.has("dateStop"))
                return FormatUtils.getDateTimeFromString(eventJson.optString("dateStop"));
            else
                return null;
        }
    }


    //** TUTTO IL GIORNO SENZA ORARIO **//
    public boolean isAllDay() {
        // A missing "allDay" counts as false, so the start and stop times are shown.
        return (eventJson != null && eventJson.optBoolean("allDay", false));
    }


    //**** TESTO ORA INIZIO ****//
    public String printTimeStart() {
        if (isAllDay()) {
            return App.getContext().getString(R.string.translate_all_day);
        } else {
            return FormatUtils.printTime(getDate());
        }
    }

    //**** TESTO ORA FINE ****//
    public String printTimeStop() {
        if (isAllDay()) {
            return "";
        } else {
            return FormatUtils.printTime(getDateStop());
        }
    }


    //**** TITOLO SEZIONE ****//
    public String getSectionTitle() {
        return printDateFriendly();
    }


    //**** TITOLO ****//
    public String printTitle() {
        if (eventJson == null)
            return "";
        else
            return eventJson.optString("title", "");
    }

    //**** DESCRIZIONE ****//
    public String printDescription() {
        if (eventJson == null)
            return "";
        else
            return eventJson.optString("description", "");
    }


    //**** COLORE STRINGA ESADECIMALE ****//
    public String getColorString() {
        // The default is the dark gray colour resource written as "#rrggbb": the mask drops the
        // alpha byte, so an ARGB value of 0xFF404040 becomes "#404040".
        String color = String.format("#%06x", (0x00FFFFFF & Integer.valueOf(ContextCompat.getColor(App.getContext(), R.color.colorDarkGray))));

        if (eventJson != null && eventJson.optString("color", "").length() > 0) {
            color = eventJson.optString("color", "");
            // A four-character value is read as the shorthand "#rgb" and each digit is doubled,
            // e.g. "#f80" becomes "#ff8800"; any other non-empty value is returned unchanged.
            if (color.length() == 4) {
                color = "#" +
                        color.substring(1, 2) + color.substring(1, 2) +
                        color.substring(2, 3) + color.substring(2, 3) +
                        color.substring(3, 4) + color.substring(3, 4);
            }
        }

        return color;
    }

    //**** COLORE COME INT ****//
    public int getColor() {
       // Color.parseColor throws IllegalArgumentException for a string it does not accept, such as
       // "ff8800" without the hash.
       return Color.parseColor(getColorString());
    }


    //**** COIL ****//
    public JSONArray getKids() {
        return (eventJson == null ? null : eventJson.optJSONArray("kids"));
    }

    //**** STAMPO I NOMI DEI COIL DAL RAWLIST ****//
    private String printKidsNames(JSONArray kidsJSON) {
        if (kidsJSON == null)
            return "";

        //** CREO UN RAWLIST DEI NOMI **//
        List<String> namesRawList = new ArrayList<String>();
        for (int n=0; n<kidsJSON.length(); n++) {
            namesRawList.add(kidsJSON.optJSONObject(n).optString("name", ""));
        }

        return KidUtils.getKidsNames_fromStringList(namesRawList, true);
    }


    //**** PRINT KIDS INTERESTED ****//
    public String printInterestedKids() {
        String names;

        // When ParentAppUtils.getAllKids() has at most one entry, no interested-kids text is
        // shown.
        if (ParentAppUtils.getAllKids().length() <= 1)
            return "";
        else {
            names = printKidsNames(getKids());

            if (names == null || names.isEmpty())
                return "";
            else
                return App.getContext().getString(R.string.translate_interested_to).replace("{{names}}", names);
        }
    }


    //**** PRENOTAZIONE ****//
    public JSONObject getBook() {
        return (eventJson == null ? null : eventJson.optJSONObject("book"));
    }

    //**** COIL PRENOTATI ****//
    public JSONArray getBookKids() {
        JSONObject book = getBook();

        if (book == null)
            return null;
        else
            return book.optJSONArray("kids");
    }

    //**** STAMPO I NOMI DEI COIL ****//
    public String printBookedKids() {
        JSONArray kids = getBookKids();
        JSONArray list = new JSONArray();
        String names;
        JSONObject kid;
        JSONObject kidBooked;

        if (kids == null)
            return "";

        //** CERCO SE SONO PRENOTATI **//
        for (int i=kids.length()-1; i>=0; i--) {
            kid = kids.optJSONObject(i);
            if (kid != null) {
                kidBooked = kid.optJSONObject("registered");

                // A kid counts as booked when "registered" is a non-empty object; an empty or
                // missing one does not count.
                if (kidBooked != null && kidBooked.length() > 0) {
                    //** AGGIUNGO IL KID ALLA LISTA **//
                    list.put(kid);
                }
            }
        }

        if (list.length() <= 0)
            return "";

        names = printKidsNames(list);
        if (names == null || names.isEmpty())
            return "";
        else
            return App.getContext().getString(R.string.translate_booked_for).replace("{{names}}", names);
    }


    //**** PRENOTABILE ****//
    public boolean isBookable() {
        // True whenever the "book" key exists, even if its value is not an object, which is why
        // the booking methods also check getBook for null.
        return !(eventJson == null || !eventJson.has("book"));
    }

    //**** Check apertura prenotazione ****//
    public boolean isBookOpened() {
        JSONObject book;
        Date date;
        Date currentDate;

        if (!isBookable())
            return false;

        book = getBook();
        if (book == null)
            return false;

        currentDate = FormatUtils.getCurrentDateTime();

        // ** CONTROLLO SE È DA APRIRE **//
        date = FormatUtils.getDateTimeFromString(book.optString("dateStart"));
        // The window is open only strictly between the bounds: a start at or after now keeps it
        // shut, and a stop at or before now has closed it. A bound that parses to null leaves that
        // side unlimited.
        if (date != null) {
            if (date.getTime() >= currentDate.getTime())
                return false;
        }

        // ** CONTROLLO SE COPNTINUO O STO CHIUDENDO **//
        date = FormatUtils.getDateTimeFromString(book.optString("dateStop"));
        if (date != null) {
            if (date.getTime() <= currentDate.getTime())
                return false;
        }

        return true;
    }

    //**** TESTO DATA APERTURA PRENOTAZIONE ****//
    public String printBookOpening() {
        JSONObject book;
        Date dateStart;
        Date dateStop;
        Date currentDate;
        String dateStartString;
        String dateStopString;

        if (!isBookable())
            return "";

        book = getBook();
        if (book == null)
            return "";

        dateStart = FormatUtils.getDateTimeFromString(book.optString("dateStart"));
        dateStop = FormatUtils.getDateTimeFromString(book.optString("dateStop"));
        currentDate = FormatUtils.getCurrentDateTime();

        if (dateStart != null) {
            // A start already past is dropped, so the text names only an upcoming opening; a start
            // exactly equal to now is kept.
            if (dateStart.getTime() < currentDate.getTime()) {
                dateStart = null;
            }
        }

        dateStartString = FormatUtils.printDateTime(dateStart);
        dateStopString = FormatUtils.printDateTime(dateStop);

        // With a future start and a stop it uses bookable_from_date_to_date, with a future start
        // alone bookable_from_date, and with a stop alone bookable_to_date while the stop is now
        // or later, or bookable_closed_in_date once it has passed; with neither it returns "".
        if (dateStart != null && dateStop != null) {
            return App.getContext().getString(R.string.translate_bookable_from_date_to_date).replace("{{dateStart}}", dateStartString)
                                                                                            .replace("{{dateStop}}", dateStopString);
        }
        else if (dateStart != null)
            return App.getContext().getString(R.string.translate_bookable_from_date).replace("{{dateStart}}", dateStartString);
        else if (dateStop != null) {
            if (dateStop.getTime() >= currentDate.getTime())
                return App.getContext().getString(R.string.translate_bookable_to_date).replace("{{dateStop}}", dateStopString);
            else
                return App.getContext().getString(R.string.translate_bookable_closed_in_date).replace("{{dateStop}}", dateStopString);
        }
        else
            return "";
    }

    //**** DISPONIBILITA' ****//
    public boolean isBookAvailable() {
        JSONObject book;

        if (!isBookable())
            return false;

        book = getBook();
        if (book == null)
            return false;

        // A missing "available" reads as 0 and so means not available; any non-zero value,
        // including a negative one, counts as available.
        return (book.optInt("available", 0) != 0);
    }

    //**** TESTO DISPONIBILITA' ****//
    public String printBookAvailability() {
        int max;
        int available;
        JSONObject book;

        // Priority order: already booked wins over every other state; then not bookable, no places
        // or a window not open gives the not-available text; only after that is the count shown.
        if (isBooked())
            return App.getContext().getString(R.string.translate_already_booked);
        else {
            if (!isBookable() || !isBookAvailable() || !isBookOpened())
                return App.getContext().getString(R.string.translate_book_not_available);
            else {
                book = getBook();
                if (book == null)
                    return "";
                else {
                    max = book.optInt("max", -1);
                    // A missing "max" reads as -1 and gives the plain available text; otherwise
                    // the count is shown as available over max, e.g. available 3 and max 10 give
                    // "3/10".
                    if (max < 0) {
                        return App.getContext().getString(R.string.translate_available);
                    }
                    else {
                        available = book.optInt("available", 0);
                        return App.getContext().getString(R.string.translate_book_availability).replace("{{availability}}", available + "/" + max);
                    }
                }
            }
        }
    }

    //**** PRENOTATO ****//
    public boolean isBooked() {
        JSONArray kids = getBookKids();
        JSONObject kid;
        JSONObject registered;
        // Starts true and is AND-ed with each kid's state, so the result is true only when every
        // kid under "book" has a non-empty "registered" object; one unregistered kid makes it
        // false, and an empty or missing list also gives false.
        boolean result = true;

        if (kids == null || kids.length() == 0)
            return false;

        for (int i=0; i<kids.length(); i++) {
            kid = kids.optJSONObject(i);
            registered = kid.optJSONObject("registered");
            result &= (registered != null && registered.length() > 0);
        }

        return result;
    }

    //**** ATTACHMENTS ****//
    public JSONArray getAttachments() {
        return (eventJson == null ? null : eventJson.optJSONArray("attachments"));
    }

    //**** CONTA I FILE ALLEGATI ****//
    public int getAttachmentsCount() {
        JSONArray attachments = getAttachments();

        if (attachments == null)
            return 0;
        else
            return attachments.length();
    }


}
