/*
 * Turns an obs model structure (nested maps with optional "children" lists) and a flat collection
 * of compiled values (a Double element key mapped to a value map) into the "values" list stored in
 * an obs document, and builds, updates and deletes those documents through DatabaseUtils. When a
 * document is saved, the values list comes from getObsValuesToSaveList,
 * updateMediasFileAndGetMediasToUpdateList collects media ids from that list, and
 * generateItemResults computes group totals. generateItemResults first writes resultCount,
 * resultCountWithValue and resultSum entries into the model structure maps, and
 * calculateItemResults reads them back. removeCountersFromStruct strips those keys from the values
 * list just before it is stored. Helpers for subtype strings, colors and item-result previews
 * round out the class.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ObsElementInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.components.ObsItemValuesInfo;
import com.obsatix.kindertap.components.ObsMediasValInfo;
import com.obsatix.kindertap.components.ObsModelInfo;
import com.obsatix.kindertap.components.ObsModelPrefsInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObsUtils {

    /**
     * Subtype of a model or stored element. Every constant except ND has a string form handled by
     * the two converters below; ND has none, so parsing never yields it and converting it back
     * gives null.
     */
    public enum ElementSubtype {
        ND,                 // non definito
        GROUP_ELEMENTS,     // gruppo di elementi
        /**
         * Group whose ITEM and nested GROUP_ITEMS children are aggregated by addCountersToStruct
         * and calculateItemResults.
         */
        GROUP_ITEMS,
        /**
         * Leaf counted by addCountersToStruct; its compiled "val" is parsed as a number for the
         * sums.
         */
        ITEM,
        /**
         * Its compiled value holds a "val" list of media maps, read by
         * getMediasValInfoListFromValueCollection and rebuilt by
         * updateMediasFileAndGetMediasToUpdateList.
         */
        MEDIAS,
        TEXT,               // testo su una riga
        LONG_TEXT,               // testo multi riga
        COMBO_BOX,          // elenco a tendina
        CHECK_BOX,
        DATE,
        /**
         * A label with its print-value flag set is kept in saved values even with no compiled
         * value, and its fate depends on its printable siblings.
         */
        DATETIME,
        LABEL
    }

    /**
     * Matching is exact and case-sensitive: "longtext" gives LONG_TEXT, but "longText" falls
     * through. A null argument throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static ElementSubtype parseElementSubtype(String subtype_str)
    {
        switch (subtype_str)
        {
            case "groupElements":
                return ElementSubtype.GROUP_ELEMENTS;
            case "groupItems":
                return ElementSubtype.GROUP_ITEMS;
            case "item":
                return ElementSubtype.ITEM;
            case "medias":
                return ElementSubtype.MEDIAS;
            case "text":
                return ElementSubtype.TEXT;
            case "longtext":
                return ElementSubtype.LONG_TEXT;
            case "combobox":
                return ElementSubtype.COMBO_BOX;
            case "checkbox":
                return ElementSubtype.CHECK_BOX;
            case "date":
                return ElementSubtype.DATE;
            case "datetime":
                return ElementSubtype.DATETIME;
            case "label":
                return ElementSubtype.LABEL;
        }
        // Unknown strings give null rather than ND, so a caller comparing the result with == finds
        // no matching constant.
        return null;
    }

    /**
     * Inverse of parseElementSubtype, so every non-ND constant round-trips through it. A null
     * argument throws NullPointerException from the enum switch.
     */
    public static String getElementSubtype_dbFormat(ObsUtils.ElementSubtype elementSubtype)
    {
        switch (elementSubtype)
        {
            case GROUP_ELEMENTS:
                return "groupElements";
            case GROUP_ITEMS:
                return "groupItems";
            case ITEM:
                return "item";
            case MEDIAS:
                return "medias";
            case TEXT:
                return "text";
            case LONG_TEXT:
                return "longtext";
            case COMBO_BOX:
                return "combobox";
            case CHECK_BOX:
                return "checkbox";
            case DATE:
                return "date";
            case DATETIME:
                return "datetime";
            case LABEL:
                return "label";
        }
        // Reached only for ND, which has no string form.
        return null;
    }

    /**
     * Flattens a stored values tree into a depth-first, pre-order list, tagging each entry with
     * its depth starting at 0. For example, [A{children:[B]}, C] gives A at level 0, B at level 1
     * and C at level 0.
     */
    public static ArrayList<ObsElementInfo> getObsPreviewValueInfoList(ArrayList<HashMap<String, Object>> obsPreviewValueArray, boolean addHiddenValues, ObsItemValuesInfo itemValuesInfo)
    {
        ArrayList<ObsElementInfo> obsPreviewValueInfoList = new ArrayList<>();
        convertValuesJsonToObsPreviewValueInfoList(0, obsPreviewValueArray, addHiddenValues, itemValuesInfo, obsPreviewValueInfoList);
        return obsPreviewValueInfoList;
    }

    /**
     * Appends to the single output list shared across all recursion levels, so parents always come
     * right before their descendants.
     */
    private static void convertValuesJsonToObsPreviewValueInfoList(int level, final ArrayList<HashMap<String, Object>> obsPreviewValueArray, boolean addHiddenValues, ObsItemValuesInfo itemValuesInfo, final ArrayList<ObsElementInfo> obsPreviewValueInfoList)
    {
        for(HashMap<String, Object> obsPreviewValue : obsPreviewValueArray)
        {
            // When hidden values are excluded, an entry with noPrint true is skipped together with
            // its whole subtree, because continue runs before the children recursion. A noPrint
            // that is not a Boolean, such as the string "true", does not hide the entry.
            if (!addHiddenValues)
            {
                if (obsPreviewValue.containsKey("noPrint") && obsPreviewValue.get("noPrint") instanceof Boolean)
                {
                    if ((boolean) obsPreviewValue.get("noPrint"))
                        continue;
                }
            }
            // The element gets a shallow copy, so top-level keys it changes do not reach the
            // source array; nested lists and maps are still shared.
            obsPreviewValueInfoList.add(new ObsElementInfo(new HashMap<>(obsPreviewValue), level, itemValuesInfo));
            // Children are followed only when they are an ArrayList; any other list type is
            // treated as having no children.
            if (obsPreviewValue.containsKey("children") && obsPreviewValue.get("children") != null && obsPreviewValue.get("children") instanceof ArrayList)
            {
                convertValuesJsonToObsPreviewValueInfoList(level+1, (ArrayList<HashMap<String, Object>>) obsPreviewValue.get("children"), addHiddenValues, itemValuesInfo, obsPreviewValueInfoList);
            }
        }
    }

    /**
     * Builds a key-to-value lookup from a stored values tree. For example, {key:12,
     * value:{val:"3"}} becomes 12.0 mapped to a copy of {val:"3"}. The key is parsed from its
     * toString form, so 12, 12L and "12" all give 12.0; a later element with the same key
     * overwrites the earlier one.
     */
    public static HashMap<Double, HashMap<String, Object>> getObsCompiledValueCollection(ArrayList<HashMap<String, Object>> obsPreviewValueArray)
    {
        HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection = new HashMap<>();
        convertValuesJsonToObsPreviewValueCollection(obsPreviewValueArray, obsCompiledValueCollection);
        return obsCompiledValueCollection;
    }

    private static void convertValuesJsonToObsPreviewValueCollection(final ArrayList<HashMap<String, Object>> obsPreviewValueArray, final HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        for(HashMap<String, Object> obsPreviewValue : obsPreviewValueArray)
        {
            // An element without a key is skipped together with its children, because the children
            // check sits inside this block.
            if (obsPreviewValue.containsKey("key") && obsPreviewValue.get("key") != null)
            {
                // A null or missing value adds no entry, but the children are still walked. The
                // value must be a Map, and the key must parse as a number, or the cast or
                // Double.valueOf throws.
                if (obsPreviewValue.get("value") != null)
                {
                    obsCompiledValueCollection.put(Double.valueOf(obsPreviewValue.get("key").toString()), new HashMap<>((Map<String, ?>) obsPreviewValue.get("value")));
                }
                if (obsPreviewValue.containsKey("children") && obsPreviewValue.get("children") != null && obsPreviewValue.get("children") instanceof ArrayList)
                {
                    convertValuesJsonToObsPreviewValueCollection((ArrayList<HashMap<String, Object>>) obsPreviewValue.get("children"), obsCompiledValueCollection);
                }
            }
        }
    }

    /**
     * Walks the model structure and builds the list to store. A leaf is kept when it has a
     * compiled value or its print flags force it. A group is kept only if some child survives, and
     * it carries noPrint true when none of its kept children is printable. The entries are new
     * maps, so the model maps keep their own keys.
     */
    public static ArrayList<HashMap<String, Object>> getObsValuesToSaveList(ArrayList<HashMap<String, Object>> obsModelStructArray, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        ArrayList<HashMap<String, Object>> obsValuesToSaveList = new ArrayList<>();
        convertValuesCollectionToObsValuesToSaveList(obsModelStructArray, obsCompiledValueCollection, obsValuesToSaveList);
        return obsValuesToSaveList;
    }

    private static void convertValuesCollectionToObsValuesToSaveList(final ArrayList<HashMap<String, Object>> obsModelStructArray, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection, final ArrayList<HashMap<String, Object>> obsValuesToSaveList)
    {
        for(HashMap<String, Object> obsModelStructValue : obsModelStructArray)
        {
            ObsElementInfo obsElementInfo = new ObsElementInfo(obsModelStructValue, -1, (ArrayList<ObsElementInfo>)null);
            if (obsElementInfo.isGroup())
            {
                ArrayList<HashMap<String, Object>> values_children_list = new ArrayList<>();
                // Children are resolved first, because whether the group is kept and how its print
                // flags are set both depend on which children survive.
                convertValuesCollectionToObsValuesToSaveList(obsElementInfo.getChildren(), obsCompiledValueCollection, values_children_list);

                // elimina l'oggetto se non contiene nessun elemento
                if (values_children_list.size() > 0)
                {
                    // Model-only keys such as required, help and elements are dropped from the
                    // copy, and its children are replaced by the filtered list.
                    HashMap<String, Object> element_save = new HashMap<>(obsElementInfo.getElementMap());
                    element_save.remove("required");
                    element_save.remove("help");
                    element_save.remove("elements");
                    element_save.remove("children");
                    element_save.remove("print");
                    element_save.put("children", values_children_list);

                    // cerca elementi stampabili e di stampa valore label
                    int labelPrintValueNum = 0;         // numero di label con stampa valore
                    boolean validNum = false;           // almeno un valore non noPrint

                    // Print-value labels are counted apart, and any other child not marked noPrint
                    // makes the group printable. For example, [label with print value, text with
                    // noPrint] gives labelPrintValueNum 1 and validNum false.
                    for (HashMap<String, Object> child_value : values_children_list)
                    {
                        // Level 1 and null item values are enough here, because only the subtype
                        // and print flags are read.
                        ObsElementInfo child_obsElementInfo = new ObsElementInfo(child_value, 1, (ObsItemValuesInfo) null);
                        if (child_obsElementInfo.getSubtype() == ElementSubtype.LABEL && child_obsElementInfo.isPrintValue())
                        {
                            labelPrintValueNum++;
                        }
                        else
                        {
                            if (!child_obsElementInfo.isNoPrint())
                                validNum = true;
                        }
                    }

                    // se ci sono label con stampa valore
                    if (labelPrintValueNum > 0)
                    {
                        // cancella (enumerando a partire dall'ultimo) le label con stampa nel valore se non ci sono elementi stampabili
                        for (int i = values_children_list.size() - 1; i >= 0; i--)
                        {
                            ObsElementInfo child_obsElementInfo = new ObsElementInfo(values_children_list.get(i), 1, (ObsItemValuesInfo) null);
                            if (child_obsElementInfo.getSubtype() == ElementSubtype.LABEL && child_obsElementInfo.isPrintValue())
                            {
                                // With a printable sibling, the label stays but loses print and
                                // noPrint, so the stored copy carries neither flag. Otherwise it
                                // is removed: in the example above the label goes and only the
                                // noPrint text remains.
                                if (validNum)
                                {
                                    child_obsElementInfo.getElementMap().remove("print");
                                    child_obsElementInfo.getElementMap().remove("noPrint");
                                }
                                else
                                    values_children_list.remove(i);
                            }
                        }
                    }

                    // se il numero di children è maggiore di 0
                    if (values_children_list.size() > 0)
                    {
                        // In the running example, validNum is false, so the group is saved with
                        // noPrint true.
                        if (validNum)
                            element_save.remove("noPrint");
                        else
                        {
                            element_save.put("noPrint", true);
                        }
                        obsValuesToSaveList.add(element_save);
                    }
                }
            }
            else
            {
                // A leaf is kept when it has a compiled value, is print-always, or is a label
                // whose value is printed.
                if (obsCompiledValueCollection.containsKey(obsElementInfo.getKey()) || obsElementInfo.isPrintAlways() || (obsElementInfo.getSubtype() == ElementSubtype.LABEL && obsElementInfo.isPrintValue()))
                {
                    HashMap<String, Object> element_save = new HashMap<>(obsElementInfo.getElementMap());
                    element_save.remove("required");
                    element_save.remove("help");
                    element_save.remove("elements");
                    element_save.remove("children");
                    // A print-value label is stored as it is, minus the model-only keys and
                    // keeping its print key. Any other leaf loses print and takes its value and
                    // noPrint from the compiled collection.
                    if (obsElementInfo.getSubtype() != ElementSubtype.LABEL || !obsElementInfo.isPrintValue())
                    {
                        element_save.remove("print");
                        if (obsCompiledValueCollection.containsKey(obsElementInfo.getKey()))
                        {
                            // The compiled value map is stored by reference, not copied, so later
                            // changes to it show in the saved list. The model's print-never flag
                            // turns into noPrint true.
                            element_save.put("value", obsCompiledValueCollection.get(obsElementInfo.getKey()));
                            if (obsElementInfo.isPrintNever())
                                element_save.put("noPrint", true);
                            else
                                element_save.remove("noPrint");
                        } else {
                            // Only a print-always element reaches here without a compiled value,
                            // and it is stored with neither value nor noPrint.
                            element_save.remove("value");
                            if (obsElementInfo.isPrintAlways())
                                element_save.remove("noPrint");
                            else
                                return;
                        }
                    }
                    obsValuesToSaveList.add(element_save);
                }
            }
        }
    }

    /**
     * For each MEDIAS element in a values list, rebuilds its val list from the ObsMediasValInfo
     * maps and collects the ids of media whose update photo file is null or empty. The ids come
     * out in tree order, with no check for duplicates.
     */
    public static ArrayList<String> updateMediasFileAndGetMediasToUpdateList(ArrayList<HashMap<String, Object>> obsValuesToSaveArray)
    {
        ArrayList<String> mediaToUpdateIdList = new ArrayList<>();
        updateMediasFileAndGetMediasToUpdateList(obsValuesToSaveArray, mediaToUpdateIdList);
        return mediaToUpdateIdList;
    }

    private static void updateMediasFileAndGetMediasToUpdateList(ArrayList<HashMap<String, Object>> obsValuesToSaveArray, final ArrayList<String> mediaToUpdateIdList)
    {
        for(HashMap<String, Object> obsValue : obsValuesToSaveArray)
        {
            // The wrapper gets a shallow copy of the entry, so only changes made inside shared
            // nested maps or lists can reach the caller's values list.
            ObsElementInfo obsElementInfo = new ObsElementInfo(new HashMap<>(obsValue), -1, (ObsItemValuesInfo) null);
            if (obsElementInfo.isGroup())
            {
                updateMediasFileAndGetMediasToUpdateList(obsElementInfo.getChildren(), mediaToUpdateIdList);
            }
            else
            {
                if (obsElementInfo.getSubtype() == ElementSubtype.MEDIAS)
                {
                    ArrayList<HashMap<String, Object>> val_list = new ArrayList<>();
                    ArrayList<ObsMediasValInfo> mediasValInfoList = obsElementInfo.getMediasValInfoList();
                    // A MEDIAS element with no media list is left untouched.
                    if (mediasValInfoList != null)
                    {
                        for(ObsMediasValInfo obsMediasValInfo : mediasValInfoList)
                        {
                            String updatePhotoFile = obsMediasValInfo.getUpdatePhotoFile();
                            val_list.add(obsMediasValInfo.getValMap());
                            // For example, with two media where only the second has an update
                            // photo file, only the first one's id is collected.
                            if (updatePhotoFile == null || updatePhotoFile.isEmpty())
                                mediaToUpdateIdList.add(obsMediasValInfo.getId());
                        }
                        obsElementInfo.setValueValArrayList(val_list);
                    }
                }
            }
        }
    }

    /**
     * Returns copies of the required leaf elements that have no compiled value, in model order.
     * Groups are only descended into and are never reported themselves.
     */
    public static ArrayList<HashMap<String, Object>> getEmptyRequiredValues(ArrayList<HashMap<String, Object>> obsModelStructArray, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        ArrayList<HashMap<String, Object>> emptyRequiredValues = new ArrayList<>();
        getEmptyRequiredValues(obsModelStructArray, obsCompiledValueCollection, emptyRequiredValues);
        return emptyRequiredValues;
    }

    private static void getEmptyRequiredValues(ArrayList<HashMap<String, Object>> obsModelStructArray, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection, final ArrayList<HashMap<String, Object>> emptyRequiredValues)
    {
        for(HashMap<String, Object> obsModelStructValue : obsModelStructArray)
        {
            ObsElementInfo obsElementInfo = new ObsElementInfo(obsModelStructValue, -1, (ArrayList<ObsElementInfo>)null);
            if (obsElementInfo.isGroup())
            {
                getEmptyRequiredValues(obsElementInfo.getChildren(), obsCompiledValueCollection, emptyRequiredValues);
            }
            else
            {
                if (obsElementInfo.isRequired())
                {
                    if (!obsCompiledValueCollection.containsKey(obsElementInfo.getKey()))
                    {
                        HashMap<String, Object> element_save = new HashMap<>(obsElementInfo.getElementMap());
                        element_save.remove("required");
                        element_save.remove("help");
                        element_save.remove("elements");
                        element_save.remove("children");
                        // The key is known to be absent here, so the get yields null and each
                        // result carries a value entry mapped to null.
                        element_save.put("value", obsCompiledValueCollection.get(obsElementInfo.getKey()));
                        emptyRequiredValues.add(element_save);
                    }
                }
            }
        }
    }

    /**
     * Wraps each map in the element's "val" list as an ObsMediasValInfo, copying the map first.
     * The double key is boxed for the lookup, so it must equal the stored key, such as 5.0. An
     * absent key gives an empty list, while a present key with no "val" list throws
     * NullPointerException in the loop.
     */
    public static ArrayList<ObsMediasValInfo> getMediasValInfoListFromValueCollection(double keyElement, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        ArrayList<ObsMediasValInfo> obsMediasValInfoList = new ArrayList<>();
        if (obsCompiledValueCollection.containsKey(keyElement))
        {
            ArrayList<Map<String, Object>> obsMediasValArray = (ArrayList<Map<String, Object>>)obsCompiledValueCollection.get(keyElement).get("val");
            for(Map<String, Object> obsMediasValMap : obsMediasValArray)
            {
                obsMediasValInfoList.add(new ObsMediasValInfo(new HashMap<>(obsMediasValMap)));
            }
        }
        return obsMediasValInfoList;
    }

    /**
     * Reads the document, marks it active, appends a MODIFY edit and drops the draft flag, then
     * writes it back. It returns false when the document cannot be read and otherwise returns the
     * update result. The analytics event is sent first, even if the read then fails.
     */
    public static boolean updateObs_confirmDraft(final Map<String, Object> editMap, String obsId)
    {
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.OBS, GoogleAnalyticsUtils.Action.UPDATE);
        Map<String, Object> doc = DatabaseUtils.readDocument(obsId);
        if (doc == null) return false;
        doc.put("docActive", true);
        doc.put("edits", PostUtils.getNewEdits(doc.get("edits"), editMap, PostUtils.EditOperation.MODIFY));
        doc.remove("draft");
        return DatabaseUtils.updateDocument(obsId, doc);
    }

    /**
     * Runs the full save path in order: build the values list, collect media to update, and
     * compute item results. generateItemResults adds counters to the model structure, and the
     * private updateObs strips counters from the values list before storing it.
     */
    public static boolean updateObs(final Map<String, Object> editMap, ObsInfo obsInfo, ObsModelInfo obsModelInfo, final HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        ArrayList<HashMap<String, Object>> valuesList = getObsValuesToSaveList(obsModelInfo.getModelStructJson(), obsCompiledValueCollection);
        ArrayList<String> mediasList = updateMediasFileAndGetMediasToUpdateList(valuesList);
        ArrayList<HashMap<String, Object>> itemResults = generateItemResults(obsModelInfo, obsCompiledValueCollection);
        return updateObs(editMap, obsInfo, obsModelInfo, valuesList, mediasList, itemResults);
    }

    /**
     * Passing a null model and null item results skips the model block of the private updateObs.
     * Only docActive, edits, mediasToUpdate and values are rewritten.
     */
    public static boolean updateObs_mediasInfo(final Map<String, Object> editMap, ObsInfo obsInfo, ArrayList<HashMap<String, Object>> valuesList, ArrayList<String> mediasList)
    {
        return updateObs(editMap, obsInfo, null, valuesList, mediasList, null);
    }

    /**
     * Reads the current document and overlays it, so keys not touched here keep their stored
     * contents. It returns false when the read fails, else the update result.
     */
    private static boolean updateObs(final Map<String, Object> editMap, ObsInfo obsInfo, ObsModelInfo obsModelInfo, ArrayList<HashMap<String, Object>> valuesList, ArrayList<String> mediasList, ArrayList<HashMap<String, Object>> itemResults)
    {
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.OBS, GoogleAnalyticsUtils.Action.UPDATE);
        Map<String, Object> doc = DatabaseUtils.readDocument(obsInfo.getId());
        if (doc == null) return false;
        doc.put("docActive", true);
        doc.put("edits", PostUtils.getNewEdits(doc.get("edits"), editMap, PostUtils.EditOperation.MODIFY));

        // Refreshes the model reference, the item values and the fields gated by model
        // preferences. Each optional field is written only when its preference is on and obsInfo
        // has data for it, and is removed otherwise, so switching a preference off clears the
        // stored field on the next save.
        if (obsModelInfo != null)
        {
            HashMap<String, Object> obsModel_map = new HashMap<>();
            obsModel_map.put("key", obsModelInfo.getId());
            obsModel_map.put("name", obsModelInfo.getName());
            obsModel_map.put("inherit", obsModelInfo.isInherit());
            obsModel_map.put("version", obsModelInfo.getModelVersion());
            doc.put("obsModel", obsModel_map);
            doc.put("itemValues", obsModelInfo.getItemValuesInfo().getItemValuesArrayList());
            ObsModelPrefsInfo prefsInfo = obsModelInfo.getPrefsInfo();
            // The draft flag survives only when the model allows drafts and obsInfo is still a
            // draft.
            if (prefsInfo.getPrefsDraft() && obsInfo.isDraft())
                doc.put("draft", true);
            else
                doc.remove("draft");
            if (prefsInfo.getPrefsAdult() && obsInfo.getAdultMap() != null)
                doc.put("adult", obsInfo.getAdultMap());
            else
                doc.remove("adult");
            if (prefsInfo.getPrefsActivity() && obsInfo.getActivityMap() != null)
                doc.put("activity", obsInfo.getActivityMap());
            else
                doc.remove("activity");
            if (prefsInfo.getPrefsPlace() && obsInfo.getPlaceMap() != null)
                doc.put("place", obsInfo.getPlaceMap());
            else
                doc.remove("place");
            // Empty notes count as missing and remove the stored notes.
            if (prefsInfo.getPrefsNotes() && obsInfo.getNotes() != null && !obsInfo.getNotes().isEmpty())
                doc.put("notes", obsInfo.getNotes());
            else
                doc.remove("notes");
            doc.remove("itemResults");
            doc.put("itemResults", itemResults);
        }

        // A null or empty media list removes the key, so an empty list is never stored.
        if (mediasList != null && !mediasList.isEmpty())
            doc.put("mediasToUpdate", mediasList);
        else
            doc.remove("mediasToUpdate");
        // Mutates valuesList in place, so the counter keys are gone before the list goes into the
        // document.
        removeCountersFromStruct(valuesList);
        doc.remove("values");
        doc.put("values", valuesList);
        return DatabaseUtils.updateDocument(obsInfo.getId(), doc);
    }

    /**
     * Shortcut with no compiled values, activity, place or notes.
     */
    public static String insertObs(String obsModelId, KidInfo kidInfo, String classId, Map<String, Object> editMap, Date obsDate, String mediaId, boolean draft)
    {
        return insertObs(obsModelId, kidInfo, classId, editMap, obsDate, mediaId, draft, null, null, null, null);
    }

    /**
     * Builds and creates a new obs document and returns the result of
     * DatabaseUtils.createDocument. It returns null without creating anything when classId is null
     * or empty, or when the model id does not resolve; the analytics event is sent before either
     * check.
     */
    public static String insertObs(String obsModelId, KidInfo kidInfo, String classId, Map<String, Object> editMap, Date obsDate, String mediaId, boolean draft, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection, HashMap<String, Object> activityMap, HashMap<String, Object> placeMap, String obsNotes)
    {
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.OBS, GoogleAnalyticsUtils.Action.INSERT);

        if (classId != null && !classId.isEmpty())
        {
            String className = null;
            Map<String, Object> classDoc = DatabaseUtils.readDocument(classId);
            // If the class document is missing, the class entry is still stored with its key and a
            // null name.
            if (classDoc != null) className = FormatUtils.printClassName((String) classDoc.get("name"));

            // prepara il documento da inviare al database per l'inserimento
            if (obsCompiledValueCollection == null) { obsCompiledValueCollection = new HashMap<>(); }
            Map<String, Object> doc = new HashMap<>();
            Map<String, Object> class_map = new HashMap<>();
            class_map.put("key", classId);
            class_map.put("name", className);
            doc.put("class", class_map);
            doc.put("customer", DatabaseUtils.getCurrentCustomerId());
            doc.put("date", FormatUtils.getStringDate_dbFormat(obsDate));
            doc.put("docActive", true);
            // A new document has no earlier edits, so null starts the list with a CREATE edit.
            doc.put("edits", PostUtils.getNewEdits(null, editMap, PostUtils.EditOperation.CREATE));
            Map<String, Object> kid_map = new HashMap<>();
            kid_map.put("key", kidInfo.getKidId());
            kid_map.put("name", kidInfo.printKidName());
            doc.put("kid", kid_map);
            doc.put("location", DatabaseUtils.getCurrentLocationId());
            doc.put("type", "obs");
            // The model must resolve to a non-empty id; otherwise insertion stops and returns
            // null.
            ObsModelInfo obsModelInfo = new ObsModelInfo(obsModelId);
            if (obsModelInfo.getId() != null && !obsModelInfo.getId().isEmpty())
            {
                Map<String, Object> obsModel_map = new HashMap<>();
                obsModel_map.put("key", obsModelInfo.getId());
                obsModel_map.put("name", obsModelInfo.getName());
                obsModel_map.put("inherit", obsModelInfo.isInherit());
                obsModel_map.put("version", obsModelInfo.getModelVersion());
                doc.put("obsModel", obsModel_map);
                doc.put("itemValues", obsModelInfo.getItemValuesInfo().getItemValuesArrayList());
            }
            else // esce se obsModelId è null
                return null;
            // assegna l'immagine al primo elemento di tipo medias
            if (mediaId != null)
            {
                // Only the first medias element in the model receives the media, and if the model
                // has none, mediaId is ignored. The entry replaces any value already compiled
                // under that key.
                HashMap<String, Object> first_mediasElement = obsModelInfo.getFistMediasElement();
                if (first_mediasElement != null)
                {
                    MediaInfo mediaInfo = new MediaInfo(mediaId);
                    HashMap<String, Object> mediaValMap = new HashMap<>();
                    mediaValMap.put("key", mediaInfo.getId());
                    mediaValMap.put("date", FormatUtils.getStringDate_dbFormat(mediaInfo.getDate()));
                    mediaValMap.put("width", mediaInfo.getWidth());
                    mediaValMap.put("height", mediaInfo.getHeight());
                    // mediaType is read from the raw media data, and duration and video are copied
                    // only when that data has them.
                    mediaValMap.put("mediaType", mediaInfo.getMapAllData().get("mediaType"));
                    mediaValMap.put("file", mediaInfo.getPhotoFile());

                    if (mediaInfo.getMapAllData().containsKey("duration"))
                        mediaValMap.put("duration", mediaInfo.getMapAllData().get("duration"));
                    if (mediaInfo.getMapAllData().containsKey("video"))
                        mediaValMap.put("video", mediaInfo.getMapAllData().get("video"));

                    ArrayList<HashMap<String, Object>> valList = new ArrayList<>();
                    valList.add(mediaValMap);
                    HashMap<String, Object> mediaMap_val = new HashMap<>();
                    mediaMap_val.put("val", valList);
                    // The key comes from wrapping the first medias element, so the entry lands
                    // where getObsValuesToSaveList looks it up.
                    obsCompiledValueCollection.put(new ObsElementInfo(first_mediasElement, -1, (ObsItemValuesInfo) null).getKey(), mediaMap_val);
                }
            }
            // The values list is built after the media entry is added, so the media shows up in
            // the saved values and in the update list.
            ArrayList<HashMap<String, Object>> valuesList = getObsValuesToSaveList(obsModelInfo.getModelStructJson(), obsCompiledValueCollection);
            doc.put("values", valuesList);
            ArrayList<String> mediasList = updateMediasFileAndGetMediasToUpdateList(valuesList);
            if (mediasList != null && !mediasList.isEmpty())
                doc.put("mediasToUpdate", mediasList);
            else
                doc.remove("mediasToUpdate");
            // Item results are computed after the values list is built; this call writes counters
            // into the model structure maps.
            doc.put("itemResults", generateItemResults(obsModelInfo, obsCompiledValueCollection));

            // rimuove i contatori prima di salvare sul database
            removeCountersFromStruct(valuesList);

            // Unlike updateObs, fields whose preference is off are simply not added. Here non-null
            // notes are stored even when empty.
            ObsModelPrefsInfo prefsInfo = obsModelInfo.getPrefsInfo();
            if (prefsInfo.getPrefsDraft() && draft)
                doc.put("draft", true);
            if (prefsInfo.getPrefsAdult() && editMap != null)
                doc.put("adult", editMap);
            if (prefsInfo.getPrefsActivity() && activityMap != null)
                doc.put("activity", activityMap);
            if (prefsInfo.getPrefsPlace() && placeMap != null)
                doc.put("place", placeMap);
            if (prefsInfo.getPrefsNotes() && obsNotes != null)
                doc.put("notes", obsNotes);
            return DatabaseUtils.createDocument(doc);
        }
        return null;
    }

    /**
     * Deletes only when the user confirms, and the boolean result of deleteObs is not used. The
     * cancel listener does nothing, so the dialog's default button handling just closes it.
     */
    public static void deleteObsWithAlertDialog(final Map<String, Object> editMap, final String obsId, Context context)
    {
        AlertDialog.Builder alertDialog = AppUtils.createAlertDialog(context, context.getString(R.string.obs_delete_confirm_question), null, -1);
        alertDialog.setPositiveButton(context.getString(R.string.action_confirm), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteObs(editMap, obsId);
                    }
                });
        alertDialog.setNegativeButton(context.getString(R.string.action_cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Marks the document hidden and active and appends a DELETE edit; the document stays in the
     * database. It returns false when the read fails.
     */
    public static boolean deleteObs(final Map<String, Object> editMap, String obsId)
    {
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.OBS, GoogleAnalyticsUtils.Action.DELETE);
        Map<String, Object> doc = DatabaseUtils.readDocument(obsId);
        if (doc == null) return false;
        doc.put("hidden", true);
        doc.put("docActive", true);
        doc.put("edits", PostUtils.getNewEdits(doc.get("edits"), editMap, PostUtils.EditOperation.DELETE));
        return DatabaseUtils.updateDocument(obsId, doc);
    }

    /**
     * Falls back to the color resource, formatted as #rrggbb. A non-empty "color" string in the
     * map is returned as it is, except that a 4-character short form is expanded: "#abc" becomes
     * "#aabbcc". Other lengths are not checked.
     */
    public static String getColorFromMap(Map<String, Object> map, int idResColorDefault_xRgb)
    {
        // The mask drops the alpha byte: a resource color 0xFF336699 gives "#336699".
        String colorHexString = String.format("#%06x", ContextCompat.getColor(App.getContext(), idResColorDefault_xRgb) & 0xFFFFFF);
        if (map != null && map.containsKey("color") && map.get("color") != null && map.get("color").toString().length() > 0)
        {
            colorHexString = (String) map.get("color");
            if (colorHexString.length() == 4) // rgb short
            {
                colorHexString =
                    "#" +
                    colorHexString.substring(1, 2) + colorHexString.substring(1, 2) +
                    colorHexString.substring(2, 3) + colorHexString.substring(2, 3) +
                    colorHexString.substring(3, 4) + colorHexString.substring(3, 4);
            }
        }
        return colorHexString;
    }

    /**
     * Unlike getColorFromMap, the default keeps alpha as #aarrggbb, so 0x80FFFFFF gives
     * "#80ffffff". A short "bgColor" such as "#abc" still expands to six digits with no alpha.
     */
    public static String getBackgroundColorFromMap(Map<String, Object> map, int idResColorDefault_xRgb)
    {
        String colorHexString = String.format("#%08x", ContextCompat.getColor(App.getContext(), idResColorDefault_xRgb));
        if (map != null && map.containsKey("bgColor") && map.get("bgColor") != null && map.get("bgColor").toString().length() > 0)
        {
            colorHexString = (String) map.get("bgColor");
            if (colorHexString.length() == 4) // rgb short
            {
                colorHexString =
                        "#" +
                                colorHexString.substring(1, 2) + colorHexString.substring(1, 2) +
                                colorHexString.substring(2, 3) + colorHexString.substring(2, 3) +
                                colorHexString.substring(3, 4) + colorHexString.substring(3, 4);
            }
        }
        return colorHexString;
    }

    /**
     * Returns "" when no preview result exists, and prints whole numbers without a decimal part:
     * 4.0 gives "4" and 2.5 gives "2.5". A stored result exactly equal to Double.MIN_VALUE would
     * also read as missing.
     */
    public static String getItemResultPreview_String(ArrayList<HashMap<String, Object>> itemResults_json, double itemKey)
    {
        double itemResultsPreview = getItemResultPreview(itemResults_json, itemKey);
        if (itemResultsPreview == Double.MIN_VALUE)
            return "";
        else
        {
            if (Double.valueOf(itemResultsPreview).longValue() == itemResultsPreview)
                return Long.toString(Double.valueOf(itemResultsPreview).longValue());
            else
                return Double.toString(itemResultsPreview);

        }
    }

    /**
     * Scans item results in order; the first whose "visible" list contains "preview" and whose
     * result map holds the key wins. The key is looked up as its truncated whole-number string, so
     * 7.0 and 7.9 both look up "7". Double.MIN_VALUE means nothing was found.
     */
    public static double getItemResultPreview(ArrayList<HashMap<String, Object>> itemResults_json, double itemKey)
    {
        if (itemResults_json != null)
        {
            for (Map<String, Object> itemResult : itemResults_json)
            {
                if (itemResult != null && itemResult.containsKey("visible") && itemResult.get("visible") instanceof ArrayList && ((ArrayList<String>) itemResult.get("visible")).contains("preview"))
                {
                    if (itemResult.containsKey("result") && itemResult.get("result") instanceof Map)
                    {
                        Map<String, Object> itemResultMap = (Map<String, Object>) itemResult.get("result");
                        String itemKeyStr = String.valueOf(new Double(itemKey).longValue());
                        if (itemResultMap.containsKey(itemKeyStr) && itemResultMap.get(itemKeyStr) != null)
                            return Double.valueOf(itemResultMap.get(itemKeyStr).toString());
                    }
                }
            }
        }
        return Double.MIN_VALUE;
    }

    /**
     * Fills the counters in the model structure first, then for each item-result definition
     * computes one number per GROUP_ITEMS group at that definition's level, using its operation.
     * Each output entry holds key, version, visible and operation, plus a result map from the
     * group key's whole-number string to its value.
     */
    public static ArrayList<HashMap<String, Object>> generateItemResults(ObsModelInfo modelInfo, HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        ArrayList<HashMap<String, Object>> itemResults_json = new ArrayList<>();
        addCountersToStruct(modelInfo.getModelStructJson(), obsCompiledValueCollection);
        for(HashMap<String, Object> itemResults: modelInfo.getItemResults())
        {
            HashMap<String, Object> item_map = new HashMap<>();
            item_map.put("key", itemResults.get("key"));
            item_map.put("version", itemResults.get("version"));
            item_map.put("visible", itemResults.get("visible"));
            item_map.put("operation", itemResults.get("operation"));
            HashMap<String, Object> result_map = new HashMap<>();
            // level is parsed from its string form, so 2 or "2" work, but "2.0" throws
            // NumberFormatException.
            ObsUtils.calculateItemResults(Integer.valueOf(itemResults.get("level").toString()), itemResults.get("operation").toString(), modelInfo.getModelStructJson(), 0, result_map);
            item_map.put("result", result_map);
            itemResults_json.add(item_map);
        }
        return itemResults_json;
    }

    /**
     * Fills the counters bottom-up: a GROUP_ITEMS recurses before summing so nested totals are
     * ready. For example, items with val "3", val "4" and no value give the group count 3,
     * with-value 2 and sum 7.0. Only GROUP_ITEMS is descended into, so items inside GROUP_ELEMENTS
     * get no counters.
     */
    private static void addCountersToStruct(final ArrayList<HashMap<String, Object>> json_part, final HashMap<Double, HashMap<String, Object>> obsCompiledValueCollection)
    {
        for(HashMap<String, Object> elementMap : json_part)
        {
            ObsElementInfo elementInfo = new ObsElementInfo(elementMap, -1, (ArrayList<ObsElementInfo>) null);
            if (elementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS)
            {
                addCountersToStruct(elementInfo.getChildren(), obsCompiledValueCollection);
                int iCountResults = 0;
                int iCountResultsWithValue = 0;
                double dSumResults = 0;
                for(HashMap<String, Object> elementMap_child : elementInfo.getChildren())
                {
                    ObsElementInfo elementInfo_child = new ObsElementInfo(elementMap_child, -1, (ObsItemValuesInfo) null);
                    if (elementInfo_child.getSubtype() == ObsUtils.ElementSubtype.ITEM || elementInfo_child.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS)
                    {
                        // The loop reads counters from the raw child maps, the same maps the
                        // recursive call wrote through getElementMap. The casts rely on counts
                        // being stored as int and sums as double.
                        if (elementMap_child.containsKey("resultCount"))
                            iCountResults += (int)elementMap_child.get("resultCount");
                        if (elementMap_child.containsKey("resultCountWithValue"))
                            iCountResultsWithValue += (int)elementMap_child.get("resultCountWithValue");
                        if (elementMap_child.containsKey("resultSum"))
                            dSumResults += (double)elementMap_child.get("resultSum");
                    }
                }
                elementInfo.getElementMap().put("resultCount", iCountResults);
                elementInfo.getElementMap().put("resultCountWithValue", iCountResultsWithValue);
                // Nested group sums are rounded to two decimals at each level.
                elementInfo.getElementMap().put("resultSum", FormatUtils.round(dSumResults, 2));
            }
            else
            {
                if (elementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM)
                {
                    elementInfo.getElementMap().put("resultCount", 1);
                    // An item counts as answered only when its compiled value has a non-null
                    // "val", which must parse as a number or Double.valueOf throws.
                    if (obsCompiledValueCollection.containsKey(elementInfo.getKey()) && obsCompiledValueCollection.get(elementInfo.getKey()) != null && obsCompiledValueCollection.get(elementInfo.getKey()).get("val") != null)
                    {
                        elementInfo.getElementMap().put("resultCountWithValue", 1);
                        elementInfo.getElementMap().put("resultSum", Double.valueOf(obsCompiledValueCollection.get(elementInfo.getKey()).get("val").toString()));
                    }
                    else
                    {
                        elementInfo.getElementMap().put("resultCountWithValue", 0);
                        elementInfo.getElementMap().put("resultSum", 0.0d);
                    }
                }
            }
        }
    }

    /**
     * Removes the three counter keys from GROUP_ITEMS and ITEM maps in place, recursing only
     * through GROUP_ITEMS; maps without the keys are left as they are.
     */
    public static void removeCountersFromStruct(final ArrayList<HashMap<String, Object>> json_part)
    {
        for(HashMap<String, Object> elementMap : json_part)
        {
            ObsElementInfo elementInfo = new ObsElementInfo(elementMap, -1, (ArrayList<ObsElementInfo>) null);
            if (elementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS)
            {
                removeCountersFromStruct(elementInfo.getChildren());
            }
            // rimuove i contatori sia nel gruppo che negli item
            if (elementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS || elementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM)
            {
                elementInfo.getElementMap().remove("resultCount");
                elementInfo.getElementMap().remove("resultCountWithValue");
                elementInfo.getElementMap().remove("resultSum");
            }
        }
    }

    /**
     * Writes one result per GROUP_ITEMS group found at depth level, where depth counts only
     * nesting through GROUP_ITEMS and the top is 0. "sum" stores resultSum, and "average" stores
     * resultSum divided by resultCountWithValue rounded, or 0 when nothing has a value (7.0 over 2
     * gives 3.5). Any other operation writes nothing.
     */
    private static void calculateItemResults(int level, String operation, final ArrayList<HashMap<String, Object>> json_part, int json_part_level, HashMap<String, Object> item_result)
    {
        for(HashMap<String, Object> elementMap : json_part)
        {
            ObsElementInfo elementInfo = new ObsElementInfo(elementMap, json_part_level, (ArrayList<ObsElementInfo>) null);
            if (elementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS)
            {
                if (level == json_part_level)
                {
                    // These casts need addCountersToStruct to have run on the same structure;
                    // without the counters, unboxing the nulls throws NullPointerException.
                    int iCountResults = (int) elementInfo.getElementMap().get("resultCount");
                    int iCountResultsWithValue = (int) elementInfo.getElementMap().get("resultCountWithValue");
                    double dSumResults = (double) elementInfo.getElementMap().get("resultSum");
                    if (operation.compareTo("sum") == 0) // somma
                        item_result.put(Long.toString(Double.valueOf(elementInfo.getKey()).longValue()), dSumResults);
                    else if (operation.compareTo("average") == 0) // media
                    {
                        if (iCountResultsWithValue == 0)
                            item_result.put(Long.toString(Double.valueOf(elementInfo.getKey()).longValue()), 0d);
                        else
                            item_result.put(Long.toString(Double.valueOf(elementInfo.getKey()).longValue()), FormatUtils.round(dSumResults / iCountResultsWithValue, 2));
                    }
                    else if (operation.compareTo("sumOfAverage") == 0) // somme delle medie
                    {
                        // Adds up the averages of the direct children. For example, a child group
                        // with sum 6 over 2 values gives 3 and another with 5 over 1 gives 5, for
                        // a total of 8.0; a direct ITEM with a value adds that value, and children
                        // with no values add nothing.
                        double dMediaCount = 0;
                        for (HashMap<String, Object> elementMap_child : elementInfo.getChildren())
                        {
                            ObsElementInfo elementInfo_child = new ObsElementInfo(elementMap_child, -1, (ObsItemValuesInfo) null);
                            if (elementInfo_child.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS || elementInfo_child.getSubtype() == ObsUtils.ElementSubtype.ITEM)
                            {
                                double innerSum = (double)elementMap_child.get("resultSum");
                                // resultCountWithValue is stored as an int, so it is unboxed to
                                // int before widening to double.
                                double innerCount = (double)(int)elementMap_child.get("resultCountWithValue");
                                if (innerCount != 0)
                                    dMediaCount += (innerSum / innerCount);
                            }
                        }
                        dMediaCount = FormatUtils.round(dMediaCount,  2);
                        item_result.put(Long.toString(Double.valueOf(elementInfo.getKey()).longValue()), dMediaCount);
                    }
                }
                else if (level > json_part_level)
                {
                    calculateItemResults(level, operation, elementInfo.getChildren(), json_part_level + 1, item_result);
                }
            }
        }
    }
}
