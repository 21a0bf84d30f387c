/*
 * Lists the current places from the local Couchbase Lite database as selectable rows, with search
 * filtering, an add dialog and a popup to edit or delete a place. A live query over "place"
 * documents not marked old fills the static cache sPlacesData. Each query change and each search
 * change rebuilds the visible rows from that cache through setPlacesList. A new place is written
 * straight to the database, and the list changes only when the live query reports it. The query
 * starts in onCreate and is stopped in onDestroy.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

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
import com.obsatix.kindertap.components.PlaceInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.PlaceUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceSelectionActivity extends SelectionActivity {
    private CharSequence searchText = null;

    /**
     * Static, so the cache outlives the activity instance. It is replaced wholesale on every live
     * query change and is never edited in place.
     */
    private static List<Map<String, Object>> sPlacesData;
    private Query mPlacesLQ = null;
    /**
     * Kept so that stopLQ_placesData can remove this exact listener from the query.
     */
    private ListenerToken mPlacesLQToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.layout_to_inflate = R.layout.content_selection_fixed_card_with_add;
        showMenuMoreButton = true;

        super.onCreate(savedInstanceState);

        setCancelOnPause(true);

        // Start LQs
        startLQ_placesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop LQs
        stopLQ_placesData();
    }

    @Override
    protected void onSearchTextChanged(CharSequence text) {
        super.onSearchTextChanged(text);

        // A blank search becomes null, which shows every cached place.
        searchText = (text != null && text.toString().trim().length() > 0 ? text.toString().trim() : null);
        setPlacesList();
    }

    @Override
    protected void onAddItem() {
        super.onAddItem();

        AlertDialog.Builder addPlaceBuilder = new AlertDialog.Builder(this);
        addPlaceBuilder.setCancelable(false);
        addPlaceBuilder.setTitle(getString(R.string.place_add_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.place_add_hint));
        input.setSingleLine();

        // The input is wrapped in a FrameLayout so that its FrameLayout.LayoutParams margins of
        // 20dp on each side take effect inside the dialog.
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin   = (int) FormatUtils.convertDpToPixel(this, 20);
        params.rightMargin  = (int) FormatUtils.convertDpToPixel(this, 20);
        params.topMargin    = (int) FormatUtils.convertDpToPixel(this, 20);
        params.bottomMargin = (int) FormatUtils.convertDpToPixel(this, 20);
        input.setLayoutParams(params);
        container.addView(input);
        addPlaceBuilder.setView(container);

        addPlaceBuilder.setPositiveButton(getString(R.string.action_add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The text is used untrimmed for both name and nameLong.
                String placeNewDescription = input.getText().toString();

                Map<String, Object> placeProperties = new HashMap<>();
                placeProperties.put("type", "place");
                placeProperties.put("name", placeNewDescription);
                placeProperties.put("nameLong", placeNewDescription);
                placeProperties.put("old", false);
                // Ties the new place to the single location saved in the login preferences and to
                // the current customer. Setting "old" to false keeps it inside the live query's
                // filter.
                placeProperties.put("locations", new ArrayList<>(Arrays.asList(new String[]{PreferenceUtils.getStringValue(R.string.preference_login_current_location)})));
                placeProperties.put("customer", DatabaseUtils.getCurrentCustomerId());

                // The rows are not updated here; the new place appears only once the live query
                // reports the new document.
                DatabaseUtils.createDocument(placeProperties);
            }
        });
        addPlaceBuilder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        addPlaceBuilder.show();
    }

    @Override
    public void onRowLongClick(View view, SelectionRowInfo selectionRowInfo) {
        // A long press and the row's more button open the same edit/delete popup.
        showPopupToEditPlace(view, selectionRowInfo);
    }

    @Override
    public void onMenuMoreClick(View view, SelectionRowInfo selectionRowInfo) {
        showPopupToEditPlace(view, selectionRowInfo);
    }

    private void showPopupToEditPlace(View view, final SelectionRowInfo selectionRowInfo) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.place_selection_row, popup.getMenu());

        final Activity activity = this;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the row's id is passed on; PlaceUtils carries out the edit or delete using
                // this activity.
                PlaceInfo placeInfo = new PlaceInfo(selectionRowInfo.id);

                if (item.getItemId() == R.id.action_edit)
                    PlaceUtils.startEditPlace(placeInfo, activity);
                else if (item.getItemId() == R.id.action_delete)
                    PlaceUtils.startRemovePlace(placeInfo, activity);

                return true;
            }
        });
        popup.show();
    }

    /**
     * Rebuilds the full row list from sPlacesData on each call. It is called from the live query
     * listener and from search changes, and an empty list is set while the cache is still null.
     */
    public void setPlacesList() {
        List<SelectionRowInfo> selectionList = new ArrayList<SelectionRowInfo>();

        if (sPlacesData != null) {
            for (int index = 0; index < sPlacesData.size(); index++) {
                // Case-insensitive substring match on "name": searching "gym" keeps "Gym hall".
                // Places without a name are listed only while no search is set.
                if (   searchText == null || searchText.length() <= 0
                        || (   sPlacesData.get(index).get("name") != null
                        && (((String)sPlacesData.get(index).get("name")).toLowerCase()).contains(searchText.toString().toLowerCase())
                )
                        )
                    selectionList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.PLACE, sPlacesData.get(index)));
            }
        }

        setSelectionRowInfoList(selectionList);
    }

    /**************************************
     * Database
     **************************************/
    /**
     * Start live query to the list of places
     */
    private void startLQ_placesData() {
        // Stop previous LQ
        stopLQ_placesData();

        // Selects the document id plus all properties of "place" documents whose "old" flag is
        // missing, null or false, which leaves out places marked old: true.
        mPlacesLQ =
                QueryBuilder
                        .select(
                                SelectResult.expression(Meta.id),
                                SelectResult.all())
                        .from(DataSource.database(DatabaseUtils.getDatabase()))
                        .where(
                                Expression.property("type")
                                        .equalTo(Expression.string("place"))
                                        .and(
                                                Expression.property("old").isNullOrMissing()
                                                        .or(
                                                                Expression.property("old").equalTo(Expression.booleanValue(false))
                                                        )
                                        )
                        );

        // Add a change listener and store its token
        mPlacesLQToken = mPlacesLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Each change replaces the whole cache with the converted result set, then
                // rebuilds the rows with the current search text.
                sPlacesData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "place", DatabaseUtils.getDatabase().getName());

                setPlacesList();
            }
        });
        DatabaseUtils.startLiveQuery(mPlacesLQ);
    }

    /**
     * Stop live query to the list of places
     */
    private void stopLQ_placesData() {
        // The fields keep their values after this call; startLQ_placesData overwrites them right
        // after calling it.
        DatabaseUtils.stopLiveQuery(mPlacesLQ, mPlacesLQToken);
    }
}
