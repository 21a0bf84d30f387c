/*
 * Builds the login location list from a JSON array stored in preferences. No database query is
 * involved. Locations flagged as old are skipped. If the stored text cannot be parsed as an array,
 * the screen ends at once by confirming a null selection.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.view.View;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginLocationsActivity extends SelectionActivity
{

    // region overrides --------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        // The stored value must be a JSON array of location objects.
        String stringLocations = PreferenceUtils.getStringValue(R.string.preference_login_locations);
        JSONArray locationsArray;

        try
        {
            locationsArray = new JSONArray(stringLocations);
        }
        catch (JSONException e)
        {
            e.printStackTrace();

            // A parse failure confirms an empty (null) selection and returns before any rows are
            // set.
            onConfirmSingleSelection(null);

            return;
        }

        List<SelectionRowInfo> rowList = new ArrayList<>();

        for (int i = 0; i < locationsArray.length(); i++)
        {
            Map<String, Object> locationInfo = new HashMap<>();
            try
            {
                // Converted to a map only so the "old" flag can be checked.
                locationInfo = JsonUtils.jsonToHashMap(locationsArray.getJSONObject(i));

                // skip locations flagged as old
                if ((locationInfo != null) && (!locationInfo.containsKey("old") || !Boolean.TRUE.equals(locationInfo.get("old"))))
                {
                    // The row is built from the raw JSONObject rather than from the converted map.
                    SelectionRowInfo row = new SelectionRowInfo(SelectionRowInfo.SelectionType.LOCATION, locationsArray.getJSONObject(i));

                    rowList.add(row);
                }
            }
            catch (JSONException e)
            {
                // A malformed entry is skipped and the remaining entries are still processed.
                e.printStackTrace();
            }
        }

        setSelectionRowInfoList(rowList);
    }

    @Override
    public void onRowLongClick(View view, SelectionRowInfo rowInfo)
    {

    }
    // endregion overrides -----------------------------------------------------------------------------------------------------------------------------

}
