/*
 * Lists the activity documents in the local Couchbase Lite database whose old flag is not true,
 * filters them by the search box, and lets the user add, edit or delete them. A live query started
 * in onCreate and stopped in onDestroy writes its results into the static list, and
 * setActivitiesList rebuilds the rows from that list. Search changes reuse the same list without
 * querying again. A newly added activity reaches the screen through the same live query, not by
 * changing the list directly.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.obsatix.kindertap.components.ActivityInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.ActivityUtils;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity representing a list of Items
 */
public class PostActivitySelectionActivity extends SelectionActivity {
// constants
    public static final String EXTRA_CANCEL_ON_PAUSE = "EXTRA_CANCEL_ON_PAUSE";
// properties
    private Query mActivitiesLQ = null;
    /**
     * Returned when the change listener was added; passed with the query to
     * DatabaseUtils.stopLiveQuery so that listener can be removed.
     */
    private ListenerToken mActivitiesLQToken = null;

    /**
     * Latest query results, one map per activity document. Being static, it is shared by every
     * instance of this screen and is left in place after one is destroyed.
     */
    private static List<Map<String, Object>> sActivitiesData = null;

    /**
     * Trimmed search text, or null when there is nothing to filter by.
     */
    private CharSequence searchText = null;




// inherited methods (lifecycle, override, interface, abstract)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so any use of them during the base class
        // setup sees these values.
        layout_to_inflate = R.layout.content_selection_fixed_card_with_add;
        showMenuMoreButton = true;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When the extra is absent, the default is true.
        setCancelOnPause(intent.getBooleanExtra(EXTRA_CANCEL_ON_PAUSE, true));

        // The rows are filled by the query listener; nothing in onCreate itself builds the list.
        startLQ_activitiesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the change listener so results stop reaching this finished screen; the static
        // list keeps its last contents.
        stopLQ_activitiesData();
    }


    @Override
    protected void onSearchTextChanged(CharSequence s) {
        super.onSearchTextChanged(s);
        // Example: "  Lab " becomes "Lab", while "   " becomes null and every row shows again.
        this.searchText = s != null && s.toString().trim().length() > 0 ? s.toString().trim() : null;
        setActivitiesList();
    }

    @Override
    protected void onAddItem() {
        super.onAddItem();

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling turned off, the dialog closes only through its two buttons.
        builder.setCancelable(false);

        builder.setTitle(getString(R.string.activity_add_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.activity_add_hint));
        input.setSingleLine();

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) FormatUtils.convertDpToPixel(this, 20);
        params.rightMargin = (int) FormatUtils.convertDpToPixel(this, 20);
        params.topMargin = (int) FormatUtils.convertDpToPixel(this, 20);
        params.bottomMargin = (int) FormatUtils.convertDpToPixel(this, 20);
        input.setLayoutParams(params);
        frameLayout.addView(input);

        builder.setView(frameLayout);

        // set the button
        builder.setPositiveButton(getString(R.string.action_add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is stored as typed, without trimming, as both the short and the
                        // long name.
                        String m_Text = input.getText().toString();
                        Map<String, Object> m_Map = new HashMap<>();
                        m_Map.put("type", "activity");
                        m_Map.put("name", m_Text);
                        m_Map.put("nameLong", m_Text);
                        // type=activity and old=false match the live query's filter, so the new
                        // document appears in this list once it is saved.
                        m_Map.put("old", false);
                        m_Map.put("locations", new ArrayList<>(Arrays.asList(PreferenceUtils.getStringValue(R.string.preference_login_current_location))));

                        // The document is created only when the current customer code resolves to
                        // customer data, whose id links the activity to that customer. Otherwise a
                        // toast is shown and nothing is saved.
                        Map<String, Object> customerData = DatabaseQuery.customerByCode_allData(DatabaseUtils.getCurrentCustomerCode());
                        if (customerData != null) {
                            m_Map.put("customer", customerData.get("id"));
                            DatabaseUtils.createDocument(m_Map);
                        } else {
                            AppUtils.showToast(App.getContext(), PostActivitySelectionActivity.this.getString(R.string.activity_selection_add_error));
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onRowLongClick(View view, final SelectionRowInfo selectionRowInfo) {
        showPopupToEditActivity(view, selectionRowInfo);
    }

    @Override
    public void onMenuMoreClick(View view, final SelectionRowInfo selectionRowInfo) {
        showPopupToEditActivity(view, selectionRowInfo);
    }

    /**
     * Used by both long-press and the row's more button. Opens the edit or remove flow for the
     * activity with the row's id.
     */
    private void showPopupToEditActivity(View view, final SelectionRowInfo selectionRowInfo){
        final Activity activity = this;
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.place_selection_row, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityInfo activityInfo = new ActivityInfo(selectionRowInfo.id);

                if(item.getItemId() == R.id.action_edit){
                    ActivityUtils.startEditActivity(activityInfo, activity);
                }else if(item.getItemId() == R.id.action_delete) {
                    ActivityUtils.startRemoveActivity(activityInfo, activity);
                }

                // Returns true for every item, so a click is handled even when it is neither edit
                // nor delete.
                return true;
            }
        });
        popupMenu.show();
    }




// custom methods
    public void setActivitiesList(){
        // Keeps the entries of sActivitiesData in order when there is no search text, or when the
        // entry's name contains the text, ignoring case. Entries without a name are dropped while
        // a search is active. Example: searching "ar" keeps "Art" and "Garden" but not "Music".
        // With no data yet, an empty list is set.
        List<SelectionRowInfo> selectionRowInfoList = new ArrayList<>();
        if (PostActivitySelectionActivity.sActivitiesData != null) {
            for (int i = 0; i < PostActivitySelectionActivity.sActivitiesData.size(); i++) {
                if (searchText == null || searchText.length() <= 0 || (PostActivitySelectionActivity.sActivitiesData.get(i).get("name") != null && ((String) PostActivitySelectionActivity.sActivitiesData.get(i).get("name")).toLowerCase().contains(searchText.toString().toLowerCase())))
                    selectionRowInfoList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.ACTIVITY, PostActivitySelectionActivity.sActivitiesData.get(i)));
            }
        }

        setSelectionRowInfoList(selectionRowInfoList);
    }


    private void startLQ_activitiesData(){
        // Stopping first means that a second call still leaves only one listener registered.
        stopLQ_activitiesData();

        // Selects id, name, nameLong, categorization and photo from documents of type "activity"
        // whose old field is missing, null or false.
        mActivitiesLQ = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("nameLong"), SelectResult.property("categorization"), SelectResult.property("photo"))
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("activity"))
                        .and(Expression.property("old").isNullOrMissing().or(Expression.property("old").equalTo(Expression.booleanValue(false)))));
        mActivitiesLQToken = mActivitiesLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Each change replaces the whole shared list and then reapplies the current search
                // filter.
                PostActivitySelectionActivity.sActivitiesData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "activity");
                setActivitiesList();
            }
        });
        DatabaseUtils.startLiveQuery(mActivitiesLQ);
    }
    private void stopLQ_activitiesData(){
        DatabaseUtils.stopLiveQuery(mActivitiesLQ, mActivitiesLQToken);
    }
}
