/*
 * Shows class documents from the local database as selectable rows and filters them by the search
 * text. A live query started in onCreate and stopped in onDestroy replaces the whole class list on
 * each change and rebuilds the rows. Search edits rebuild the rows from that same stored list, so
 * filtering never touches the database.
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
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassSelectionActivity extends SelectionActivity {

    // Live-Query object instances
    private Query mClassesLQ = null;
    // Live-Query Listener
    private ListenerToken mClassesLQToken = null;

    // Collection to hold data
    private static List<Map<String, Object>> sClassesData;

    /**
     * Null means no filter. Text that is only whitespace is stored as null too.
     */
    private CharSequence searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout_to_inflate = R.layout.content_selection_fixed_card_without_add;
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        startLQ_classesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLQ_classesData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence aSearchText) {
        super.onSearchTextChanged(aSearchText);
        searchText = aSearchText != null && aSearchText.toString().trim().length() > 0 ? aSearchText.toString().trim() : null;
        setClassesList();
    }

    public void setClassesList(){
        // Generate classes rows
        List<SelectionRowInfo> locSelectionInfoList = new ArrayList<>();
        for(int i=0; sClassesData != null && i<sClassesData.size(); i++){
            // The match is a case-insensitive substring test on "name"; for example, "ROSE"
            // matches "Red roses". While a filter is active, classes with no name are hidden.
            if(searchText != null && searchText.length() > 0
                    && (sClassesData.get(i).get("name") == null
                        || !((String) sClassesData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase())))
                continue;
            else
                locSelectionInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.CLASS, sClassesData.get(i)));
        }
        setSelectionRowInfoList(locSelectionInfoList);
    }

    // Live-Query - KEEP UPDATED CLASSES LIST
    private void startLQ_classesData() {
        // Any earlier query and listener are stopped first, so calling this twice does not leave
        // two listeners updating the list.
        stopLQ_classesData();
        mClassesLQ = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("class")));
        mClassesLQToken = mClassesLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // The list field is static, so every instance of this activity shares it, and each
                // change overwrites it completely.
                sClassesData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "class", DatabaseUtils.getDatabase().getName());
                setClassesList();
            }
        });

        // Keep local DB updated
        DatabaseUtils.startLiveQuery(mClassesLQ);
    }

    private void stopLQ_classesData() {
        DatabaseUtils.stopLiveQuery(mClassesLQ, mClassesLQToken);
    }
}
