/*
 * Shows a searchable list of one location's employees and keeps it current through a live database
 * query. onResume starts the query, each result change replaces the cached rows in sEmployeesData
 * and rebuilds the list, and onDestroy stops the query. The location id comes from the
 * EXTRA_LOCATION_ID extra, or else from DatabaseUtils, and it also picks the database to read.
 * Typing in the search box only refilters the cached rows and never reruns the query.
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
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A selection activity for choosing an employee of a location.
 */
public class EmployeeSelectionActivity extends SelectionActivity {
    /**
     * The query and its listener token are kept as a pair so stopLQ_employeesData can detach that
     * listener and stop that same query.
     */
    private Query mEmployeesLQ = null;
    private ListenerToken mEmployeesLQToken = null;
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    /**
     * Holds the trimmed search text, or null when the box is empty or holds only whitespace;
     * setEmployeesList reads it on every rebuild.
     */
    private CharSequence searchText = null;

    /**
     * Static, so the last employee result set outlives this activity. Each new screen clears it,
     * so it never lists the employees of the location an earlier screen came from.
     */
    private static List<Map<String,Object>> sEmployeesData;

    /**
     * Handles the onCreate event.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the layout to inflate
        layout_to_inflate = R.layout.content_selection_fixed_card_without_add;

        // Inflate the layout
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);
        // Cleared here so that until the new query reports, setEmployeesList finds no rows and
        // builds an empty list.
        sEmployeesData = null;
    }

    /**
     * Handles the onResume event.
     */
    @Override
    protected void onResume() {
        // Every resume restarts the query, and startLQ_employeesData stops the previous one first.
        super.onResume();

        // Create the live query
        startLQ_employeesData();
    }

    /**
     * Handles the onDestroy event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopLQ_employeesData();
    }

    /**
     * Handles the onSearchTextChanged event.
     *
     * @param text The updated search string.
     */
    @Override
    protected void onSearchTextChanged(CharSequence text) {
        super.onSearchTextChanged(text);

        // For example "  ann " becomes "ann", while "   " becomes null, which lets every cached
        // employee through the filter.
        searchText = (text != null && text.toString().trim().length() > 0)?text.toString().trim():null;

        // Rebuilds from the cached rows only.
        setEmployeesList();
    }

    /**
     * Sets the resulting list.
     */
    public void setEmployeesList() {
        List<SelectionRowInfo> searchRowInfoList = new ArrayList<>();

        if (sEmployeesData != null) {
            for (int i = 0; i < sEmployeesData.size(); i++) {
                // A row passes when there is no search text, or when its name or lastName contains
                // the text ignoring case; for example the search "son" matches lastName "Johnson".
                // A null name or lastName just fails that test.
                if (searchText == null ||
                        searchText.length() <= 0 ||
                        (sEmployeesData.get(i).get("name") != null &&
                                ((String) sEmployeesData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase())) ||
                        (sEmployeesData.get(i).get("lastName") != null &&
                                ((String) sEmployeesData.get(i).get("lastName")).toLowerCase().contains(searchText.toString().toLowerCase()))) {

                    searchRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.EMPLOYEE,  sEmployeesData.get(i)));
                }
            }
        }

        // Called even with an empty list, so the screen clears when nothing matches or no data has
        // arrived yet.
        setSelectionRowInfoList(searchRowInfoList);
    }

    /**
     * Retrieve the current location id.
     *
     * @return The current location id.
     */
    public static String getCurrentLocationId() {
        // Reads the login preference directly and needs no activity instance.
        return PreferenceUtils.getStringValue(R.string.preference_login_current_location);
    }

    /**
     * Starts the live query for the employee data.
     */
    private void startLQ_employeesData() {
        // Stopping first keeps at most one live query and listener per activity across repeated
        // resumes.
        stopLQ_employeesData();

        // The extra wins only when its key is present, and an extra that holds null yields a null
        // id, so no query starts.
        String elementId = ((getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_LOCATION_ID))?getIntent().getStringExtra(EXTRA_LOCATION_ID):DatabaseUtils.getCurrentLocationId());

        // With no usable id no query starts, and the list keeps whatever was last set.
        if (elementId != null &&
                !elementId.isEmpty()) {
            // The database is resolved from the location id, so the query reads that location's
            // database, not the default one.
            String databaseName = DatabaseUtils.getDatabaseName(elementId);

            // Matches "adult" documents whose employeeRole is admin, coordinator, educator or
            // employee and whose locations array contains this id.
            mEmployeesLQ = QueryBuilder
                    .select(
                            SelectResult.expression(Meta.id),
                            SelectResult.property("username"),
                            SelectResult.property("name"),
                            SelectResult.property("lastName"),
                            SelectResult.property("locations"),
                            SelectResult.property("employeeRole"),
                            SelectResult.property("groupPolicy"),
                            SelectResult.property("photo"),
                            SelectResult.property("gender"),
                            SelectResult.property("birthDate"),
                            SelectResult.property("email")
                    )
                    .from(DataSource.database(DatabaseUtils.getDatabase(databaseName)))
                    .where(
                            Expression.property("type").equalTo(Expression.string("adult"))
                                    .and(Expression.property("employeeRole")
                                            .in(
                                                    Expression.string("admin"),
                                                    Expression.string("coordinator"),
                                                    Expression.string("educator"),
                                                    Expression.string("employee")
                                            ))
                                    .and(ArrayFunction.contains(Expression.property("locations"), Expression.string(elementId)))
                    );

            // Each change from the query replaces the whole cache, then the filtered list is
            // rebuilt with the current search text.
            mEmployeesLQToken = mEmployeesLQ.addChangeListener(new QueryChangeListener() {
                public void changed(QueryChange change) {
                    sEmployeesData = DatabaseQueryUtils.returnListMap_customData(
                            change.getResults(), "adult");

                    setEmployeesList();
                }
            });

            // Started after the listener is attached, so the first result set also passes through
            // the listener.
            DatabaseUtils.startLiveQuery(mEmployeesLQ);
        }
    }

    /**
     * Stops the live query for the employee data.
     */
    private void stopLQ_employeesData() {
        DatabaseUtils.stopLiveQuery(mEmployeesLQ, mEmployeesLQToken);
    }
}
