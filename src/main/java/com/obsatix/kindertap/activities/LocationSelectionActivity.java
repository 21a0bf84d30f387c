/*
 * Lists the locations the user may pick, read from the default database. A live query selects the
 * location documents that are not marked old. On each change in the results, the listener filters
 * them twice: first against an optional list of allowed ids, then optionally by whether the
 * current subscription has the attendances module for that location. The filtered list replaces
 * the static sLocationData and the rows are rebuilt. The query starts in onCreate and stops in
 * onDestroy.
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
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationSelectionActivity extends SelectionActivity
{

    // region constants --------------------------------------------------------------------------------------------------------------------------------
    public static final String EXTRA_SELECTABLE_LOCATION_ID_LIST = "EXTRA_SELECTABLE_LOCATION_ID_LIST";
    /**
     * Boolean extra. When true, a location is shown only if the subscription includes the
     * attendances module for it.
     */
    public static final String EXTRA_OPT_CHECK_MODULE_ATTENDANCES = "EXTRA_OPT_CHECK_MODULE_ATTENDANCES";
    // endregion constants -----------------------------------------------------------------------------------------------------------------------------


    // region variables --------------------------------------------------------------------------------------------------------------------------------
    private static List<Map<String, Object>> sLocationData;

    /**
     * Live query over location documents. It is rebuilt each time startLQ_locationData runs.
     */
    private Query mLocationLQ = null;
    /**
     * Listener token kept for stopping the live query.
     */
    private ListenerToken mLocationLQToken = null;
    // endregion variables -----------------------------------------------------------------------------------------------------------------------------


    // region overrides --------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must be set before super.onCreate so the base class inflates the scrollable card layout.
        layout_to_inflate = R.layout.content_selection_scrollable_card;
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        startLQ_locationData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopLQ_locationData();
    }

    /**
     * Long presses on a location row are ignored.
     */
    @Override
    public void onRowLongClick(View view, SelectionRowInfo rowInfo)
    {

    }
    // endregion overrides -----------------------------------------------------------------------------------------------------------------------------


    // region logic ------------------------------------------------------------------------------------------------------------------------------------
    public void setLocationList()
    {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        // sLocationData is null until the first results arrive, and then the list is shown empty.
        if (sLocationData != null)
        {
            for (int i = 0; i < sLocationData.size(); i++)
            {
                // Rows keep the order of the filtered query results.
                selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.LOCATION, sLocationData.get(i)));
            }
        }

        setSelectionRowInfoList(selectionRowInfoList);
    }
    // endregion logic ---------------------------------------------------------------------------------------------------------------------------------


    // region database ---------------------------------------------------------------------------------------------------------------------------------
    private void startLQ_locationData()
    {
        stopLQ_locationData();

        final ArrayList<String> locationList;
        // An absent extra leaves locationList null, which means every location is allowed.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_SELECTABLE_LOCATION_ID_LIST))
            locationList = getIntent().getStringArrayListExtra(EXTRA_SELECTABLE_LOCATION_ID_LIST);
        else
            locationList = null;


        // True only when the extra is present and set to true. A missing extra behaves as false.
        final boolean checkModuleAttendances = (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_OPT_CHECK_MODULE_ATTENDANCES)) && getIntent().getBooleanExtra(EXTRA_OPT_CHECK_MODULE_ATTENDANCES, false);

        // A location counts as current when its "old" property is missing, null or false. Any
        // location with old set to true is left out by the query itself.
        mLocationLQ = QueryBuilder.select(
                SelectResult.expression(Meta.id),
                SelectResult.all()
        ).
                from(DataSource.database(DatabaseUtils.getDatabase())).
                where(Expression.property("type").equalTo(Expression.string("location"))
                        .and(
                                Expression.property("old").isNullOrMissing().or(Expression.property("old").equalTo(Expression.booleanValue(false)))
                        ));
        mLocationLQToken = mLocationLQ.addChangeListener(new QueryChangeListener()
        {
            @Override
            public void changed(QueryChange change)
            {
                // Tags the results with the default database's name, which is the same database
                // the query reads from.
                List<Map<String, Object>> locationData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "location", DatabaseUtils.getDatabase().getName());

                List<Map<String, Object>> filteredLocationData = new ArrayList<>();

                // Read again on every change, so each rebuild uses the subscription as it is at
                // that moment.
                SubscriptionInfo subscriptionInfo = DatabaseUtils.getCurrentSubscription();

                for (Map<String, Object> locationInfo : locationData)
                {
                    // First filter: keep every location when there is no allow-list, otherwise
                    // keep only the ids it contains.
                    if (locationList == null || locationList.contains((String) locationInfo.get("id")))
                    {
                        // Second filter: when checkModuleAttendances is false, the check passes
                        // without calling verifyModule. When it is true, the location is kept only
                        // if verifyModule accepts the attendances module for that id.
                        boolean locationModuleCheckPassed = !checkModuleAttendances || subscriptionInfo.verifyModule((String) locationInfo.get("id"), SubscriptionInfo.ModuleType.ATTENDANCES);
                        if (locationModuleCheckPassed)
                        {
                            filteredLocationData.add(locationInfo);
                        }
                    }
                }

                // The whole filtered list replaces the previous one. Rows that were filtered out
                // disappear from the screen.
                sLocationData = filteredLocationData;

                setLocationList();
            }
        });
        DatabaseUtils.startLiveQuery(mLocationLQ);
    }

    private void stopLQ_locationData()
    {
        DatabaseUtils.stopLiveQuery(mLocationLQ, mLocationLQToken);
    }
    // endregion database ------------------------------------------------------------------------------------------------------------------------------
}
