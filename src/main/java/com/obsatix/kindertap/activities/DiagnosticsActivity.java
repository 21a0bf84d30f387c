package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Function;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A diagnostics activity that displays a list of documents matching a search.
 */
public class DiagnosticsActivity extends AppCompatActivity {
    private AppCompatEditText mEditText;
    private AppCompatCheckBox mDeletedCheckBox;
    private RecyclerView mRecyclerView;
    private DataAdapter mAdapter;
    /**
     * Static, so the latest result set is shared by every instance of this activity and survives
     * recreation of the activity.
     */
    private static List<Map<String,Object>> sData;
    private Query mLQ = null;
    private ListenerToken mLQToken = null;

    /**
     * Initializes the view.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button searchButton = (Button)findViewById(R.id.search_button);
        // The button stays hidden, and searches start from the action bar item. The click listener
        // is still wired for layouts that show it.
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptSearch();
            }
        });

        AppCompatTextView searchTitle = (AppCompatTextView)findViewById(R.id.search_title);
        // The current customer code plus "." is shown ahead of the input box and prepended to
        // every search. With no customer code, the prefix is empty and any id can match.
        String searchPrefix = (DatabaseUtils.getCurrentCustomerCode() == null)?"":(DatabaseUtils.getCurrentCustomerCode()+".");
        searchTitle.setText(searchPrefix);
        mEditText = (AppCompatEditText)findViewById(R.id.search_text);
        mDeletedCheckBox = (AppCompatCheckBox)findViewById(R.id.deleted_check);

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // Set layout of items
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Add divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Instantiate the adapter.
        mAdapter = new DataAdapter(this, new ArrayList<RowInfo>());

        // Attach adapter to recycler view.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Handles the onDestroy event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopLQ();
    }

    /**
     * Handles the onSupportNavigateUp event.
     *
     * @return Whether the event has been handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Handles the onCreateOptionsMenu event.
     *
     * @param menu The menu to be created.
     * @return Whether the event has been handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diagnostics, menu);

        // Display the search menu item
        menu.findItem(R.id.action_search).setVisible(true);

        return true;
    }

    /**
     * Handles the onOptionsItemSelected event.
     *
     * @param item The menu item that was selected.
     * @return Whether the event has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            attemptSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attempt to complete a search.
     */
    private void attemptSearch(){
        AppUtils.hideSoftKeyboard(this);

        startLQ();
    }

    /**
     * Sets the resulting list.
     */
    public void setResultsList() {
        List<RowInfo> searchRowInfoList = new ArrayList<>();
        Map<String, Integer> typeCounts = new HashMap<String, Integer>();

        if (sData != null) {
            for (int i = 0; i < sData.size(); i++) {
                final Map<String, Object> row = sData.get(i);

                searchRowInfoList.add(new RowInfo(row));

                // Count the type
                String type = null;

                if (row.containsKey("type")) {
                    type = (String) row.get("type");
                }

                // Counts rows per "type" value. Rows without a "type" key are counted under a null
                // key, which HashMap allows. For example, two "child" rows and one "adult" row
                // give {child=2, adult=1}, in no fixed order.
                typeCounts.put((String)row.get("type"), (typeCounts.containsKey(row.get("type"))?typeCounts.get(row.get("type")):0)+1);
            }
        }

        // Uses "1 item" for exactly one row and "N items" for any other count, including zero.
        String resultDescription = sData.size() + (sData.size() == 1 ? " item" : " items");

        resultDescription = resultDescription + " - Location: " + PreferenceUtils.getStringValue(R.string.preference_login_current_location);

        String countDescription = typeCounts.toString();

        resultDescription = resultDescription + "\n" + countDescription;

        AppCompatTextView resultDescriptionTextView = (AppCompatTextView) findViewById(R.id.result_description);
        resultDescriptionTextView.setText(resultDescription);

        mAdapter.setRowInfoList(searchRowInfoList);
    }

