/*
 * Screen that inserts, edits or shows one anamnesis form for a kid or an adult, driven by the Mode
 * passed in the intent. onCreate picks where the record comes from: the saved-state bundle, a
 * local database document, a blank record built from intent extras, or a server GET run by
 * RequestGetAnamnesisTask. Every one of these paths ends in setData, which fills the header views
 * and hands the record's field list to FieldsAdapter. FieldsViewHolder rows push each edit into an
 * AnamnesisFieldInfo wrapped around that list's maps, and onActivityResult writes a chosen
 * referent straight into them. Saving then either stores the record locally (customer modes) or
 * POSTs it (parent modes), and finishActivity hands parent callers a refresh flag.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.AnamnesisFieldInfo;
import com.obsatix.kindertap.components.AnamnesisInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AnamnesisEditActivity extends AppCompatActivity {

    /**
     * The three *_CUSTOMER values make up the customer modes; every other value, and a null mode,
     * counts as parent mode through isParentMode. The two VIEW_* values turn editing off in
     * isEditEnable.
     */
    public enum Mode {ADD_CUSTOMER, ADD_PARENT, EDIT_CUSTOMER, VIEW_CUSTOMER, VIEW_PARENT}

    /**
     * The extras each mode needs: VIEW_CUSTOMER, EDIT_CUSTOMER and VIEW_PARENT read
     * EXTRA_ANAMNESIS_ID. ADD_CUSTOMER reads the model internal id, the date, the kid id and the
     * adult id. ADD_PARENT reads the model map, the date and the kid id. EXTRA_DATE is parsed with
     * FormatUtils.getDateTimeFromString_dbFormat.
     */
    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";
    public static final String EXTRA_ADULT_ID = "EXTRA_ADULT_ID";
    public static final String EXTRA_ANAMNESIS_ID = "EXTRA_ANAMNESIS_ID";
    public static final String EXTRA_ANAMNESIS_MODEL_INTERNAL_ID = "EXTRA_ANAMNESIS_MODEL_INTERNAL_ID";
    public static final String EXTRA_ANAMNESIS_MODEL_MAP = "EXTRA_ANAMNESIS_MODEL_MAP";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_MODE = "EXTRA_MODE";

    /**
     * Request code for the referent picker started from a PARENT row, matched again in
     * onActivityResult.
     */
    private static final int SELECT_PARENT = 1;

    /**
     * Result key set only by finishActivity in parent modes; it carries mEdited back to the
     * caller.
     */
    public static final String RETURN_REFRESH_NEEDED = "RETURN_REFRESH_NEEDED";

    /**
     * Set to true only when the parent-mode POST succeeds. It reaches the caller through
     * RETURN_REFRESH_NEEDED.
     */
    private boolean mEdited;

    private Mode mMode;
    private View mContentLayout;
    private View mLoadingLayout;
    private TextView mModelDescription;
    private View mAuthorLayout;
    private TextView mAuthorDescription;
    private TextView mKidDescription;
    private TextView mAdultDescription;
    private TextView mDateDescription;
    private Button mDateButton;
    private TextView mTimeDescription;
    private Button mTimeButton;
    private RecyclerView mRecyclerView;
    private FieldsAdapter mFieldsAdapter;

    /**
     * The record on screen, assigned only in setData. It stays null in VIEW_PARENT until the fetch
     * finishes, which is why onSaveInstanceState checks it for null.
     */
    private AnamnesisInfo mAnamnesisInfo;


    /**
     * Each task field is non-null only while its task runs; onPostExecute and onCancelled set it
     * back to null. The save handler tests this to avoid starting a second POST while one is
     * pending.
     */
    private RequestGetAnamnesisTask mRequestGetAnamnesisTask = null;
    private RequestSaveAnamnesisTask mRequestSaveAnamnesisTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anamnesis_edit);

        // Rimuovo l'informazione del push per la navigazione automatica su questa sezione (l'avvio dell'activity consuma il push)
        NotificationUtils.clearLastDataPayload();

        if (savedInstanceState != null) {
            // getBoolean gives false when the key is absent, so a first launch starts with mEdited
            // false.
            mEdited = savedInstanceState.getBoolean("mEdited");
        }

        mContentLayout = findViewById(R.id.content_layout);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mKidDescription = findViewById(R.id.kid_description);
        mAdultDescription = findViewById(R.id.adult_description);
        mDateDescription = findViewById(R.id.date_description);
        mDateButton = findViewById(R.id.date_button);
        mTimeDescription = findViewById(R.id.time_description);
        mTimeButton = findViewById(R.id.time_button);
        mModelDescription = findViewById(R.id.model_description);
        mAuthorLayout = findViewById(R.id.author_layout);
        mAuthorDescription = findViewById(R.id.author_description);

        // Lista dei campi
        mRecyclerView = findViewById(R.id.recycler_view);

        // Mostro la freccia per tornare indietro
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both ADD modes share the insert title and EDIT_CUSTOMER gets its own; VIEW_CUSTOMER and
        // VIEW_PARENT both fall to the view title.
        mMode = (Mode) getIntent().getSerializableExtra(EXTRA_MODE);
        if (mMode == Mode.ADD_CUSTOMER || mMode == Mode.ADD_PARENT) {
            setTitle(getString(R.string.anamnesis_insert_title_activity));
        }
        else if (mMode == Mode.EDIT_CUSTOMER) {
            setTitle(getString(R.string.anamnesis_edit_title_activity));
        }
        else {
            setTitle(getString(R.string.anamnesis_view_title_activity));
        }

        // The content stays hidden behind the loading layout until setData swaps them. In
        // VIEW_PARENT that wait lasts for the whole network round trip.
        mContentLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // The model row is hidden here and nothing shows it again, even though setData still fills
        // mModelDescription.
        findViewById(R.id.model_layout).setVisibility(View.GONE);

        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setData makes this button visible only in ADD modes, so mAnamnesisInfo
                        // is already set by the time it can be tapped.
                        Date date = mAnamnesisInfo.getDate();
                        int year = FormatUtils.getYear(date);
                        int month = FormatUtils.getMonth(date);
                        int day = FormatUtils.getDay(date);

                        // The Android date picker counts months from 0, so the value from
                        // FormatUtils is lowered by one here and onDateSet adds one back. For
                        // example March is 3 in FormatUtils and 2 in the picker.
                        DatePickerDialog dialog = AppUtils.createDatePickerDialog(AnamnesisEditActivity.this, mDatePickerSetListener, year, month - 1, day);

                        // The two bounds never both apply, because isParentMode is the negation of
                        // isCustomerMode.
                        if (isCustomerMode()) {
                            // L'operatore non può scegliere una data futura
                            dialog.getDatePicker().setMaxDate((FormatUtils.getCurrentDate().getTime()));
                        }
                        if (isParentMode()) {
                            // Il genitore non può scegliere una data più vecchia di 30 giorni
                            dialog.getDatePicker().setMinDate((FormatUtils.getCurrentDate().getTime() - 2592000000L));
                        }

                        dialog.show();
                    }
                });
            }
        });
        // The time button is visible in every editable mode, EDIT_CUSTOMER included, while the
        // date can change only in ADD modes.
        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date date = mAnamnesisInfo.getDate();
                        int hour = FormatUtils.getHourOfDay(date);
                        int minutes = FormatUtils.getMinuteOfHour(date);

                        // The final true asks for a 24-hour clock; the chosen values come back
                        // through mTimePickerSetListener.
                        AppUtils.createTimePickerDialog(AnamnesisEditActivity.this, mTimePickerSetListener, hour, minutes, true).show();
                    }
                });
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with a null list, so getItemCount reports 0 until setData supplies
        // the fields.
        mFieldsAdapter = new FieldsAdapter(this, null);
        mRecyclerView.setAdapter(mFieldsAdapter);

        // Ripristino dati in caso di crash e riavvio
        if (savedInstanceState != null && savedInstanceState.getSerializable("mAnamnesisInfo") != null) {
            // Ripristino dati in caso di crash e riavvio
            setData(new AnamnesisInfo((HashMap<String, Object>) savedInstanceState.getSerializable("mAnamnesisInfo")));
        }
        else if (mMode == Mode.VIEW_CUSTOMER || mMode == Mode.EDIT_CUSTOMER) {
            // The record is read synchronously from the local database by id. The read log below
            // is written only on this path, not when restoring from the bundle.
            HashMap<String, Object> dbMap = DatabaseUtils.readDocument(getIntent().getStringExtra(EXTRA_ANAMNESIS_ID));
            setData(new AnamnesisInfo(dbMap));

            // Inserisco il log di lettura
            logReadEmployee();
        }
        else if (mMode == Mode.ADD_CUSTOMER) {
            setData(new AnamnesisInfo(
                    getIntent().getStringExtra(EXTRA_ANAMNESIS_MODEL_INTERNAL_ID),
                    FormatUtils.getDateTimeFromString_dbFormat(getIntent().getStringExtra(EXTRA_DATE)),
                    getIntent().getStringExtra(EXTRA_KID_ID),
                    getIntent().getStringExtra(EXTRA_ADULT_ID)
                    ));
        }
        else if (mMode == Mode.ADD_PARENT) {
            // In ADD_PARENT the form model arrives as a serialized map in the intent instead of an
            // internal id, and no adult id is passed.
            setData(new AnamnesisInfo(
                    (HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_ANAMNESIS_MODEL_MAP),
                    FormatUtils.getDateTimeFromString_dbFormat(getIntent().getStringExtra(EXTRA_DATE)),
                    getIntent().getStringExtra(EXTRA_KID_ID)
            ));
        }
        else if (mMode == Mode.VIEW_PARENT) {
            // Only VIEW_PARENT loads asynchronously; setData runs later in the task's
            // onPostExecute.
            mRequestGetAnamnesisTask = new RequestGetAnamnesisTask(this);
            mRequestGetAnamnesisTask.execute(getIntent().getStringExtra(EXTRA_ANAMNESIS_ID));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Se è in sospeso una navigazione da notifica verso una sezione specifica, chiudo l'activity
        if (NotificationUtils.needGoToSpecificSection() ) {
            finishActivity();
        }
    }

    /**
     * Parent modes always return RESULT_OK with mEdited, which is false unless a POST succeeded.
     * Customer modes finish without setting a result.
     */
    private void finishActivity() {
        if (isParentMode()) {
            // Per il genitore restituisco se è necessario aggiornare i dati
            Intent intent = new Intent();
            intent.putExtra(RETURN_REFRESH_NEEDED, mEdited);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            finish();
        }
    }

    /**
     * True for ADD_CUSTOMER, ADD_PARENT and EDIT_CUSTOMER.
     */
    private boolean isEditEnable() {
        return mMode != Mode.VIEW_CUSTOMER && mMode != Mode.VIEW_PARENT;
    }

    private boolean isCustomerMode() {
        return (mMode == Mode.ADD_CUSTOMER || mMode == Mode.EDIT_CUSTOMER || mMode == Mode.VIEW_CUSTOMER);
    }

    private boolean isParentMode() {
        return !isCustomerMode();
    }

    /**
     * Fills the header and the field list from the record and then reveals the content. It touches
     * views, so it runs on the UI thread; both of its callers, onCreate and onPostExecute, already
     * do. If the person type is neither KID nor ADULT, the kid and adult layouts keep their
     * layout-file visibility.
     */
    private void setData(AnamnesisInfo item) {

        mAnamnesisInfo = item;

        mModelDescription.setText(item.getFormName());

        // A new record has no author yet, so the author row shows only for stored records.
        mAuthorLayout.setVisibility(mMode == Mode.ADD_CUSTOMER || mMode == Mode.ADD_PARENT ? View.GONE : View.VISIBLE);
        mAuthorDescription.setText(mAnamnesisInfo.printAuthorAndDate());

        if (mAnamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.KID) {
            findViewById(R.id.kid_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.adult_layout).setVisibility(View.GONE);
            mKidDescription.setText(mAnamnesisInfo.getKidName());
        }
        if (mAnamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.ADULT) {
            findViewById(R.id.kid_layout).setVisibility(View.GONE);
            findViewById(R.id.adult_layout).setVisibility(View.VISIBLE);
            mAdultDescription.setText(mAnamnesisInfo.getAdultName());
        }

        mDateDescription.setText(FormatUtils.printDate(mAnamnesisInfo.getDate()));
        mDateButton.setText(FormatUtils.printDate(mAnamnesisInfo.getDate()));
        // The date is editable only in ADD modes, while the time follows isEditEnable.
        // EDIT_CUSTOMER therefore shows the date as text and the time as a button.
        mDateDescription.setVisibility(mMode == Mode.ADD_CUSTOMER || mMode == Mode.ADD_PARENT ? View.GONE : View.VISIBLE);
        mDateButton.setVisibility(mMode == Mode.ADD_CUSTOMER || mMode == Mode.ADD_PARENT ? View.VISIBLE : View.GONE);
        mTimeDescription.setText(FormatUtils.printTime(mAnamnesisInfo.getDate()));
        mTimeButton.setText(FormatUtils.printTime(mAnamnesisInfo.getDate()));
        mTimeDescription.setVisibility(isEditEnable()? View.GONE : View.VISIBLE);
        mTimeButton.setVisibility(isEditEnable()? View.VISIBLE : View.GONE);

        // The list object itself is handed over, not a copy. Later writes into its maps, such as
        // the one in onActivityResult, change the record that is saved.
        mFieldsAdapter.setFields(mAnamnesisInfo.getFields());

        mContentLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The map written here is what onCreate rebuilds through the AnamnesisInfo(HashMap)
        // constructor.
        if (mAnamnesisInfo != null) {
            savedInstanceState.putSerializable("mAnamnesisInfo", mAnamnesisInfo.getMapAllData());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Unlike finishActivity, up-navigation reports RESULT_CANCELED and no refresh flag, even
        // in parent modes.
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.anamnesis_edit, menu);

        // Mostro i tasti su action bar in base alla modalità
        menu.findItem(R.id.action_save).setVisible(isEditEnable());
        // Delete appears only for stored customer records; save appears in every editable mode.
        menu.findItem(R.id.action_delete).setVisible(mMode == Mode.EDIT_CUSTOMER || mMode == Mode.VIEW_CUSTOMER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            // checkRequiredAndShowMessage shows its own message, so a failed check just keeps the
            // user on the screen.
            if (!mAnamnesisInfo.checkRequiredAndShowMessage(this)) {
                // Errore campi obbligatori, termino
                return true;
            }

            if (isCustomerMode()) {
                // The customer save is local and synchronous, so the screen closes at once. The
                // parent path stays open until the POST reports back.
                mAnamnesisInfo.save();
                finishActivity();
            }
            else if (isParentMode()) {
                // updateWarning runs before the request, so the posted map includes whatever it
                // changes.
                mAnamnesisInfo.updateWarning();

                // The null check ignores repeated taps while a POST is already running.
                if (mRequestSaveAnamnesisTask == null) {
                    mRequestSaveAnamnesisTask = new RequestSaveAnamnesisTask(this);
                    mRequestSaveAnamnesisTask.execute();
                }
            }
            return true;
        }
        if (itemId == R.id.action_delete) {
            // Cancellazione di un anamnesi (conferma)
            deleteAnamnesisWithAlertDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PARENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first entry of the returned list is used, and the list must not be
                // empty. An empty or null id leaves mapParent null, which clears the row's
                // referent, matching the remove action offered by the picker.
                ArrayList<String> adultsList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                String adultId = adultsList.get(0);

                HashMap<String, Object> mapParent = null;

                if (adultId != null && !adultId.isEmpty()) {
                    AdultInfo adultInfo = new AdultInfo(adultId);

                    // The field value becomes a map holding the adult key and the printable name
                    // of that adult.
                    mapParent = new HashMap<>();
                    mapParent.put("key", adultId);
                    mapParent.put("name", adultInfo.printName());
                }

                // RETURN_PARAM_1 is expected to hold the row position sent as EXTRA_PARAM_1, as a
                // decimal string. For example the row at position 4 sends "4" and gets "4" back;
                // Integer.valueOf throws on anything that is not a number.
                int position = Integer.valueOf(data.getStringExtra("RETURN_PARAM_1"));

                mAnamnesisInfo.getFields().get(position).put("value", mapParent);

                // All rows are rebound so the PARENT row shows the new name.
                mFieldsAdapter.redraw();

            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Log
    // ---------------------------------------------------------------------------------------------

    private void logReadEmployee() {
        // Salvataggio log di lettura anamnesi da parte dell'operatore
        UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ, UsersLogsUtils.Category.ANAMNESIS, String.format("Get data of anamnesis %s", mAnamnesisInfo.getId()));
    }

    // ---------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------

    public void deleteAnamnesisWithAlertDialog() {
        // Cancellazione di un anamnesi (conferma)
        AlertDialog.Builder builder = AppUtils.createAlertDialog(this, getString(R.string.delete_confirm_question), null, -1);

        // Delete is reachable only in EDIT_CUSTOMER and VIEW_CUSTOMER, so finishActivity takes its
        // customer branch here.
        builder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mAnamnesisInfo.delete();
                finishActivity();
            }
        });
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nulla da fare
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    // DatePicker
    // ---------------------------------------------------------------------------------------------

    protected DatePickerDialog.OnDateSetListener mDatePickerSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Converts the picker's 0-based month back to the 1-based month that
            // FormatUtils.getDate receives; for example picker month 11 becomes 12.
            Date date = FormatUtils.getDate(year, month + 1, dayOfMonth);

            mAnamnesisInfo.setDay(date);
            // The button text is read back from the record, not built from the picker values.
            mDateButton.setText(FormatUtils.printDate(mAnamnesisInfo.getDate()));
        }
    };

    protected TimePickerDialog.OnTimeSetListener mTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only the hour and minute are passed, in 24-hour form from the dialog.
            mAnamnesisInfo.setTime(hourOfDay, minute);
            mTimeButton.setText(FormatUtils.printTime(mAnamnesisInfo.getDate()));
        }
    };

    // ---------------------------------------------------------------------------------------------

    public void showErrorAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelable false, back and outside taps do not dismiss the dialog; both listeners
        // lead to finishActivity.
        builder.setCancelable(false);

        builder.setTitle(getString(R.string.msg_an_error_occurred));
        builder.setMessage(getString(R.string.msg_check_connection_and_try_again));

        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finishActivity();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });

        builder.show();
    }

    // ********************************************************************************************
    // Lista domande
    // ********************************************************************************************

    private class FieldsAdapter extends RecyclerView.Adapter<FieldsViewHolder> {

        /**
         * The same list object held by mAnamnesisInfo, or null before setData.
         */
        private List<HashMap<String, Object>> fields = null;
        private Context context = null;

        public FieldsAdapter(Context context, List<HashMap<String, Object>> fields) {
            this.context = context;
            this.fields = fields;
        }

        // Ricevo la lista MODIFICABILE
        public void setFields(List<HashMap<String, Object>> fields) {
            // runOnUiThread runs the block at once when called on the UI thread and posts it
            // otherwise, so both setFields and redraw work from any thread.
            this.fields = fields;

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for a position past the end or when no list is set.
         */
        public HashMap<String, Object> getItem(int position) {
            if (fields != null && fields.size() > position) {
                return fields.get(position);
            }
            return null;
        }

        @Override
        public FieldsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attach set to false takes the parent's layout
            // params and leaves attaching to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_anamnesis_edit_field, parent, false);
            FieldsViewHolder workoutViewHolder = new FieldsViewHolder(context, view);
            return workoutViewHolder;
        }

        @Override
        public void onBindViewHolder(FieldsViewHolder holder, int position) {
            // A fresh AnamnesisFieldInfo wraps the map at this position on every bind, so a
            // recycled holder always works on the field it currently shows.
            holder.bindRow(new AnamnesisFieldInfo(getItem(position)), position);
        }

        @Override
        public int getItemCount() {
            return fields != null ? fields.size() : 0;
        }
    }

    /**
     * Holders are recycled, so mAnamnesisFieldInfo and mPosition change on each bindRow. Every
     * listener set in the constructor reads them when the event fires, never when it was
     * registered.
     */
    private class FieldsViewHolder
            extends RecyclerView.ViewHolder
            implements TextWatcher {

        private Context mContext;
        private AnamnesisFieldInfo mAnamnesisFieldInfo;
        private int mPosition;

        private final View mDivider;
        private final View mFieldLayout;
        private final TextView mTitle;
        private final TextView mLabel;
        private final View mCheckBoxLayout;
        private final CheckBox mCheckBox;
        private final TextView mCheckBoxName;
        private final ImageView mCheckBoxWarning;
        private final TextView mCheckBoxHelp;
        private final TextView mName;
        private final ImageView mWarning;
        private final TextView mParent;
        private final View mDecimalLayout;
        private final EditText mDecimal;
        private final View mTextLayout;
        private final EditText mText;
        private final TextView mHelp;

        public FieldsViewHolder(Context context, View view) {
            super(view);
            mContext = context;

            mDivider = view.findViewById(R.id.field_divider);
            mFieldLayout = view.findViewById(R.id.field_layout);
            mTitle = view.findViewById(R.id.title);
            mLabel = view.findViewById(R.id.label);
            mCheckBoxLayout = view.findViewById(R.id.check_box_layout);
            mCheckBox = view.findViewById(R.id.check_box);
            mCheckBoxName = view.findViewById(R.id.check_box_name);
            mCheckBoxWarning = view.findViewById(R.id.check_box_warning);
            mCheckBoxHelp = view.findViewById(R.id.check_box_help);
            mName = view.findViewById(R.id.name);
            mWarning = view.findViewById(R.id.warning);
            mParent = view.findViewById(R.id.parent);
            mDecimalLayout = view.findViewById(R.id.decimal_layout);
            mDecimal = view.findViewById(R.id.decimal);
            mTextLayout = view.findViewById(R.id.text_layout);
            mText = view.findViewById(R.id.text);
            mHelp = view.findViewById(R.id.help);

            // This also fires when bindRow calls setChecked with a different state. Because
            // bindRow assigns mAnamnesisFieldInfo first, that call writes the new field's own
            // value back to it rather than touching the previous field.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAnamnesisFieldInfo != null) {
                                mAnamnesisFieldInfo.setValue(isChecked);

                                // The warning icon is shown only in customer modes.
                                mCheckBoxWarning.setVisibility(isCustomerMode() && mAnamnesisFieldInfo.isWarning() ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                }
            });

            mCheckBoxName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label toggles the box and so goes through the listener above.
                    // bindRow disables the label in view modes.
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });

            // Risposta
            mText.addTextChangedListener(this);
            mDecimal.addTextChangedListener(this);

            mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mAnamnesisFieldInfo != null) {
                        // Apri la sezione di selezione del referente
                        Intent intent = new Intent(mContext, KidRelationSelectionActivity.class);
                        // SINGLE_TOP avoids stacking a second picker if one is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // In ritorno (dall'activity chiamata) mi servono: il riferimento al minore
                        // e la posizione del campo al quale rispondere
                        intent.putExtra("EXTRA_KID_ID", mAnamnesisInfo.getKidKey());
                        // The position travels as a string and comes back as RETURN_PARAM_1, so
                        // onActivityResult knows which field map to update.
                        intent.putExtra("EXTRA_PARAM_1", String.valueOf(mPosition));

                        // Se è già presente un referente, abilito l'azione di rimozione
                        if (mAnamnesisFieldInfo.getValueParentKey() != null && !mAnamnesisFieldInfo.getValueParentKey().isEmpty()) {
                            intent.putExtra("EXTRA_SET_ACTION_REMOVE", true);
                        }

                        startActivityForResult(intent, SELECT_PARENT);
                    }
                }
            });
        }

        /**
         * Each branch sets the visibility of every row view, because a recycled holder may still
         * show views from a different field type. A type with no branch keeps whatever the
         * previous bind left. Help text goes to the checkbox help for CHECKBOX fields and to the
         * shared help view for every other type.
         */
        public void bindRow(AnamnesisFieldInfo anamnesisFieldInfo, int position) {
            mAnamnesisFieldInfo = anamnesisFieldInfo;
            mPosition = position;

            String help = anamnesisFieldInfo.getHelp();
            int helpVisibility = (help != null && !help.isEmpty()) ? View.VISIBLE : View.GONE;

            if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.CHECKBOX) {
                mCheckBoxHelp.setText(help != null ? help : "");
                mCheckBoxHelp.setVisibility(helpVisibility);
                mHelp.setVisibility(View.GONE);
            }
            else {
                mHelp.setText(help != null ? help : "");
                mHelp.setVisibility(helpVisibility);
                mCheckBoxHelp.setVisibility(View.GONE);
            }

            if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.TITLE) {
                mTitle.setText(anamnesisFieldInfo.printName());

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.VISIBLE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
                mWarning.setVisibility(View.GONE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.LABEL) {
                mLabel.setText(anamnesisFieldInfo.printName());

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.VISIBLE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
                mWarning.setVisibility(View.GONE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.DIVIDER) {
                mDivider.setVisibility(View.VISIBLE);
                mFieldLayout.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);
                mWarning.setVisibility(View.GONE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.DECIMAL) {
                // Campo a numero singolo
                String name = anamnesisFieldInfo.printName();
                mName.setText(name);

                Double value = anamnesisFieldInfo.getValueDecimal();
                // setText fires onTextChanged, which parses the text back into the field, so a
                // stored 12.5 is written again as 12.5.
                mDecimal.setText(value != null ? String.valueOf(value) : "");

                mWarning.setVisibility(isCustomerMode() && anamnesisFieldInfo.isWarning() ? View.VISIBLE : View.GONE);

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.VISIBLE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.VISIBLE);
                mTextLayout.setVisibility(View.GONE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.TEXT) {
                // Campo a risposta aperta (standard)
                String name = anamnesisFieldInfo.printName();
                mName.setText(name);

                String value = anamnesisFieldInfo.getValueString();
                mText.setText(value != null ? value : "");

                mWarning.setVisibility(isCustomerMode() && anamnesisFieldInfo.isWarning() ? View.VISIBLE : View.GONE);

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.VISIBLE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.VISIBLE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.CHECKBOX) {
                // Frase con checkbox a fianco
                mCheckBox.setChecked(anamnesisFieldInfo.getValueBoolean());

                mCheckBoxName.setText(anamnesisFieldInfo.printName());
                mCheckBoxWarning.setVisibility(isCustomerMode() && anamnesisFieldInfo.isWarning() ? View.VISIBLE : View.GONE);

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.VISIBLE);
                mName.setVisibility(View.GONE);
                // For checkboxes the warning appears in mCheckBoxWarning next to the box, so the
                // shared icon is hidden.
                mWarning.setVisibility(View.GONE);
                mParent.setVisibility(View.GONE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            }
            else if (anamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.PARENT) {
                // Campo selezione referente
                String name = anamnesisFieldInfo.printName();
                mName.setText(name);

                String value = anamnesisFieldInfo.getValueParentName();
                if (value == null || value.isEmpty()) {
                    // An empty referent shows a prompt to select when editable and a "not
                    // specified" text otherwise.
                    mParent.setText(App.getContext().getString(isEditEnable() ? R.string.translate_select_suspended : R.string.translate_not_specified_male));
                }
                else {
                    mParent.setText(value);
                }

                mDivider.setVisibility(View.GONE);
                mFieldLayout.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mLabel.setVisibility(View.GONE);
                mCheckBoxLayout.setVisibility(View.GONE);
                mName.setVisibility(View.VISIBLE);
                mWarning.setVisibility(View.GONE);
                mParent.setVisibility(View.VISIBLE);
                mDecimalLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
            }

            // Views are only ever disabled, never enabled again. That stays consistent because
            // mMode is set once in onCreate, so every holder in this activity takes the same path.
            if (!isEditEnable()) {
                mDecimal.setEnabled(false);
                mText.setEnabled(false);
                mText.setHint("");
                mCheckBox.setEnabled(false);
                mCheckBoxName.setEnabled(false);
                mCheckBoxName.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorBlack));
                mParent.setEnabled(false);
                mParent.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorBlack));
            }

            // Il genitore non può cambiare il referente
            if (mMode == Mode.ADD_PARENT) {
                mParent.setEnabled(false);
                mParent.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorBlack));
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence value, int start, int before, int count) {
            // The watcher is shared by both fields, so the value is read from the EditText
            // matching the bound type, not from the value argument.
            String valueStr = value.toString();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAnamnesisFieldInfo != null) {
                        if (mAnamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.TEXT) {
                            // Valore descrittivo
                            mAnamnesisFieldInfo.setValue(mText.getText().toString());
                        }
                        else if (mAnamnesisFieldInfo.getFieldType() == AnamnesisFieldInfo.FieldType.DECIMAL) {
                            // Valore decimal (numerico)
                            String decimalStr = mDecimal.getText().toString();

                            // Empty input clears the value. Partial input such as "-" fails to
                            // parse and also clears it, while "12." parses to 12.0 and ".5" to
                            // 0.5. parseDouble does not accept a comma, so "1,5" also clears the
                            // value.
                            if (decimalStr.isEmpty()){
                                mAnamnesisFieldInfo.setValue(null);
                            }
                            else {
                                try {
                                    mAnamnesisFieldInfo.setValue(Double.parseDouble(decimalStr));
                                }
                                catch (NumberFormatException e) {
                                    // Valore parziale non ancora numerico (es. "." o "-")
                                    mAnamnesisFieldInfo.setValue(null);
                                }
                            }
                        }
                        // Re-evaluated on every keystroke so the warning icon follows the value
                        // being typed, in customer modes only.
                        mWarning.setVisibility(isCustomerMode() && mAnamnesisFieldInfo.isWarning() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }




    // **********************************************************************************************
    // Lettura della singola scheda anamnesi
    // **********************************************************************************************

    private class RequestGetAnamnesisTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;
        private RequestResult tConnResult;

        RequestGetAnamnesisTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Mostro l'avanzamento dell'aggiornamento
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Fills the $CUSTOMER and (id) placeholders of the string resource and then prefixes
            // the API base.
            String requestUrl = App.getContext().getString(R.string.request_path_anamnesis_id)
                    .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                    .replace("(id)", params[0]);
            requestUrl = RequestUtils.REQUEST_URL_API_BASE + requestUrl;

            tConnResult = RequestUtils.makeRequest(tContext, "GET", requestUrl, "application/x-www-form-urlencoded", null);
            // A call counts as successful only with a 200 status and a JSON body. The analytics
            // event is sent from this background thread.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ANAMNESIS, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the activity's state matches even if the code below throws or
            // finishes the screen.
            mRequestGetAnamnesisTask = null;

            if (success) {
                // Aggiornamento completato con successo
                try {
                    // The JSON is turned into a HashMap and built with the same AnamnesisInfo
                    // constructor used for the database document.
                    HashMap<String, Object> dbMap = JsonUtils.jsonToHashMap(tConnResult.responseJSONObject);
                    AnamnesisInfo anamnesisInfo = new AnamnesisInfo(dbMap);
                    setData(anamnesisInfo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    showErrorAndFinish();
                }
            } else {
                // A network failure and unreadable JSON both end in the same blocking dialog that
                // closes the screen.
                showErrorAndFinish();
            }

            // Nascondo la finestra di aggiornamento
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A cancelled fetch leaves the content hidden, since setData never ran.
            mRequestGetAnamnesisTask = null;

            // Nascondo la finestra di aggiornamento
            mLoadingLayout.setVisibility(View.GONE);
        }
    }


    // **********************************************************************************************
    // Invio della scheda anamnesi salvata dal genitore
    // **********************************************************************************************

    private class RequestSaveAnamnesisTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;
        private RequestResult tConnResult;


        RequestSaveAnamnesisTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Mostro l'avanzamento dell'aggiornamento
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The body is the complete record map serialized as JSON.
            String paramStr = RequestUtils.buildPostParameters(mAnamnesisInfo.getMapAllData(), RequestUtils.MimeType.JSON);
            String contentType = "application/json; charset=utf-8";

            String requestUrl = App.getContext().getString(R.string.request_path_anamnesis_post)
                    .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode());
            requestUrl = RequestUtils.REQUEST_URL_API_BASE + requestUrl;

            tConnResult = RequestUtils.makeRequest(tContext, "POST", requestUrl, contentType, paramStr);
            // Only the status code is checked; the response body is not read.
            if (tConnResult.responseCode == 200) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ANAMNESIS, GoogleAnalyticsUtils.Action.INSERT);
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestSaveAnamnesisTask = null;

            if (success) {
                // Set before finishActivity so the caller receives RETURN_REFRESH_NEEDED as true.
                mEdited = true;
                finishActivity();
            }
            else {
                // On failure the screen stays open with its edits, and the task field is already
                // null, so save can be pressed again to retry.
                AppUtils.showAlertDialog(tContext, App.getContext().getString(R.string.msg_check_connection_and_try_again), App.getContext().getString(R.string.msg_error_while_saving_data), -1);
            }

            // Nascondo la finestra di aggiornamento
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // Resetting the field lets a later save start a new POST.
            mRequestSaveAnamnesisTask = null;

            // Nascondo la finestra di aggiornamento
            mLoadingLayout.setVisibility(View.GONE);
        }

    }

}
