/*
 * Lets the user manage the account's email addresses, which are kept in memory as one JSONArray,
 * mEmailData. Each onResume starts RequestAccountTask, which GETs the account and hands its
 * "email" array to refreshData. refreshData then fills the RecyclerView, shows the "not verified"
 * card and sets whether the add button is enabled. Adding or removing an address changes
 * mEmailData and then starts RequestSaveEmailDataTask, which POSTs the whole array and afterwards
 * either reloads through updateData or finishes the screen. Back and Up always save before
 * closing. RequestAccountEmailVerifyTask asks the server to send a verification mail and flags the
 * matching entry with "verifyRunning".
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.EmailLabelUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email settings activity
 *
 */
public class EmailSettingsActivity extends AppCompatActivity implements View.OnClickListener {

	//
	// Tag
	//
	public static final String TAG = "EmailSettingsActivity";

	//
	// Variables
	// 
	private JSONArray mEmailData = null;
	/**
	 * Load task in progress. updateData sets it, the task clears it in onPostExecute or
	 * onCancelled, and onDestroy cancels it while it is still set.
	 */
	private RequestAccountTask mRequestAccountTask = null;
	/**
	 * Also serves as the busy flag for verification. The row button and the row menu start a
	 * verify only while this is null, so at most one verify request from this screen runs at a
	 * time.
	 */
	private RequestAccountEmailVerifyTask mRequestAccountEmailVerifyTask = null;
    /**
     * Most recent save task. Each save replaces it without checking whether an earlier save is
     * still running.
     */
    private RequestSaveEmailDataTask mRequestSaveEmailDataTask = null;

    // UI Members
    private RecyclerView mEmailRecyclerView;
    /**
     * Card that refreshData shows only when no entry in mEmailData is verified.
     */
    private View mEmailNotVerifiedLayout;
    /**
     * Created on the first refreshData and reused afterwards; later loads only pass it the new
     * array.
     */
    private EmailAdapter mEmailAdapter;
    /**
     * Stays hidden until data has loaded; refreshData makes it visible and recomputes whether it
     * is enabled from the verified and unverified counts.
     */
    private AppCompatButton mAddButton;

	/**
	 * On Create
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.activity_email_settings);

        // clean last data payload
        NotificationUtils.clearLastDataPayload();

        //
        // address component
        //

        // not verified message layout
        mEmailNotVerifiedLayout = findViewById(R.id.email_not_verified_message_card);

        // recycler view
        mEmailRecyclerView = (RecyclerView) findViewById(R.id.email_recycler_view);

        // add button
        mAddButton = (AppCompatButton) findViewById(R.id.add_button);
        // The activity handles the click itself; onClick tells this button apart by comparing the
        // view reference.
        mAddButton.setOnClickListener(this);

        // layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The default LinearLayoutManager lays rows out vertically. Its orientation is also given
        // to the divider below, so the dividers run between rows.
        mEmailRecyclerView.setLayoutManager(layoutManager);

        // divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        // Draws a line between rows along the layout manager's orientation.
        mEmailRecyclerView.addItemDecoration(dividerItemDecoration);

        // disable nested scrolling of the recycler view
        ViewCompat.setNestedScrollingEnabled(mEmailRecyclerView, false);

        // activate up nav button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    /**
     * Runs every time the screen comes back to the foreground, so the list is loaded from the
     * server again each time instead of being kept from before.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        LogUtils.e(TAG, "onResume");

        // check if activity need to be finish
        if(NotificationUtils.needGoToSpecificSection())
        {
            // When a notification asks to go to another section, the screen closes before any
            // request starts, so no progress dialog appears.
            finish();
            return;
        }

        // update data
        updateData();
    }

    @Override
    protected void onDestroy()
    {
        // The account load is cancelled so that no dialog shows on a destroyed screen. A running
        // save is left to finish, as this screen keeps no edits across recreation.
        if (mRequestAccountTask != null)
        {
            // cancel(true) interrupts the background request. AsyncTask then calls onCancelled
            // instead of onPostExecute, so neither the error dialog nor refreshData runs.
            mRequestAccountTask.cancel(true);
            // The progress dialog is hidden at once. AsyncTask delivers onCancelled only after
            // doInBackground has returned, which can be later than this.
            AppUtils.hideProgress(mRequestAccountTask.tProgressDialog);
        }
        super.onDestroy();
    }

    /**
     * Update data
     */
    private void updateData()
    {
        // launch request task
        mRequestAccountTask = new RequestAccountTask(this);
        // An AsyncTask instance can be executed only once, so every refresh builds a new task.
        // Plain execute() runs tasks one after another on AsyncTask's serial executor.
        mRequestAccountTask.execute();
    }