    /**
     * Starts the live query for the data.
     */
    private void startLQ() {
        // A repeated search first stops the previous query and listener, so only the newest one
        // keeps writing to sData.
        stopLQ();

        // The search is the customer prefix plus the typed text, and both sides of LIKE are
        // lower-cased, so matching ignores case. For example, code "abc" and typed "Child" give
        // the pattern "abc.child%", which matches the id "ABC.Child-7". A % or _ typed by the user
        // acts as a LIKE wildcard.
        final String searchPrefix = ((DatabaseUtils.getCurrentCustomerCode() == null)?"":(DatabaseUtils.getCurrentCustomerCode()+".")) + mEditText.getText();

        if (!mDeletedCheckBox.isChecked()) {
            mLQ = QueryBuilder
                    .select(
                            SelectResult.expression(Meta.id),
                            SelectResult.property("type"),
                            SelectResult.property("name"),
                            SelectResult.property("lastName")
                    )
                    .from(DataSource.database(DatabaseUtils.getDatabase()))
                    .where(
                            Function.lower(Meta.id).like(Function.lower(Expression.string(searchPrefix  + "%")))
                    );

        } else {
            // With the box checked, only deleted documents under the prefix are returned. The
            // unchecked branch has no deleted condition at all.
            mLQ = QueryBuilder
                    .select(
                            SelectResult.expression(Meta.id),
                            SelectResult.property("type"),
                            SelectResult.property("name"),
                            SelectResult.property("lastName")
                    )
                    .from(DataSource.database(DatabaseUtils.getDatabase()))
                    .where(
                            Meta.deleted.and(
                                    Function.lower(Meta.id).like(Function.lower(Expression.string(searchPrefix  + "%")))
                            )
                    );
        }

        // Each change replaces sData with the full new result set and rebuilds the whole list,
        // rather than applying a delta.
        mLQToken = mLQ.addChangeListener(new QueryChangeListener() {
            public void changed(QueryChange change) {
                sData = DatabaseQueryUtils.returnListMap_customData(
                        change.getResults(), null);

                setResultsList();
            }
        });

        // The listener is added before the query starts, so the first result set already reaches
        // it.
        DatabaseUtils.startLiveQuery(mLQ);
    }

    /**
     * Stops the live query for the data.
     */
    private void stopLQ() {
        DatabaseUtils.stopLiveQuery(mLQ, mLQToken);
    }

    /**
     * Handles the click event on a row.
     *
     * @param item The item that was clicked.
     */
    protected void onRowClick(RowInfo item) {
    }

    /**
     * Adapter to show the data in the recycler view.
     */
    private class DataAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<RowInfo> rowInfoList = null;
        private Context context = null;

        /**
         * Construct a data adapter.
         *
         * @param newRowInfoList The list of items.
         */
        public DataAdapter(Context context, List<RowInfo> newRowInfoList) {
            this.context = context;
            this.rowInfoList = newRowInfoList;
        }

        /**
         * Set the items.
         *
         * @param newRowInfoList The list of items.
         */
        public void setRowInfoList(List<RowInfo> newRowInfoList) {
            // Sorts the caller's list in place by title, ignoring case, so the passed list itself
            // is reordered. Rows with a null title come first.
            Collections.sort(newRowInfoList);
            rowInfoList = newRowInfoList;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Retrieves the item at a position.
         *
         * @param i The position.
         * @return The item at the position.
         */
        public Object getItem(int i) {
            // Positions at or past the end give null, and bindRow then blanks the row.
            if (rowInfoList != null
                    && rowInfoList.size() > i) {
                return rowInfoList.get(i);
            } else {
                return null;
            }
        }

        /**
         * Creates a view.
         *
         * @param viewGroup The parent view.
         * @param viewType The view type.
         * @return The view that has been created.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.content_diagnostics_row, viewGroup, false);

            return new ViewHolder(context, v);
        }

        /**
         * Binds data to a view.
         *
         * @param viewHolder The holder for the view.
         * @param i The position.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.bindRow((RowInfo) getItem(i));
        }

        /**
         * Retrieves the item count.
         *
         * @return The item count.
         */
        @Override
        public int getItemCount() {
            return (rowInfoList != null)?rowInfoList.size():0;
        }
    }

    /**
     * Holder for the views.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mRowContent;
        private RowInfo mRowInfo;
        private Context mContext;

        /**
         * Constructs a view holder.
         *
         * @param view The view.
         */
        public ViewHolder(Context context, View view) {
            super(view);

            mContext = context;

            mTitle = (TextView) view.findViewById(R.id.title);
            mDescription = (TextView) view.findViewById(R.id.description);
            mRowContent = (TextView) view.findViewById(R.id.row_content);

            // Set the listener
            view.setOnClickListener(this);
        }

