/*
 * Lists the staff members the logged-in user may choose among at login. A live query on the
 * default database selects adults at the login location who have one of four staff roles, and the
 * results are cached in the static sUsersData. When the results change, setUsersList looks up the
 * logged-in user and keeps only users whose role compares at or below that user's role. The query
 * starts in onCreate and stops in onDestroy.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.view.View;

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
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.EmployeeRoleUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginUsersActivity extends SelectionActivity
{

    // region variables --------------------------------------------------------------------------------------------------------------------------------
    private static List<Map<String, Object>> sUsersData;

    /**
     * Live query over staff adults at the login location.
     */
    private Query mUsersLQ = null;
    /**
     * Token used together with mUsersLQ to stop the live query.
     */
    private ListenerToken mUsersLQToken = null;
    // endregion variables -----------------------------------------------------------------------------------------------------------------------------


    // region overrides --------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        startLQ_usersData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopLQ_usersData();
    }

    /**
     * Long presses on a user row are ignored.
     */
    @Override
    public void onRowLongClick(View view, SelectionRowInfo rowInfo)
    {

    }
    // endregion overrides -----------------------------------------------------------------------------------------------------------------------------


    // region logic ------------------------------------------------------------------------------------------------------------------------------------
    public void setUsersList()
    {
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();

        // The logged-in user is looked up again on every rebuild, using the id stored in
        // preferences. If no record is found, the list is left empty.
        Map<String, Object> usuario = DatabaseQuery.employeeById_mainData(PreferenceUtils.getStringValue(R.string.preference_login_user));
        if (usuario != null)
        {
            // If the role cannot be parsed, no user is kept and an empty list is shown.
            EmployeeRoleUtils.EmployeeRole employeeRole = EmployeeRoleUtils.parseEmployeeRole((String) usuario.get("employeeRole"));
            if (sUsersData != null && employeeRole != null)
            {
                // only users whose role does not outrank the logged-in user
                for (int i = 0; i < sUsersData.size(); i++)
                {
                    // A compare result of 0 means the same role, so users at the logged-in user's
                    // own level are kept as well.
                    if (EmployeeRoleUtils.compare(EmployeeRoleUtils.parseEmployeeRole((String) sUsersData.get(i).get("employeeRole")), employeeRole) <= 0)
                        selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.EMPLOYEE, sUsersData.get(i)));
                }
            }
        }

        // Called even when filtering is skipped, so the list is always replaced and never left
        // stale.
        setSelectionRowInfoList(selectionRowInfoList);
    }
    // endregion logic ---------------------------------------------------------------------------------------------------------------------------------


    // region database ---------------------------------------------------------------------------------------------------------------------------------
    private void startLQ_usersData()
    {
        stopLQ_usersData();

        // The location comes from the login preferences, not from an intent extra.
        String locationId = PreferenceUtils.getStringValue(R.string.preference_login_current_location);

        // Selects the document id and a fixed set of adult fields. The where clause keeps only
        // type "adult", employeeRole admin, coordinator, educator or employee, and a locations
        // array that contains the login location.
        mUsersLQ = QueryBuilder.select(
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
                where(Expression.property("type").equalTo(Expression.string("adult"))
                        .and(Expression.property("employeeRole").in(Expression.string("admin"), Expression.string("coordinator"), Expression.string("educator"), Expression.string("employee")))
                        .and(ArrayFunction.contains(Expression.property("locations"), Expression.string(locationId))));
        mUsersLQToken = mUsersLQ.addChangeListener(new QueryChangeListener()
        {
            @Override
            public void changed(QueryChange change)
            {
                // Replaces the cached users with the full new result set, then rebuilds the rows
                // with the role filter applied.
                sUsersData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "adult");
                setUsersList();
            }
        });
        DatabaseUtils.startLiveQuery(mUsersLQ);
    }

    private void stopLQ_usersData()
    {
        // Stops the query using the same query and token that startLQ_usersData stored.
        DatabaseUtils.stopLiveQuery(mUsersLQ, mUsersLQToken);
    }
    // endregion database ------------------------------------------------------------------------------------------------------------------------------

}
