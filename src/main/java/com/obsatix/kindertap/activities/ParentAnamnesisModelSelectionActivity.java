/*
 * Shows the anamnesis models passed in by the launching intent as selectable rows, narrowed by the
 * search box. Each search change rebuilds the whole row list from the intent extra, so the filter
 * always starts from the full list and never from an already filtered one.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;

import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParentAnamnesisModelSelectionActivity extends SelectionActivity {
    private CharSequence searchText = null;

    public static final String EXTRA_MODELS = "EXTRA_MODELS";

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

        // Null or whitespace-only input becomes null, which the filter treats as no filter; for
        // example "  ab " is stored as "ab".
        searchText = (text != null && text.toString().trim().length() > 0 ? text.toString().trim() : null);
        setAnamnesisModelsList();
    }

    private void setAnamnesisModelsList() {
        List<SelectionRowInfo> selectionList = new ArrayList<SelectionRowInfo>();

        // Models passed in by the calling activity
        List<Map<String, Object>> models = (List<Map<String, Object>>) getIntent().getSerializableExtra(EXTRA_MODELS);
        if (models != null) {
            for (Map<String, Object> model : models) {
                // Case-insensitive substring match on the model's "name": searching "sleep" keeps
                // a model named "Sleep diary". Models without a name appear only while no search
                // text is set.
                if (   searchText == null || searchText.length() <= 0
                    || (   model.get("name") != null
                        && (((String)model.get("name")).toLowerCase()).contains(searchText.toString().toLowerCase())
                       )
                   )
                    selectionList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ANAMNESIS_MODEL_PARENT, model));
            }
        }

        setSelectionRowInfoList(selectionList);
    }
}
