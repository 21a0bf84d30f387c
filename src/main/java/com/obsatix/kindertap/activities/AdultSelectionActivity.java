/*
 * Shows a searchable list of adult records for one location, kept current by a live database
 * query. onCreate clears the shared results and starts the query; its listener stores each new
 * result set in sAdultsData and rebuilds the rows, while search changes rebuild them from the same
 * stored data. The location comes from the launching intent or else the current location; with
 * neither, no query runs and no rows are supplied. onDestroy stops the query.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;

import com.couchbase.lite.ArrayFunction;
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

public class AdultSelectionActivity extends SelectionActivity {

    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";

    /**
     * Static, so the last query results outlive this activity. Each new screen clears them, so it
     * never lists the adults of the location an earlier screen came from.
     */
    private static List<Map<String, Object>> sAdultsData;
    private Query adultsLQ = null;
    private ListenerToken adultsLQToken = null;

    private CharSequence searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout_to_inflate = R.layout.content_selection_fixed_card_without_add;
        super.onCreate(savedInstanceState);
        setCancelOnPause(true);

        sAdultsData = null;
        startLQ_adultsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLQ_adultsData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence text) {
        super.onSearchTextChanged(text);
        // Trims the text, and blank or whitespace-only input becomes null, which turns the filter
        // off; for example "  ana " is stored as "ana".
        searchText = (text != null && text.toString().trim().length() > 0) ? text.toString().trim() : null;
        setAdultsList();
    }

    /**
     * Builds rows from the last query results, doing a case-insensitive substring match on name
     * and then on lastName; with no data yet it still passes an empty list.
     */
    public void setAdultsList() {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        if (sAdultsData != null) {
            for (int i = 0; i < sAdultsData.size(); i++) {
                // filter by name or last name
                if (searchText != null && searchText.length() > 0) {
                    // Tracks a name match so lastName is checked only when the name did not match;
                    // searching "ana" for "Ana Anaya" adds one row, not two.
                    boolean added = false;
                    if (sAdultsData.get(i).get("name") != null) {
                        if (((String) sAdultsData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase())) {
                            selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ADULT, sAdultsData.get(i)));
                            added = true;
                        }
                    }
                    if (sAdultsData.get(i).get("lastName") != null && !added) {
                        if (((String) sAdultsData.get(i).get("lastName")).toLowerCase().contains(searchText.toString().toLowerCase())) {
                            selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ADULT, sAdultsData.get(i)));
                        }
                    }
                } else {
                    selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ADULT, sAdultsData.get(i)));
                }
            }
        }


        setSelectionRowInfoList(selectionRowInfoList);
    }


    private void startLQ_adultsData() {
        // Stops any earlier query first so a repeated start does not leave a second listener
        // running.
        stopLQ_adultsData();
        String locationId;
        // An explicit location in the intent takes priority over the current location.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_LOCATION_ID)) {
            locationId = getIntent().getStringExtra(EXTRA_LOCATION_ID);
        } else {
            locationId = DatabaseUtils.getCurrentLocationId();
        }

        // With no location, sAdultsData stays null and nothing is listed.
        if (locationId == null || locationId.isEmpty()) {
            return;
        }

        final String databaseName = DatabaseUtils.getDatabaseName(locationId);

        // Selects the document id plus all properties of documents whose type is "adult" and whose
        // locations array contains this location id.
        adultsLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id),
                        SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase(databaseName)))
                .where(Expression.property("type").equalTo(Expression.string("adult"))
                        .and(ArrayFunction.contains(Expression.property("locations"), Expression.string(locationId))));

        adultsLQToken = adultsLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Each change replaces the whole stored list with the full result set, then
                // reapplies the current search text.
                sAdultsData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "adult", databaseName);
                setAdultsList();
            }
        });

        // The listener is attached before the query starts, so the first results reach it.
        DatabaseUtils.startLiveQuery(adultsLQ);
    }

    private void stopLQ_adultsData() {
        DatabaseUtils.stopLiveQuery(adultsLQ, adultsLQToken);
    }

}
