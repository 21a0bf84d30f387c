/*
 * Lists the kids of one location and filters them by the search text. The location comes from
 * EXTRA_LOCATION_ID or, if that extra is absent, from the current location. A live query on that
 * location's own database keeps the static sKidsData up to date. Both a change in the query
 * results and a change in the search text call setKidsList. setKidsList rebuilds the rows from
 * sKidsData and searchText without querying again. The query starts in onCreate and stops in
 * onDestroy.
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

public class KidSelectionActivity extends SelectionActivity
{
    // region constants --------------------------------------------------------------------------------------------------------------------------------
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    // endregion constants -----------------------------------------------------------------------------------------------------------------------------


    // region variables --------------------------------------------------------------------------------------------------------------------------------
    private static List<Map<String, Object>> sKidsData;

    /**
     * Live query on the selected location's database. It stays null when no location id can be
     * found.
     */
    private Query mKidsLQ = null;
    private ListenerToken mKidsLQToken = null;

    /**
     * Trimmed search text, or null when the field is blank. Null means no filtering.
     */
    private CharSequence searchText = null;
    // endregion variables -----------------------------------------------------------------------------------------------------------------------------


    // region overrides --------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the base class uses this layout when it inflates the
        // screen.
        layout_to_inflate = R.layout.content_selection_fixed_card_without_add;
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        // Starts the query after the base setup, because results are pushed into the base class
        // through setSelectionRowInfoList.
        startLQ_kidsData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopLQ_kidsData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence text)
    {
        super.onSearchTextChanged(text);

        // Blank input maps to null. For example, "  An " becomes "An", while "   " becomes null
        // and shows every kid.
        searchText = text != null && text.toString().trim().length() > 0 ? text.toString().trim() : null;

        // Only the rows are rebuilt from the cached data. The live query is not restarted.
        setKidsList();
    }
    // endregion overrides -----------------------------------------------------------------------------------------------------------------------------


    // region logic ------------------------------------------------------------------------------------------------------------------------------------
    public void setKidsList()
    {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        // sKidsData is null until the first results arrive, and in that case an empty list is
        // shown.
        if (sKidsData != null)
        {
            for (int i = 0; i < sKidsData.size(); i++)
            {
                // Keeps a kid when there is no search, or when the name or last name contains the
                // search text, ignoring case. "an" matches the name "Anna" and also the last name
                // "Bryan".
                if (searchText == null || searchText.length() <= 0
                        || (sKidsData.get(i).get("name") != null && ((String) sKidsData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase()))
                        || (sKidsData.get(i).get("lastName") != null && ((String) sKidsData.get(i).get("lastName")).toLowerCase().contains(searchText.toString().toLowerCase()))
                )
                    selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.KID, sKidsData.get(i)));
            }
        }

        setSelectionRowInfoList(selectionRowInfoList);
    }
    // endregion logic ---------------------------------------------------------------------------------------------------------------------------------


    // region database ---------------------------------------------------------------------------------------------------------------------------------
    private void startLQ_kidsData()
    {
        stopLQ_kidsData();
        // Clears the static data, which is shared by every instance, so rows left from a previous
        // screen are not shown before the new results arrive.
        sKidsData = null;

        String selectedLocationId = null;
        // The explicit extra wins over the current location, even when the extra holds null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_LOCATION_ID))
        {
            selectedLocationId = getIntent().getStringExtra(EXTRA_LOCATION_ID);
        }
        else
        {
            selectedLocationId = DatabaseUtils.getCurrentLocationId();
        }

        // With no usable location id, no query is started and the list is never filled.
        if (selectedLocationId != null && !selectedLocationId.isEmpty())
        {
            // Kids are read from the database belonging to this location, not from the default
            // one.
            final String databaseName = DatabaseUtils.getDatabaseName(selectedLocationId);
            mKidsLQ = QueryBuilder.select(
                    SelectResult.expression(Meta.id),
                    SelectResult.all()
            ).
                    from(DataSource.database(DatabaseUtils.getDatabase(databaseName))).
                    where(Expression.property("type").equalTo(Expression.string("kid")).and(ArrayFunction.contains(Expression.property("locations"), Expression.string(selectedLocationId))));
            mKidsLQToken = mKidsLQ.addChangeListener(new QueryChangeListener()
            {
                @Override
                public void changed(QueryChange change)
                {
                    // Passes databaseName along with the results so the converter knows which
                    // database they came from.
                    sKidsData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "kid", databaseName);
                    setKidsList();
                }
            });
            DatabaseUtils.startLiveQuery(mKidsLQ);
        }
    }

    private void stopLQ_kidsData()
    {
        DatabaseUtils.stopLiveQuery(mKidsLQ, mKidsLQToken);
    }
    // endregion database ------------------------------------------------------------------------------------------------------------------------------

}