        /**
         * Bind data to the view.
         *
         * @param rowInfo The data for the row.
         */
        public void bindRow(RowInfo rowInfo) {
            mRowInfo = rowInfo;

            if (mRowInfo == null) {
                // Reset
                mTitle.setText("");
                mDescription.setText("");
                mRowContent.setText("");

                return;
            }

            mTitle.setText(mRowInfo.title);
            mDescription.setText(mRowInfo.description);
            mDescription.setVisibility(mRowInfo.descriptionVisibility);
            // Views are recycled, so content expanded for an earlier row is hidden again on every
            // bind.
            mRowContent.setVisibility(View.GONE);
        }

        /**
         * Handles the onClick event.
         *
         * @param v The view.
         */
        @Override
        public void onClick(View v) {
            if (mRowInfo != null) {
                // Toggle the visibility of the row content
                if (mRowContent.getVisibility() == View.VISIBLE) {
                    mRowContent.setVisibility(View.GONE);
                } else {
                    // The document is read and formatted only when the row is expanded. It is read
                    // again on each expansion, so it shows the current stored state.
                    mRowContent.setText(mRowInfo.getRowContent());
                    mRowContent.setVisibility(View.VISIBLE);
                }

                // Called on both expand and collapse. The base hook does nothing, so subclasses
                // decide what a click means.
                onRowClick(mRowInfo);
            }
        }
    }

    /**
     * Class created for recycler view adapter.
     */
    protected class RowInfo implements Comparable<RowInfo> {
        public String id;
        public String title;
        public String description;
        public int descriptionVisibility = View.GONE;
        public JSONObject jsonRow = null;
        public Map<String, Object> mapRow = null;

        /**
         * Constructs a row info instance from a map object.
         *
         * @param sourceMapRow The map object to retrieve values from.
         */
        public RowInfo(Map<String, Object> sourceMapRow) {
            initialize(sourceMapRow);
        }

        /**
         * Constructs a row info instance from a json object.
         *
         * @param sourceJsonRow The json object to retrieve values from.
         */
        public RowInfo(JSONObject sourceJsonRow) {
            jsonRow = sourceJsonRow;

            // If the JSON conversion throws, this empty map is used. The row then gets a null id
            // and title, an empty description, and a visible description line.
            Map<String, Object> sourceMapRow = new HashMap<String, Object>();

            try {
                sourceMapRow = JsonUtils.jsonToHashMap(sourceJsonRow);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            initialize(sourceMapRow);
        }

        /**
         * Initializes values for the row info instance.
         *
         * @param sourceMapRow The map object to retrieve values from.
         */
        private void initialize(Map<String, Object> sourceMapRow) {
            id = null;
            title = "";
            description = "";
            mapRow = sourceMapRow;
            // Defaults hold when the source map is null: empty title and description, a null id,
            // and the description hidden.
            descriptionVisibility = View.GONE;

            if (sourceMapRow != null) {
                id = ((String) sourceMapRow.get("id"));

                // The title is the document id, so the list is ordered by id.
                title = (String) sourceMapRow.get("id");

                // For example, type "child", name "Ana" and lastName "Lee" give "child - Ana Lee".
                // Keys that are absent add nothing.
                description = (sourceMapRow.containsKey("type") ? (String) sourceMapRow.get("type") : "");
                description += (sourceMapRow.containsKey("name") ? " - " + (String) sourceMapRow.get("name") : "");
                description += (sourceMapRow.containsKey("lastName") ? " " + (String) sourceMapRow.get("lastName") : "");

                descriptionVisibility = View.VISIBLE;
            }
        }

        /**
         * Compares this instance with another by title, ignoring case.
         *
         * @param otherRowInfo A RowInfo instance
         * @return The comparison result.
         */
        @Override
        public int compareTo(RowInfo otherRowInfo) {
            // Shortcuts for null checking
            if (this.title == null && otherRowInfo.title == null) {
                return 0;
            }

            if (this.title == null) {
                return -1;
            }

            if (otherRowInfo.title == null) {
                return 1;
            }

            return this.title.compareToIgnoreCase(otherRowInfo.title);
        }

        /**
         * Retrieve the formatted content for the row.
         *
         * @return The formatted content.
         */
        public String getRowContent() {
            return FormatUtils.printJSON(DatabaseUtils.readDocument(id));
        }
    }
}
