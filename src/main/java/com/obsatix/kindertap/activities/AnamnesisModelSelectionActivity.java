/*
 * Lists anamnesis form templates from MainActivity.sPrefsInfo, filtered by person type, by the
 * adult group policy and by a name search. The list is rebuilt when the screen is created and on
 * every search change, and it is not updated in between.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;

import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnamnesisModelSelectionActivity extends SelectionActivity {

    public static final String EXTRA_PERSON_TYPE = "EXTRA_PERSON_TYPE";

    private CharSequence searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuMoreButton = false;
        setCancelOnPause(true);

        setAnamnesisModelsList();
    }

    @Override
    protected void onSearchTextChanged(CharSequence text) {
        super.onSearchTextChanged(text);
        searchText = (text != null && text.toString().trim().length() > 0) ? text.toString().trim() : null;
        setAnamnesisModelsList();
    }

    /**
     * Runs the filters in order: a form must have a personType key, must match the intent's type
     * if one was given, must be allowed by the policy, and must match the search by name.
     */
    private void setAnamnesisModelsList() {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        // Filtered Anamnesis Forms
        List<Map<String, Object>> anamnesisForms = MainActivity.sPrefsInfo.getAnamnesisForms();
        // Null when the extra is absent, which disables the person-type filter.
        String personType = getIntent().getStringExtra(EXTRA_PERSON_TYPE);
        if (anamnesisForms != null) {
            for (Map<String, Object> anamnesisFormInfo : anamnesisForms) {
                if (!anamnesisFormInfo.containsKey("personType")) {
                    continue;
                }

                // filter by person type
                if (personType != null) {
                    if (!personType.equals(anamnesisFormInfo.get("personType"))) {
                        continue;
                    }
                }

                // filter by group policy
                if (!((MainActivity.getAdultGroupPolicy().policyAnamnesisAdult
                                && "adult".equals(anamnesisFormInfo.get("personType")))
                        || (MainActivity.getAdultGroupPolicy().policyAnamnesisKid
                                && "kid".equals(anamnesisFormInfo.get("personType"))))) {
                    continue;
                }

                // filter by name
                if (searchText == null || searchText.length() <= 0 || (anamnesisFormInfo.get("name") != null && ((String) anamnesisFormInfo.get("name")).toLowerCase().contains(searchText.toString().toLowerCase()))) {
                    selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ANAMNESIS_MODEL, anamnesisFormInfo));
                }
            }
        }

        setSelectionRowInfoList(selectionRowInfoList);
    }

}
