/*
 * Shows a selection list of the adults linked to one kid. The kid document named by EXTRA_KID_ID
 * supplies a list of relation ids, and a live query fetches the adult documents with those ids.
 * Each change in the results replaces the static sRelationsData and rebuilds the rows handed to
 * SelectionActivity. The query starts in onCreate and stops in onDestroy. If there is no kid id or
 * the kid has no relations, the list is set empty at once and no query runs.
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
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KidRelationSelectionActivity extends SelectionActivity
{

    // region constants --------------------------------------------------------------------------------------------------------------------------------
    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";
    // endregion constants -----------------------------------------------------------------------------------------------------------------------------


    // region variables --------------------------------------------------------------------------------------------------------------------------------
    private static List<Map<String, Object>> sRelationsData;

    /**
     * Live query built by startLQ_relationsData. It stays null when the kid has no relations, so
     * the stop call can receive a null query and token.
     */
    private Query mRelationsLQ = null;
    /**
     * Token returned by addChangeListener. It is passed back together with the query when the live
     * query is stopped.
     */
    private ListenerToken mRelationsLQToken = null;
    // endregion variables -----------------------------------------------------------------------------------------------------------------------------


    // region overrides --------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        // Runs after super.onCreate because the no-relations path calls setRelationsList
        // synchronously, which pushes rows into the base class straight away.
        startLQ_relationsData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the live query and its listener after the base class has torn down.
        stopLQ_relationsData();
    }

    /**
     * Long presses on a relation row are ignored.
     */
    @Override
    public void onRowLongClick(View view, SelectionRowInfo rowInfo)
    {

    }
    // endregion overrides -----------------------------------------------------------------------------------------------------------------------------


    // region logic ------------------------------------------------------------------------------------------------------------------------------------
    public void setRelationsList()
    {
        // Each map in sRelationsData becomes one ADULT row, kept in the order the query returned
        // it. Both callers in this class assign sRelationsData before calling this method.
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        for (Map<String, Object> relation : sRelationsData)
        {
            selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ADULT, relation));
        }

        setSelectionRowInfoList(selectionRowInfoList);
    }
    // endregion logic ---------------------------------------------------------------------------------------------------------------------------------


    // region database ---------------------------------------------------------------------------------------------------------------------------------
    private void startLQ_relationsData()
    {
        // Stops any earlier query first, so calling this twice never leaves an old listener
        // attached.
        stopLQ_relationsData();

        List<String> relationIds = new ArrayList<>();

        // A missing extra leaves relationIds empty, which takes the no-query branch below.
        String kid_id = getIntent().getStringExtra(EXTRA_KID_ID);
        if (kid_id != null)
        {
            KidInfo kidInfo = new KidInfo(DatabaseUtils.readDocument(kid_id));

            // Copies the kid's relation ids into a new list.
            relationIds = new ArrayList<>(kidInfo.getRelationsIds());
        }

        if (relationIds.size() == 0)
        {
            // Without ids there is nothing to query, so the list is cleared and shown empty.
            sRelationsData = new ArrayList<>();
            setRelationsList();
        }
        else
        {
            // Builds one string expression per id for the IN clause. For ids ["a","b"] the array
            // holds two expressions, and a document matches when its id is either one and its type
            // is "adult".
            Expression[] relationsIdsExpressionArray = new Expression[relationIds.size()];
            for (int i = 0; i < relationIds.size(); i++)
            {
                relationsIdsExpressionArray[i] = Expression.string(relationIds.get(i));
            }

            // Selects the document id plus a fixed set of adult fields from the default database,
            // rather than whole documents.
            mRelationsLQ = QueryBuilder.select(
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
            ).
                    from(DataSource.database(DatabaseUtils.getDatabase())).
                    where(Meta.id.in(relationsIdsExpressionArray).and(Expression.property("type").equalTo(Expression.string("adult"))));
            mRelationsLQToken = mRelationsLQ.addChangeListener(new QueryChangeListener()
            {
                @Override
                public void changed(QueryChange change)
                {
                    // Replaces the shared data with the latest full result set. The data is never
                    // merged with earlier results.
                    sRelationsData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "adult");
                    setRelationsList();
                }
            });
            // The query yields results only after DatabaseUtils starts it. Once started, the
            // listener above fills the list.
            DatabaseUtils.startLiveQuery(mRelationsLQ);
        }
    }

    private void stopLQ_relationsData()
    {
        // Uses the same query and token pair that startLQ_relationsData stored.
        DatabaseUtils.stopLiveQuery(mRelationsLQ, mRelationsLQToken);
    }
    // endregion database ------------------------------------------------------------------------------------------------------------------------------
}
