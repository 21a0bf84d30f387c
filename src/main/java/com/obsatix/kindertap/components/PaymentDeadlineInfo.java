/*
 * Wraps one payment deadline, stored as a string-keyed map of raw values, and turns it into
 * display-ready text. Getters cast the map's values to the expected types and return null, false,
 * 0 or an empty list when the map or a key is missing. Print methods build on those getters,
 * loading localized labels through App.getContext() and filling their {{value}} or {{date}}
 * placeholders. Paid status and attachment count are rendered as SpannableStringBuilder lines with
 * a tinted inline icon. Nested lists of attachments, payment accounts and transactions come back
 * as new lists of HashMaps converted through FormatUtils.
 */
package com.obsatix.kindertap.components;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDeadlineInfo {

    /**
     * Null when built with the no-argument constructor; every getter checks for that and returns
     * its empty value.
     */
    private final HashMap<String, Object> mapAllData;
    /**
     * Stays null unless a map is given. The cast needs "paymentDeadlineId" to hold an Integer or
     * null; any other type throws ClassCastException.
     */
    private Integer id = null;

    public PaymentDeadlineInfo() {
        mapAllData = null;
    }

    public PaymentDeadlineInfo(HashMap<String, Object> mapAllData) {
        this.mapAllData = mapAllData;
        if (this.mapAllData != null) {
            this.id = (Integer) this.mapAllData.get("paymentDeadlineId");
        }
    }

    public HashMap<String, Object> getMapAllData() {
        return mapAllData;
    }

    public Integer getId() {
        return id;
    }

    /**
     * With a parsed deadline date the title is the localized label, a colon and the formatted
     * date; otherwise it is the single "no deadline date" string.
     */
    public String printTitle() {
        String title;
        Date deadlineDate = getDeadlineDate();
        if (deadlineDate != null) {
            title = App.getContext().getString(R.string.translate_deadline_date) + ": " + FormatUtils.printDate(deadlineDate);
        }
        else {
            title = App.getContext().getString(R.string.translate_no_deadline_date);
        }
        return title;
    }

    /**
     * Maps a missing reason to an empty string, so callers can set it on a view without a null
     * check.
     */
    public String printDescription() {
        String description = getReason();
        if (description != null) {
            return description;
        }
        return "";
    }

    public String printDetails() {
        String details = getDetails();
        if (details != null) {
            return details;
        }
        return "";
    }

    /**
     * Gives text only when the currency is exactly "eur" (case-sensitive) and the formatted amount
     * is non-empty. A missing amount, another currency or no currency all give an empty string.
     * For an amount of 12.5, the formatted price replaces {{value}} in the localized euro
     * template.
     */
    public String printPrice() {
        String priceStr;

        if (getAmount() == null) {
            return "";
        }
        priceStr = FormatUtils.printPriceDouble(getAmount());

        String currencyStr = getCurrency();
        if (priceStr.length() > 0 && currencyStr != null && currencyStr.compareTo("eur") == 0) {
            String currencySymbol = App.getContext().getString(R.string.translate_currency_eur_value);
            return currencySymbol.replace("{{value}}", priceStr);
        }

        return "";
    }

    public String getCurrency() {
        String currency = null;
        if (mapAllData != null) {
            currency = (String) mapAllData.get("currency");
        }
        return currency;
    }

    /**
     * The key must map to a String. containsKey is true even when the stored value is null, and
     * that null is then passed on to FormatUtils.getDateFromString_yyyyMMdd.
     */
    public Date getDeadlineDate() {
        Date deadlineDate = null;
        if (mapAllData != null && mapAllData.containsKey("deadlineDate")) {
            String deadlineDateStr = (String) mapAllData.get("deadlineDate");
            deadlineDate = FormatUtils.getDateFromString_yyyyMMdd(deadlineDateStr);
        }
        return deadlineDate;
    }

    public String getReason() {
        String reason = null;
        if (mapAllData != null) {
            reason = (String) mapAllData.get("reason");
        }
        return reason;
    }

    public String getDetails() {
        String details = null;
        if (mapAllData != null) {
            details = (String) mapAllData.get("details");
        }
        return details;
    }

    public String getKidId() {
        String kidId = null;
        if (mapAllData != null) {
            kidId = (String) mapAllData.get("kidId");
        }
        return kidId;
    }

    /**
     * Depends only on kidId, not on the name fields.
     */
    public boolean hasKid() {
        return getKidId() != null;
    }

    /**
     * Joins first and last name with one space only when both are present, so a lone last name
     * gets no leading space. With no kidId the result is empty, even when names are stored.
     */
    public String printKid() {
        String kidId = getKidId();
        String name = "";

        if (kidId == null || mapAllData == null) {
            return name;
        }
        if (mapAllData.get("kidName") != null) {
            name += (String) mapAllData.get("kidName");
        }
        if (mapAllData.get("kidLastName") != null) {
            if (name.length() > 0) {
                name += " ";
            }
            name += (String) mapAllData.get("kidLastName");
        }

        return FormatUtils.printPersonalName(name);
    }

    /**
     * Accepts only a HashMap; any other type, including other Map implementations, gives null.
     */
    public HashMap<String, Object> getPrefsFees() {
        if (mapAllData != null) {
            Object prefsFeesRaw = mapAllData.get("prefsFees");
            if (prefsFeesRaw instanceof HashMap) {
                return (HashMap<String, Object>) prefsFeesRaw;
            }
        }
        return null;
    }

    /**
     * False when prefsFees or the flag is missing; a present value must be a Boolean.
     */
    public boolean getParentDeadlinePaymentStatus() {
        boolean parentDeadlinePaymentStatus = false;
        HashMap<String, Object> prefsFees = getPrefsFees();
        if (prefsFees != null && prefsFees.get("parentDeadlinePaymentStatus") != null) {
            parentDeadlinePaymentStatus = (Boolean) prefsFees.get("parentDeadlinePaymentStatus");
        }
        return parentDeadlinePaymentStatus;
    }

    public Date getPaidDate() {
        Date paid = null;
        if (mapAllData != null && mapAllData.containsKey("paid")) {
            String paidStr = (String) mapAllData.get("paid");
            paid = FormatUtils.getDateFromString_yyyyMMdd(paidStr);
        }
        return paid;
    }

    public boolean isPaid() {
        return getPaidDate() != null;
    }

    public boolean getAutoPayment() {
        boolean autoPayment = false;
        if (mapAllData != null && mapAllData.get("autoPayment") != null) {
            autoPayment = (Boolean) mapAllData.get("autoPayment");
        }
        return autoPayment;
    }

    /**
     * Returns an empty builder when there is no paid date. Otherwise the drawable's toString text
     * plus a space is appended as a placeholder, and an ImageSpan covers the placeholder minus
     * that space. For a 20-character placeholder the span runs from 0 to 20, leaving the space at
     * index 20 as plain text. The icon is a square 15 sp on each side.
     */
    public SpannableStringBuilder printPaidStatus() {
        SpannableStringBuilder paidStatusLine = new SpannableStringBuilder();

        if (getPaidDate() != null) {
            int newWidth = (int) FormatUtils.convertSpToPixel(App.getContext(), 15);
            float aspectRatio = 1f;
            Drawable imgPaid = AppUtils.getTintedDrawable(R.drawable.ic_check_circle, R.color.colorAccent);
            imgPaid.setBounds(0, 0, (int)(newWidth/aspectRatio), newWidth);
            String paidIconTemp = imgPaid.toString() + " ";

            paidStatusLine.append(paidIconTemp);
            paidStatusLine.setSpan(new ImageSpan(imgPaid), paidStatusLine.length()-paidIconTemp.length(), paidStatusLine.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String labelPaid = App.getContext().getString(R.string.translate_paid_on).replace("{{date}}", FormatUtils.printDate(getPaidDate()));
            paidStatusLine.append(labelPaid);
        }

        return paidStatusLine;
    }

    /**
     * Accepts any Number, widening Float, Integer and other numeric types to Double. A missing key
     * or a non-numeric value gives null.
     */
    public Double getAmount() {
        Double value;
        if (mapAllData != null && mapAllData.containsKey("amount")) {
            Object rawValue = mapAllData.get("amount");
            if (rawValue instanceof Double) {
                value = (Double) rawValue;
                return value;
            } else if (rawValue instanceof Float) {
                value = ((Float) rawValue).doubleValue();
                return value;
            } else if (rawValue instanceof Integer) {
                value = ((Integer) rawValue).doubleValue();
                return value;
            } else if (rawValue instanceof Number) {
                value = ((Number) rawValue).doubleValue();
                return value;
            }
        }
        return null;
    }

    /**
     * Any other Number is truncated through intValue, so 3.0 becomes 3; an absent or non-numeric
     * value gives 0.
     */
    public int getAttachmentCount() {
        int attachmentsCount = 0;
        if (mapAllData != null && mapAllData.containsKey("attachmentsCount")) {
            Object rawValue = mapAllData.get("attachmentsCount");
            if (rawValue instanceof Integer) {
                attachmentsCount = (Integer) rawValue;
            } else if (rawValue instanceof Number) {
                attachmentsCount = ((Number) rawValue).intValue();
            }
        }
        return attachmentsCount;
    }

    /**
     * Uses the same icon placeholder technique as printPaidStatus, at 14 sp, followed by the count
     * and the singular label for 1 or the plural label above 1. With no attachments the builder
     * stays empty.
     */
    public SpannableStringBuilder printAttachmentGeneralDescription() {
        SpannableStringBuilder attachmentDescription = new SpannableStringBuilder();

        if (getAttachmentCount() > 0) {
            int newWidth = (int) FormatUtils.convertSpToPixel(App.getContext(), 14);
            float aspectRatio = 1f;
            Drawable imgPaperClip = AppUtils.getTintedDrawable(R.drawable.ic_paperclip_gray, R.color.colorTextDescription);
            imgPaperClip.setBounds(0, 0, (int)(newWidth/aspectRatio), newWidth);
            String paperClipIconTemp = imgPaperClip.toString() + " ";

            attachmentDescription.append(paperClipIconTemp);
            attachmentDescription.setSpan(new ImageSpan(imgPaperClip), attachmentDescription.length()-paperClipIconTemp.length(), attachmentDescription.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (getAttachmentCount() > 0) {
            attachmentDescription.append(String.valueOf(getAttachmentCount()));
            attachmentDescription.append(" ");
            attachmentDescription.append(getAttachmentCount() > 1 ? App.getContext().getString(R.string.translate_attachments) : App.getContext().getString(R.string.translate_attachment));
        }
        return attachmentDescription;
    }

    /**
     * Returns a fresh list, empty when the key is missing or not a List. Each element is cast to
     * Map before conversion, so a non-Map element throws ClassCastException.
     */
    public ArrayList<HashMap<String, Object>> getAttachments() {
        ArrayList<HashMap<String, Object>> attachments = new ArrayList<>();
        if (mapAllData != null) {
            Object attachmentsRaw = mapAllData.get("attachments");
            if (attachmentsRaw instanceof List) {
                List attachmentsList = (List) attachmentsRaw;
                for (Object attachment : attachmentsList) {
                    attachments.add(FormatUtils.convertMapToHashMap((Map) attachment));
                }
            }
        }
        return attachments;
    }

    /**
     * Same conversion as getAttachments, applied to the "paymentAccounts" list.
     */
    public ArrayList<HashMap<String, Object>> getPaymentAccounts() {
        ArrayList<HashMap<String, Object>> paymentAccounts = new ArrayList<>();
        if (mapAllData != null) {
            Object paymentAccountsRaw = mapAllData.get("paymentAccounts");
            if (paymentAccountsRaw instanceof List) {
                List paymentAccountsList = (List) paymentAccountsRaw;
                for (Object paymentAccount : paymentAccountsList) {
                    paymentAccounts.add(FormatUtils.convertMapToHashMap((Map) paymentAccount));
                }
            }
        }
        return paymentAccounts;
    }

    /**
     * Same conversion as getAttachments, applied to the "transactions" list.
     */
    public ArrayList<HashMap<String, Object>> getTransactions() {
        ArrayList<HashMap<String, Object>> transactions = new ArrayList<>();
        if (mapAllData != null) {
            Object transactionsRaw = mapAllData.get("transactions");
            if (transactionsRaw instanceof List) {
                List transactionList = (List) transactionsRaw;
                for (Object transaction : transactionList) {
                    transactions.add(FormatUtils.convertMapToHashMap((Map) transaction));
                }
            }
        }
        return transactions;
    }

}