    /**
     * Save data and perform an update
     */
    private void saveDataAndUpdate()
    {
        // launch save task, not finish after
        mRequestSaveEmailDataTask = new RequestSaveEmailDataTask(this, mEmailData, false);
        // The task keeps a reference to mEmailData and converts it to JSON in the background.
        // Passing false makes a successful save end with updateData, which reloads the list.
        mRequestSaveEmailDataTask.execute();
    }

    /**
     * Save data and finish
     */
    private void saveDataAndFinish()
    {
        // launch save task, and finish after
        mRequestSaveEmailDataTask = new RequestSaveEmailDataTask(this, mEmailData,true);
        // Passing true makes a successful save finish the activity, after any "verification sent"
        // dialog has been acknowledged. A failed save also ends in finish() through its error
        // dialog.
        mRequestSaveEmailDataTask.execute();
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed()
    {
        // just call on support navigate up
        onSupportNavigateUp();
    }

    /**
     * On support navigate up
     * @return false
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        // data save and back
        saveDataAndFinish();
        // Returning false means the framework does no Up navigation of its own. The screen closes
        // only when the save task calls finish().
        return false;
    }

    /**
     * On click
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        // add button
        if(view == mAddButton)
        {
            // alert dialog builder
            AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
            // Back and taps outside do not close the dialog; only Apply or Cancel do.
            builderAlert.setCancelable(false);
            builderAlert.setMessage(getString(R.string.action_add_email));

            // the edittext input
            final EditText input = new EditText(this);
            // Shows an email keyboard without word suggestions. The format is still checked on
            // Apply with ControlUtils.checkEmail.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            input.setSingleLine();

            // the container layout
            FrameLayout container = new FrameLayout(this);
            // The EditText is wrapped in a FrameLayout so that a 20 dp margin on every side,
            // converted to pixels, is applied inside the dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int)FormatUtils.convertDpToPixel(this,20);
            params.rightMargin = (int)FormatUtils.convertDpToPixel(this,20);
            params.topMargin = (int)FormatUtils.convertDpToPixel(this,20);
            params.bottomMargin = (int)FormatUtils.convertDpToPixel(this,20);
            input.setLayoutParams(params);
            container.addView(input);
            builderAlert.setView(container);

            // Kept for the error dialog, because inside the listener `this` refers to the listener
            // and not to the activity.
            final Context context = this;

            // on dialog positive click
            builderAlert.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                // Apply checks the format and rejects duplicates, then adds the address and saves.
                // An invalid format opens an alert that quotes the typed text.
                @Override
                public void onClick(DialogInterface alertDialog, int whichButton) {

                    // get the address
                    String address = input.getText().toString();

                    // check email address format
                    if(ControlUtils.checkEmail(address))
                    {
                        // check if exists
                        boolean exists = false;
                        for(int i = 0; i < mEmailData.length(); i++)
                        {
                            // check if exists by email address
                            exists |= (mEmailData.optJSONObject(i) != null && (address.compareToIgnoreCase(mEmailData.optJSONObject(i).optString("value","")) == 0));
                        }
                        // A duplicate closes the dialog without any message, and nothing is saved.
                        if(exists)
                            return;

                        // add new email object
                        JSONObject addressObject = new JSONObject();
                        // The new entry starts with the HOME label, is unverified with no
                        // verification running, and is marked "new". It is appended to the end of
                        // the same array the adapter shows.
                        try {
                            addressObject.put("value", address);
                            addressObject.put("label", EmailLabelUtils.getEmailLabel_dbFormat(EmailLabelUtils.EmailLabel.HOME));
                            addressObject.put("verified", false);
                            addressObject.put("verifyRunning", false);
                            addressObject.put("new", true);
                            mEmailData.put(addressObject);
                        } catch (JSONException e) {
                            // The error is only logged. The save further down still runs with
                            // whatever the array contains.
                            e.printStackTrace();
                        }

                        // save data and update
                        saveDataAndUpdate();
                    }
                    else
                    {
                        // show alert, format do not recognize
                        AppUtils.showAlertDialog(context, getString(R.string.email_settings_format_error_message_text).replace("{{email}}", address), getString(R.string.email_settings_format_error_message_title), R.drawable.ic_warning, false);
                    }


                }
            });

            // on dialog negative button
            builderAlert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes the dialog; nothing in mEmailData changes.
                    dialogInterface.cancel();
                }
            });

            // show alert dialog
            builderAlert.show();
        }
    }

    /**
     * Refresh data and update interface
     */
    private void refreshData()
    {
        // check data
        if(mEmailData == null)
            return;

        // Captured so the Runnable can pass the activity to the adapter's constructor.
        final Context context = this;

        // run on ui thread to update address interface, and menu
        runOnUiThread(new Runnable()
        {
            // refreshData is called from onPostExecute on the main thread. runOnUiThread therefore
            // runs this block immediately rather than queueing it.
            public void run()
            {
                // get values
                int verifiedEmail = getNumberOfVerifiedEmail();
                // The two counts together cover only the elements that are JSON objects.
                int notVerifiedEmail = getNumberOfUnverifiedEmail();

                // update not verified button
                mEmailNotVerifiedLayout.setVisibility((verifiedEmail > 0 ? View.GONE : View.VISIBLE));

                // add button visibility
                mAddButton.setVisibility(View.VISIBLE);
                // The add button is enabled only while one more unverified address is allowed.
                // With 0 verified, 0 or 1 unverified is fine, but 0 verified and 2 unverified
                // disables it. With at least one verified, any unverified entry disables it: 2
                // verified and 0 unverified is enabled, 2 verified and 1 unverified is not.
                mAddButton.setEnabled(
                                        (verifiedEmail == 0 && notVerifiedEmail < 2)
                                                ||
                                                (verifiedEmail > 0 && notVerifiedEmail < 1)
                                    );

                // if adapter is null, instantiate him
                if(mEmailAdapter == null)
                {
                    // adapter
                    mEmailAdapter = new EmailAdapter(context, mEmailData);
                    // set recycler adapter
                    mEmailRecyclerView.setAdapter(mEmailAdapter);
                }
                else
                {
                    // refresh data
                    mEmailAdapter.setEmailData(mEmailData);
                }
            }
        });
    }

    /**
     * Return number of verified email
     * @return number of verified email
     */
    private int getNumberOfVerifiedEmail()
    {
        // Counts object entries whose "verified" is true. A missing key counts as false because
        // optBoolean defaults to false, and non-object elements are skipped.
        int verifiedCount = 0;
        for(int i = 0; i < mEmailData.length(); i++)
        {
            if(mEmailData.optJSONObject(i) != null && mEmailData.optJSONObject(i).optBoolean("verified"))
                verifiedCount++;
        }
        return verifiedCount;
    }

    /**
     * Return number of unverified email
     * @return number of unverified email
     */
    private int getNumberOfUnverifiedEmail()
    {
        // Counts object entries whose "verified" is false or missing. Non-object elements count in
        // neither this method nor the verified count.
        int unverifiedCount = 0;
        for(int i = 0; i < mEmailData.length(); i++)
        {
            if(mEmailData.optJSONObject(i) != null && !mEmailData.optJSONObject(i).optBoolean("verified"))
                unverifiedCount++;
        }
        return unverifiedCount;
    }

    /**
     * Counts object entries carrying the local "new" flag that the add dialog sets.
     */
    private int getNumberOfNewEmail()
    {
        int newCount = 0;
        for(int i = 0; i < mEmailData.length(); i++)
        {
            if(mEmailData.optJSONObject(i) != null && mEmailData.optJSONObject(i).optBoolean("new"))
                newCount++;
        }
        return newCount;
    }

    /**
     * Remove email
     *      -> If removal would leave no verified email, show a "not allowed" message
     *      -> If address is verified and confirmation is requested, ask for confirmation
     *      -> Otherwise remove the address and save
     * @param context
     * @param emailIndex
     * @param checkConfirm if true and email is verified ask for confirmation
     */
    private void removeEmail(final Context context, final int emailIndex, boolean checkConfirm)
    {
        // check address object state
        boolean isNew = ((mEmailData.optJSONObject(emailIndex) != null && mEmailData.optJSONObject(emailIndex).optBoolean("new")));
        // A non-object element gives false for both flags. For example, with one verified entry,
        // removing it is refused. With no verified entry, removing an unverified one that is not
        // new is refused. With a verified entry present, an unverified entry is removed without a
        // prompt. A "new" entry skips every check and is removed at once.
        boolean isVerified = (mEmailData.optJSONObject(emailIndex) != null && mEmailData.optJSONObject(emailIndex).optBoolean("verified"));

        // get email verified count
        int emailVerifiedCount = getNumberOfVerifiedEmail();

        // at least one verified email control
        if((!isNew && isVerified && emailVerifiedCount <=1) || (!isNew && !isVerified && emailVerifiedCount == 0))
        {
            // show dialog if not allowed
            AppUtils.showAlertDialog(context,App.getContext().getString(R.string.email_settings_delete_not_allowed_message_text));
        }

        // check if email verified and has to ask for confirmation
        else if(!isNew && checkConfirm && isVerified)
        {
            // alert dialog builder
            AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
            // Neither Back nor a tap outside closes it: OK removes the address, Cancel leaves the entry as it is.
            builderAlert.setCancelable(false);
            // Shown only for a verified, non-new entry whose removal still leaves another verified
            // address.
            builderAlert.setMessage(getString(R.string.email_settings_del_verified_email_message_text));

            // positive button
            builderAlert.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                // OK calls removeEmail again with checkConfirm false. The at-least-one-verified
                // rule is checked once more against the current data, and the call then falls
                // through to the removal branch.
                @Override
                public void onClick(DialogInterface alertDialog, int whichButton) {

                    // call remove address
                    removeEmail(context, emailIndex, false);

                }
            });

            // negative button
            builderAlert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel closes the dialog and the entry stays as it was.
                    dialogInterface.cancel();
                }
            });

            // on cancel
            builderAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // Nothing has to be undone here, because mEmailData is changed only after OK.
                @Override
                public void onCancel(DialogInterface arg0) {
                }

            });

            // show alert dialog
            builderAlert.show();
        }
        else
        {
            // remove address
            JSONArray newAddressArray = new JSONArray();
            // Builds a new array that skips emailIndex instead of removing in place. The adapter
            // keeps its old reference until a later refreshData hands it the reloaded data.
            for(int i = 0; i < mEmailData.length(); i++)
            {
                if(i != emailIndex)
                    try {
                        // Copies every other element unchanged, including elements that are not
                        // objects.
                        newAddressArray.put(mEmailData.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            // The field is replaced before saving, so the save task posts the shortened array.
            mEmailData = newAddressArray;

            // save data and update
            saveDataAndUpdate();
        }
    }

    //
    // Email Adapter
    //
    public class EmailAdapter extends RecyclerView.Adapter<EmailViewHolder>
    {
        /**
         * The adapter's own reference. It can differ from mEmailData after a removal, until
         * setEmailData is called.
         */
        private JSONArray emailData = null;
        private Context context = null;

        /**
         * context must be an Activity, because setEmailData casts it to Activity to post its
         * refresh.
         */
        public EmailAdapter(Context context, JSONArray emailData)
        {
            super();
            this.context = context;
            this.emailData = emailData;
        }

        /**
         * Swaps the array and calls notifyDataSetChanged on the main thread, so every visible row
         * is bound again.
         */
        public void setEmailData(JSONArray emailData)
        {
            // update adapter data
            this.emailData = emailData;

            // run refresh list
            ((Activity) context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the JSONObject at the position, or null when the array is null, the position is
         * past the end, or the element is not an object. In that last case getJSONObject throws,
         * and the error is logged.
         */
        public Object getItem(int position)
        {
            if(emailData != null && emailData.length() > position)
            {
                try
                {
                    return emailData.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            else
                return null;
        }

        /**
         * Inflates each row with attachToRoot set to false, because RecyclerView attaches the row
         * itself.
         */
        @Override
        public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View articleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_email_settings_address_row, parent, false);
            // The holder gets the activity context so its listeners can inflate menus and start
            // the verify task.
            return new EmailViewHolder(context, articleView);
        }

        @Override
        public void onBindViewHolder(EmailViewHolder holder, int position)
        {
            // A null item still gets bound; bindEmail then shows an empty row with no status line.
            JSONObject email = (JSONObject) getItem(position);
            holder.bindEmail(email, position);
        }

        @Override
        public int getItemCount() {
            // A null array shows zero rows.
            return (emailData != null ? emailData.length() : 0);
        }
    }

    /**
     * The listeners are created once per holder and read the current `position` field only when an
     * event fires. They look the entry up in mEmailData, not in the bound `email` object, so an
     * index must mean the same thing in both arrays.
     */
    public class EmailViewHolder extends RecyclerView.ViewHolder
    {
        // objects
        private JSONObject email;
        /**
         * Index into mEmailData that the listeners use. It is updated on each bind when the holder
         * is recycled.
         */
        private int position;

        // context
        private Context context;

        // ui components
        private final Spinner mLabel;
        private final TextView mValue;
        private final ImageButton mMenuMore;
        private final AppCompatButton mVerifyButton;
        private final View mSecondLineLayout;
        private final ImageView mVerifyImage;
        private final TextView mVerifyText;

        /**
         * Sets the label adapter before any binding, so bindEmail can look up label positions in
         * it.
         */
        public EmailViewHolder(Context context, View row)
        {
            super(row);

            this.context = context;

            // init components
            mLabel = (Spinner)row.findViewById(R.id.label_description);
            mValue = (TextView)row.findViewById(R.id.value_description);
            mMenuMore = (ImageButton)row.findViewById(R.id.menu_more);

            mSecondLineLayout = row.findViewById(R.id.second_line);
            mVerifyImage = (ImageView)row.findViewById(R.id.verify_image);
            mVerifyText = (TextView)row.findViewById(R.id.verify_description);
            mVerifyButton = (AppCompatButton)row.findViewById(R.id.verify_button);

            // labels spinner adapter
            mLabel.setAdapter(EmailLabelUtils.getEmailLabelsAdapter(context));

            // on item selected listener
            mLabel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // update label code
                    try {
                        // Stores the selected label in the entry in database format. Spinner also
                        // fires this listener when bindEmail calls setSelection. The change stays
                        // in memory until the next save, which happens on add, remove, Back or Up.
                        mEmailData.optJSONObject(EmailViewHolder.this.position).put("label", EmailLabelUtils.getEmailLabel_dbFormat((EmailLabelUtils.EmailLabel)mLabel.getSelectedItem()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // verify address button
            mVerifyButton.setOnClickListener(new View.OnClickListener()
            {
                // The verify button is shown only in the third status state of bindEmail. A tap
                // while a verify is already running does nothing.
                @Override
                public void onClick(View clickedView)
                {
                    // if running task is not running
                    if(mRequestAccountEmailVerifyTask == null)
                    {
                        // launch verify task
                        mRequestAccountEmailVerifyTask = new RequestAccountEmailVerifyTask(context);
                        // The address is the only execute argument; doInBackground reads it as
                        // emails[0].
                        mRequestAccountEmailVerifyTask.execute(mEmailData.optJSONObject(EmailViewHolder.this.position).optString("value"));
                    }
                }
            });

            // email context menu
            mMenuMore.setOnClickListener(new View.OnClickListener()
            {
                // The menu is built fresh on every tap, so the items that are removed always
                // reflect the entry's current flags.
                @Override
                public void onClick(View clickedView)
                {
                    // init popup menu
                    PopupMenu popupMenu = new PopupMenu(context, clickedView);
                    popupMenu.getMenuInflater().inflate(R.menu.email_settings_address_row, popupMenu.getMenu());

                    // if address is new, verified or verifying remove "verify" menu item
                    if(mEmailData.optJSONObject(EmailViewHolder.this.position) == null || mEmailData.optJSONObject(EmailViewHolder.this.position).optBoolean("new") || mEmailData.optJSONObject(EmailViewHolder.this.position).optBoolean("verified") || mEmailData.optJSONObject(EmailViewHolder.this.position).optBoolean("verifyRunning"))
                    {
                        // "Verify" stays only for an existing entry that is not new, not verified
                        // and has no verification running.
                        popupMenu.getMenu().removeItem(R.id.action_email_verify);
                    }

                    // if not running remove item "verify again"
                    if(mEmailData.optJSONObject(EmailViewHolder.this.position) == null || !mEmailData.optJSONObject(EmailViewHolder.this.position).optBoolean("verifyRunning"))
                    {
                        // "Verify again" stays only while "verifyRunning" is true. So at most one
                        // of the two verify items is shown, and both start the same task below.
                        popupMenu.getMenu().removeItem(R.id.action_email_verify_again);
                    }

                    // add menu item click listeners
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // verify
                            if(item.getItemId() == R.id.action_email_verify || item.getItemId() == R.id.action_email_verify_again)
                            {
                                // if running task is not running
                                if(mRequestAccountEmailVerifyTask == null)
                                {
                                    // launch verify task
                                    mRequestAccountEmailVerifyTask = new RequestAccountEmailVerifyTask(context);
                                    mRequestAccountEmailVerifyTask.execute(mEmailData.optJSONObject(EmailViewHolder.this.position).optString("value"));
                                }
                            }
                            // remove
                            else if(item.getItemId() == R.id.action_remove)
                            {
                                // remove address, with confirmation checking
                                removeEmail(context, EmailViewHolder.this.position, true);
                            }
                            // Every item click counts as handled, including clicks that started
                            // nothing because a verify was already running.
                            return true;
                        }
                    });

                    // show menu
                    popupMenu.show();
                }
            });
        }

        /**
         * Saves the entry and index for the listeners, then sets the label, the address text and
         * one of three status lines.
         */
        public void bindEmail(JSONObject email, int position)
        {
            this.email = email;
            this.position = position;

            // label
            String emailLabel = (email == null ? "" : email.optString("label", ""));
            if(emailLabel != null)
            {
                // set label from email object
                int labelPosition = ((EmailLabelUtils.EmailLabelsAdapter)mLabel.getAdapter()).getPosition(EmailLabelUtils.parseEmailLabel(emailLabel));
                // A negative position means the label was not found in the adapter, and the
                // spinner's current selection is left as it is.
                if(labelPosition >= 0)
                    mLabel.setSelection(labelPosition);
            }

            // value
            mValue.setText((email == null ? "" : email.optString("value","")));

            // second line
            if(email == null)
            {
                // A null entry has no status line at all.
                mSecondLineLayout.setVisibility(View.GONE);
            }
            else
            {
                // The states are checked in order: verified first, then running, then neither. An
                // entry with both "verified" and "verifyRunning" set shows the verified lock.
                if(email.optBoolean("verified"))
                {
                    mVerifyText.setText(getString(R.string.email_settings_email_verified_message_text));
                    mVerifyText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    mVerifyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
                    mVerifyImage.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                    mVerifyText.setVisibility(View.VISIBLE);
                    mVerifyImage.setVisibility(View.VISIBLE);
                    // Once verified, the entry cannot be verified again, so the button is hidden.
                    mVerifyButton.setVisibility(View.GONE);
                }
                else if(email.optBoolean("verifyRunning"))
                {
                    // A verification in progress is shown with the unlock icon in the warning
                    // colour.
                    mVerifyText.setText(getString(R.string.email_settings_email_verify_running_message_text));
                    mVerifyText.setTextColor(ContextCompat.getColor(context, R.color.colorTextWarningDark));
                    mVerifyImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unlock));
                    mVerifyImage.setColorFilter(ContextCompat.getColor(context, R.color.colorTextWarningDark), PorterDuff.Mode.SRC_IN);
                    mVerifyText.setVisibility(View.VISIBLE);
                    mVerifyImage.setVisibility(View.VISIBLE);
                    mVerifyButton.setVisibility(View.GONE);
                }
                else
                {
                    mVerifyText.setVisibility(View.GONE);
                    mVerifyImage.setVisibility(View.GONE);
                    // With neither flag set, the button appears only for entries that are not
                    // "new".
                    mVerifyButton.setVisibility((!email.optBoolean("new") ? View.VISIBLE : View.GONE));
                }
                // Both non-null branches make the status line visible, which undoes the GONE a
                // recycled holder may have kept from a null entry.
                mSecondLineLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    //*******
    //
    //	Private Classes
    //
    //*******

    //
    // Verify email address of current user
    //
    private class RequestAccountEmailVerifyTask extends AsyncTask<String, Void, Boolean>
    {
        private final Context tContext;
        /**
         * Set in onPreExecute and hidden both on completion and on cancel.
         */
        private ProgressDialog tProgressDialog;
        /**
         * Kept so onPostExecute can find the entry the request was about.
         */
        private String tEmailAddress;
        private String tCustomerCode;
        private RequestResult tConnResult;

        //
        // constructor
        //
        RequestAccountEmailVerifyTask(Context context)
        {
            tContext = context;
        }

        //
        // before execute
        //
        @Override
        protected void onPreExecute()
        {
            // show progress
            tProgressDialog = AppUtils.showProgress(tContext);

            // get current customer code
            tCustomerCode = App.getCurrentCustomerCode();
        }

        //
        // do in background
        //
        @Override
        protected Boolean doInBackground(String... emails)
        {
            // address
            tEmailAddress = emails[0];

            // compose request url
            String requestBaseUrl = RequestUtils.REQUEST_URL_API_BASE;
            // The resource path has two placeholders: "$CUSTOMER" is replaced with the customer
            // code and "(email)" with the address.
            String requestPathUrl = App.getContext().getString(R.string.request_path_account_emailVerify).replace("$CUSTOMER", tCustomerCode).replace("(email)", tEmailAddress);
            String requestUrl = requestBaseUrl + requestPathUrl;

            // call request result
            tConnResult = RequestUtils.makeRequest(tContext, "GET",
                                                    requestUrl, "application/x-www-form-urlencoded", null);

            // Only HTTP 200 counts as success; any other code, such as 201 or 404, goes to the
            // error dialog.
            return (tConnResult.responseCode == 200);

        }

        //
        // on post execute
        //
        @Override
        protected void onPostExecute(final Boolean success)
        {
            // reset task
            mRequestAccountEmailVerifyTask = null;

            // hide progress alert
            AppUtils.hideProgress(tProgressDialog);

            // if update has success
            if(success)
            {
                // On success, every object entry whose value equals the address exactly, with case
                // counting, gets "verifyRunning" true. The flag exists only in memory until the
                // next save sends it to the server.
                for(int i = 0; i < mEmailData.length(); i++)
                {
                    try
                    {
                        if(mEmailData.optJSONObject(i) != null && mEmailData.optJSONObject(i).optString("value").compareTo(tEmailAddress) == 0)
                            mEmailData.optJSONObject(i).put("verifyRunning", true);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // update data
                refreshData();

                // show success
                AppUtils.showAlertDialog(tContext, App.getContext().getString(R.string.email_verify_sent_message_text), "", -1);

            }
            // error, show error dialog
            else
            {
                // On failure the data stays unchanged and an error is shown with no icon (-1).
                AppUtils.showAlertDialog(tContext,
                        App.getContext().getString(R.string.msg_check_connection_and_try_again),
                        App.getContext().getString(R.string.msg_an_error_occurred),
                        -1);
            }
        }

        /**
         * Clears the busy flag so another verify can start, and hides the progress dialog.
         */
        @Override
        protected void onCancelled() {
            mRequestAccountEmailVerifyTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    //
    // Request account email data
    //
    private class RequestAccountTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Load task: GETs the account, and its "email" array becomes mEmailData.
         */
        private final Context tContext;
        private ProgressDialog tProgressDialog;
        private String tCustomerCode;
        private RequestResult tConnResult;

        //
        // constructor
        //
        RequestAccountTask(Context context)
        {
            tContext = context;
        }

        //
        // before execute
        //
        @Override
        protected void onPreExecute()
        {
            // show progress
            tProgressDialog = AppUtils.showProgress(tContext);

            // get current customer code
            tCustomerCode = App.getCurrentCustomerCode();
        }
        //
        // execute
        //
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // compose request url
            String requestBaseUrl = RequestUtils.REQUEST_URL_API_BASE;
            // Uses the same account path as the save task, with "$CUSTOMER" replaced by the
            // customer code.
            String requestPathUrl = App.getContext().getString(R.string.request_path_account).replace("$CUSTOMER", tCustomerCode);
            String requestUrl = requestBaseUrl + requestPathUrl;

            // call request result
            tConnResult = RequestUtils.makeRequest(tContext, "GET",
                    requestUrl, "application/x-www-form-urlencoded", null);

            // return result
            return (tConnResult.responseCode == 200);
        }
        //
        // on post execute
        //
        @Override
        protected void onPostExecute(final Boolean success)
        {
            // reset task
            mRequestAccountTask = null;

            // hide progress alert
            AppUtils.hideProgress(tProgressDialog);

            // email array to load
            JSONArray newEmailData = null;

            // if request success
            if(success)
            {
                // getJSONArray throws when "email" is missing or is not an array. newEmailData
                // then stays null, which leads to the error dialog below.
                if(tConnResult.responseJSONObject != null)
                {
                    try {

                        // extract parameters
                        newEmailData = tConnResult.responseJSONObject.getJSONArray("email");

                        // update settings
                        if(App.getAppState() == App.AppState.PARENT)
                        {
                            // In the PARENT state the fetched list is also stored through
                            // ParentAppUtils, before the screen's own data is replaced.
                            ParentAppUtils.updateEmails(newEmailData);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // if loading completes successfully load new data
            if(success && newEmailData != null)
            {
                // set new data and update
                mEmailData = newEmailData;
                // The whole array is replaced, so any local change that was not saved, such as a
                // label picked in a spinner, is dropped.
                refreshData();
            }
            // error occurred
            else
            {
                // alert dialog builder
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(tContext);
                // Without data the screen cannot work, so both closing paths of this dialog finish
                // the activity.
                builderAlert.setCancelable(false);
                builderAlert.setTitle(getString(R.string.msg_error_while_loading_data));
                builderAlert.setMessage(getString(R.string.msg_check_connection_and_try_again));

                // positive button
                builderAlert.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int whichButton) {
                        // finish activity
                        finish();
                    }
                });

                // dismiss listener
                builderAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // finish activity
                        finish();
                    }
                });

                // show alert dialog
                builderAlert.show();
            }

        }

        @Override
        protected void onCancelled() {
            mRequestAccountTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    //
    // Save email data request
    //
    private class RequestSaveEmailDataTask extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Save task: POSTs the whole email array, then reloads or closes depending on
         * tFinishAfterExecute.
         */
        private final Context tContext;
        private ProgressDialog tProgressDialog;
        private JSONArray tEmailData;
        private String tCustomerCode;
        /**
         * True makes a successful save close the screen; false makes it reload through updateData.
         */
        private boolean tFinishAfterExecute;
        private RequestResult tConnResult;

        //
        // constructor
        //
        RequestSaveEmailDataTask(Context context, JSONArray emailData, boolean finishAfterExecute)
        {
            tContext = context;
            // Holds the array reference; it is turned into JSON only in doInBackground.
            tEmailData = emailData;
            tFinishAfterExecute = finishAfterExecute;
        }

        //
        // before execute
        //
        @Override
        protected void onPreExecute()
        {
            // show progress
            tProgressDialog = AppUtils.showProgress(tContext);

            // get current customer code
            tCustomerCode = App.getCurrentCustomerCode();
        }
        //
        // execute
        //
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // compose request url
            String requestBaseUrl = RequestUtils.REQUEST_URL_API_BASE;
            // POST goes to the same account path that the load task reads with GET.
            String requestPathUrl = App.getContext().getString(R.string.request_path_account).replace("$CUSTOMER", tCustomerCode);
            String requestUrl = requestBaseUrl + requestPathUrl;

            // compose POST object
            JSONObject requestBody = new JSONObject();
            try
            {
                // The body is {"email": [...]} with each entry as it is in memory, including the
                // local "new" and "verifyRunning" flags.
                requestBody.put("email", tEmailData);
            }
            catch (JSONException e)
            {
                // The error is logged, and the request is still sent with whatever the body holds.
                e.printStackTrace();
            }

            // call post request
            tConnResult = RequestUtils.makeRequest(tContext, "POST",
                    requestUrl, "application/json; charset=utf-8",
                    RequestUtils.buildPostParameters(requestBody, RequestUtils.MimeType.JSON));

            // return result
            return (tConnResult.responseCode == 200);
        }
        //
        // on post execute
        //
        @Override
        protected void onPostExecute(final Boolean success)
        {
            // reset task
            mRequestSaveEmailDataTask = null;

            // hide progress alert
            AppUtils.hideProgress(tProgressDialog);

            // onPostExecute already runs on the main thread, so this block executes immediately.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // if update has success
                    if(success)
                    {
                        // extract new data in case and store it on local preferences
                        if(tConnResult.responseJSONObject != null && App.getAppState() == App.AppState.PARENT)
                        {
                            // get new accountData object
                            JSONObject responseObj = tConnResult.responseJSONObject.optJSONObject("accountData");
                            // In the PARENT state the returned accountData.email list is stored
                            // locally. If "accountData" is missing, nothing is stored.
                            if(responseObj != null)
                                ParentAppUtils.updateEmails(responseObj.optJSONArray("email"));
                        }

                        // if verify email was sent show info to user
                        if(tConnResult.responseJSONObject != null && tConnResult.responseJSONObject.optBoolean("emailVerifySent"))
                        {
                            // show message to verify the address
                            AlertDialog.Builder builderAlert = new AlertDialog.Builder(tContext);
                            // When the server reports "emailVerifySent", the user has to
                            // acknowledge the message before the screen closes or reloads.
                            builderAlert.setCancelable(false);
                            builderAlert.setMessage(App.getContext().getString(R.string.email_verify_sent_message_text));

                            // positive button
                            builderAlert.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface alertDialog, int whichButton)
                                {

                                    // if need to close section
                                    if(tFinishAfterExecute)
                                        finish();
                                    // otherwise update data
                                    else
                                        updateData();

                                }

                            });

                            // dismiss listener
                            builderAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                // Mirrors the OK button, so closing the dialog in any way gives
                                // the same outcome.
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    // if need to close section
                                    if(tFinishAfterExecute)
                                        finish();
                                    // otherwise update data
                                    else
                                        updateData();
                                }
                            });

                            // show alert dialog
                            builderAlert.show();
                        }
                        else
                        {
                            // if need to close section
                            if(tFinishAfterExecute)
                                finish();
                                // otherwise update data
                            else
                                updateData();
                        }

                    }
                    // error, show error dialog
                    else
                    {
                        // alert dialog builder
                        AlertDialog.Builder builderAlert = new AlertDialog.Builder(tContext);
                        // A failed save always finishes the screen, even when a reload was
                        // requested. Edits that were not saved are lost.
                        builderAlert.setCancelable(false);
                        builderAlert.setTitle(App.getContext().getString(R.string.msg_error_while_saving_data));
                        builderAlert.setMessage(App.getContext().getString(R.string.msg_check_connection_and_try_again));

                        // positive button
                        builderAlert.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int whichButton) {
                                // finish activity
                                finish();
                            }
                        });

                        // dismiss listener
                        builderAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // finish activity
                                finish();
                            }
                        });

                        // show alert dialog
                        builderAlert.show();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            // Clears the field and hides the progress dialog when the save is cancelled.
            mRequestSaveEmailDataTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }


}
