/*
 * Shows a searchable list of food documents for picking one, kept current by a live database
 * query. onCreate sets the layout before the superclass inflates it, then starts the query. Each
 * result change replaces the shared sFoodstuffData and rebuilds the rows through setFoodstuffList,
 * which also runs on every search text change. onDestroy stops the query, and the add action hands
 * off to FoodUtils.startInsertFood.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.view.View;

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
import com.obsatix.kindertap.utils.FoodUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
    Important methods:
    - onCreate() | onDestroy() : start and stop LQ
    - onSearchTextChanged() | onAddItem() : search & overriding
    - setFoodstuffList() : formatting
 */

public class FoodSingleSelectionActivity extends SelectionActivity {
    /**
     * Static, so the latest query results are shared by every instance of this activity; it stays
     * null until the first result arrives, and setFoodstuffList then shows an empty list.
     */
    private static List<Map<String, Object>> sFoodstuffData;
    private Query mFoodstuffLQ = null;
    private ListenerToken mFoodstuffLQToken = null;

    private CharSequence searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //custom content
        layout_to_inflate = R.layout.content_selection_fixed_card_with_add;
        //inflate
        super.onCreate(savedInstanceState);
        //return on click
        setCancelOnPause(true);
        //start LQ
        startLQ_foodstuffData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //stop LQ
        stopLQ_foodstuffData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence s) {
        super.onSearchTextChanged(s);
        // Blank or whitespace-only input becomes null, so the filter in setFoodstuffList lets
        // every row through.
        searchText = (s==null || s.toString().trim().length()<=0) ? null : s.toString().trim();
        setFoodstuffList();
    }

    @Override
    protected void onAddItem(){
        super.onAddItem();
        FoodUtils.startInsertFood(this);
    }

    /* -------- SELECTION ------------- */

    public void setFoodstuffList(){
        List<SelectionRowInfo> foodstuffInfoList = new ArrayList<>();
        if(sFoodstuffData != null) {
            // Names are compared in lower case as substrings, so the search "ri" keeps a food
            // named "Rice". While a search is set, rows with no name are dropped.
            for(int i = 0; i< sFoodstuffData.size(); i++){
                //filter according to search text
                if(searchText==null || searchText.length()<=0 || (sFoodstuffData.get(i).get("name") != null && ((String)sFoodstuffData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase())))
                    foodstuffInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.FOOD, sFoodstuffData.get(i)));
            }
        }

        //set list
        setSelectionRowInfoList(foodstuffInfoList);
    }

    /**
     * Long presses on a row are ignored here.
     */
    @Override
    public void onRowLongClick(View v, SelectionRowInfo pInfo) {
    }


    /*  ---------- LQ DATA ---------  */

    private void startLQ_foodstuffData() {
        // Stops any earlier query first, so a repeated start does not leave an old listener
        // attached.
        stopLQ_foodstuffData();

        // Selects the document id, name and course of every document whose type property equals
        // "food".
        mFoodstuffLQ = QueryBuilder
                .select(
                        SelectResult.expression(Meta.id),
                        SelectResult.property("name"),
                        SelectResult.property("course")
                )
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("food")));

        mFoodstuffLQToken = mFoodstuffLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Each change replaces the whole cached list rather than merging into it, then
                // redraws with the current search text.
                sFoodstuffData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "food");
                setFoodstuffList();
            }
        });
        //start LQ
        DatabaseUtils.startLiveQuery(mFoodstuffLQ);
    }

    /**
     * Needs both the query and the token returned by addChangeListener, so it can stop the query
     * and remove the listener together.
     */
    private void stopLQ_foodstuffData(){
        //stop LQ
        DatabaseUtils.stopLiveQuery(mFoodstuffLQ, mFoodstuffLQToken);
    }

}
