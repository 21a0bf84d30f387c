/*
 * Lists the obs models of the local Couchbase Lite database as selection rows, filtered by the
 * search text. A live query over documents of type obsModel that are not marked old or hidden
 * replaces a static result list on each change, and setObsModelsList rebuilds the rows from that
 * list and the current search text. onCreate starts the live query and onDestroy stops it.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ObsModelSelectionActivity extends SelectionActivity {

    // live queries
    private Query mObsModelsLQ = null;
    private ListenerToken mObsModelsLQToken = null;

    /**
     * Trimmed search text, or null when the field is empty or holds only whitespace.
     */
    private CharSequence searchText = null;

    // transient data under live query
    private static List<Map<String, Object>> sObsModelsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuMoreButton = false;
        setCancelOnPause(true);

        startLQ_obsModelsData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLQ_obsModelsData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence s) {
        super.onSearchTextChanged(s);
        searchText = (s == null || s.toString().trim().length() <= 0)?null:s.toString().trim();
        setObsModelsList();
    }

    /**
     * Rows match by a case-insensitive substring of the name, so "read" matches "Reading log"; a
     * model without a name shows only when no filter is set.
     */
    public void setObsModelsList() {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();
        if (sObsModelsData != null) {
            for (int i = 0; i < sObsModelsData.size();i++) {
                if (searchText == null || searchText.length() <= 0 ||
                    (sObsModelsData.get(i).get("name") != null && ((String) sObsModelsData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase()))
                )
                selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.OBS_MODEL, sObsModelsData.get(i)));
            }
        }
        setSelectionRowInfoList(selectionRowInfoList);
    }

    private void startLQ_obsModelsData() {
        // Stopping first prevents a second listener on a restart; stopLiveQuery receives nulls on
        // the first call.
        stopLQ_obsModelsData();
        // A missing, null or false old or hidden field keeps a model in the list, and only true
        // excludes it.
        mObsModelsLQ = QueryBuilder.select(
                SelectResult.expression(Meta.id),
                SelectResult.property("name"),
                SelectResult.property("code"),
                SelectResult.property("credits"),
                SelectResult.property("lang"),
                SelectResult.property("desc"),
                SelectResult.property("inherit"),
                SelectResult.property("prefs")
        )
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("obsModel"))
                        .and(Expression.property("old").isNullOrMissing().or(Expression.property("old").equalTo(Expression.booleanValue(false))))
                        .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                );

        mObsModelsLQToken = mObsModelsLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Each change replaces the whole list, and the rows are rebuilt with the current
                // search text.
                sObsModelsData = DatabaseQueryUtils.returnListMap_customData(change.getResults(),"obsModel");
                setObsModelsList();
            }
        });
        DatabaseUtils.startLiveQuery(mObsModelsLQ); // start the live query
    }

    private void stopLQ_obsModelsData() {
        DatabaseUtils.stopLiveQuery(mObsModelsLQ, mObsModelsLQToken);
    }

}
