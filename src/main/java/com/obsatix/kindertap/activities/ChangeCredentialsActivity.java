/*
 * Lets a signed-in adult change their username and password, or, when started with the
 * expired-password extra, forces a password change with the username locked. On a fresh start a
 * background request loads the account from the server, caches the JSON in preferences for the
 * parent or customer app state, and fills the username and the expired-password text. If that load
 * fails, a dialog closes the screen. Text watchers keep field errors current, and after a 1.5
 * second pause in typing an availability check runs whose reply is applied only if the field still
 * holds that name. Saving starts only when no field carries an error and no save is pending. The
 * reply either closes the screen or puts an error on the matching field. Each task clears its own
 * field reference when it finishes or is cancelled, and those references are how the activity
 * tells that a request is running.
 */
package com.obsatix.kindertap.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.CustomerAppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the deprecation warnings from the ProgressDialog and AsyncTask types used throughout
 * the class.
 */
@SuppressWarnings("deprecation")
public class ChangeCredentialsActivity extends AppCompatActivity
{
    /**
     * Tag passed to LogUtils for most messages; some save-task messages log under their own tags
     * instead.
     */
    public static final String TAG = "ChangeCredentialsActivity";
    /**
     * Boolean intent extra that turns on expired mode. In that mode the username is disabled, a
     * new password is required on save, back and up log the user out, and the account is reloaded
     * on each resume while no load is running.
     */
    public static final String EXTRA_SET_EXPIRED_PASSWORD_CHANGE = "EXTRA_SET_EXPIRED_PASSWORD_CHANGE";

    // UI references.
    private TextView mInfoPasswordExpired;
    private TextView mInfoPasswordNoChange;
    private TextView mInfoResetPassword;
    private TextView mLinkResetPassword;
    private EditText mConfirmPassword;
    private EditText mNewPassword;
    private EditText mPassword;
    private AutoCompleteTextView mUsername;
    private TextView mUsernameErrorMessage;

    private boolean mSetExpiredPasswordChange;
    /**
     * Stays false until the first save attempt. Until then the current-password watcher neither
     * shows nor clears its error, so an untouched form shows no errors.
     */
    private boolean mTriedToSave = false;
    /**
     * Becomes true once the account load has filled the form. It is saved across recreation so
     * that a recreated screen that never got its data closes instead of showing a blank form.
     */
    private boolean mAccountInformationRetrieved = false;
    /**
     * Server value of passwordLastChange. Null or empty selects the expired-since-beginning text;
     * anything else selects the expired-after-period text.
     */
    private String mPasswordLastChange = null;
    /**
     * Each of these three task references is non-null only while its task runs, because each task
     * resets it in both onPostExecute and onCancelled.
     */
    private RequestAdultTask mRequestAdultTask = null;
    private RequestUsernameAvailabilityTask mRequestUsernameAvailabilityTask = null;
    private RequestSaveCredentialsTask mRequestSaveCredentialsTask = null;
    /**
     * Debounce timer for username checks. A new one is made after each edit, and it is cancelled
     * on the next edit, on save and on destroy.
     */
    private Timer mUsernameChangedTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");

        // Get extras
        mSetExpiredPasswordChange = getIntent().getBooleanExtra(EXTRA_SET_EXPIRED_PASSWORD_CHANGE, false);

        // Clear the last notification data payload
        NotificationUtils.clearLastDataPayload();

        setContentView(R.layout.activity_change_credentials);

        // Set up the credentials form.
        mInfoPasswordExpired = (TextView) findViewById(R.id.info_password_expired);
        mInfoResetPassword = (TextView) findViewById(R.id.info_reset_password);
        mLinkResetPassword = (TextView) findViewById(R.id.link_reset_password);
        mPassword = (EditText) findViewById(R.id.password);
        mUsername = (AutoCompleteTextView) findViewById(R.id.username);
        mUsernameErrorMessage = (TextView) findViewById(R.id.username_error_message);
        mInfoPasswordNoChange = (TextView) findViewById(R.id.info_password_no_change);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_password);

        // On recreation no account request is made; only the two values written in
        // onSaveInstanceState come back.
        if (savedInstanceState != null)
        {
            mAccountInformationRetrieved = savedInstanceState.getBoolean("mAccountInformationRetrieved");
            mPasswordLastChange = savedInstanceState.getString("mPasswordLastChange", null);

            // The activity was recreated before the first account load succeeded, so the form was
            // never filled and the screen closes instead.
            if (!mAccountInformationRetrieved)
            {
                finish();
                return;
            }
        }
        else
        {
            // On a fresh start the account load below fills the username and, in expired mode,
            // decides whether the screen stays open.
            mAccountInformationRetrieved = false;
            mPasswordLastChange = null;

            // Attempt get account information
            LogUtils.e(TAG, "attemptRequestAdult - START REQUEST");
            mRequestAdultTask = new RequestAdultTask(ChangeCredentialsActivity.this);
            // The load runs off the UI thread and shows a progress dialog until it ends.
            mRequestAdultTask.execute((Void) null);
        }

        // Add listener on text changes of new password fields
        mNewPassword.addTextChangedListener(new NewPasswordTextWatcher());
        // Both new-password fields get a watcher of the same class, so an edit to either one
        // rechecks the pair together.
        mConfirmPassword.addTextChangedListener(new NewPasswordTextWatcher());

        // Add password text listener to hide error when it is fixed
        mPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // After the first save attempt an empty field shows the required error and any
                // text clears it. Typing also clears a bad-password error set by the server.
                if (mTriedToSave)
                {
                    if (mPassword.getText().length() > 0)
                        hidePasswordErrorMessage();
                    else
                        showPasswordErrorMessage(getString(R.string.validate_error_current_password_required));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Add listener on text changes to check the username availability.
        mUsername.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // In expired mode no availability check is made. This includes the setText done by
                // the account load, so the account's own name is never checked.
                if (mSetExpiredPasswordChange)
                    return;

                // If the timer was already running, abort it
                if (mUsernameChangedTimer != null)
                {
                    // Cancelling the pending timer on every keystroke is what makes the check wait
                    // for 1.5 seconds without typing; afterTextChanged starts the next timer.
                    mUsernameChangedTimer.cancel();
                }

                // Abort old request
                if (mRequestUsernameAvailabilityTask != null)
                {
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
                    // the reply for an older name is dropped.
                    mRequestUsernameAvailabilityTask.cancel(true);
                }

                // Show message
                if (mUsername.getText().toString().length() > 0)
                {
                    // Length 0 shows the required error, lengths 1 to 3 show the minimum-length
                    // error, and 4 or more show the checking info, which also clears any error.
                    // For example 'abc' gets the length error and 'abcd' gets the checking
                    // message.
                    if (mUsername.getText().toString().length() < 4)
                        showUsernameErrorMessage(getString(R.string.validate_error_username_min_length));
                    else
                        runOnUiThread(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showUsernameInfoMessage(getString(R.string.validate_username_running));
                                    }
                                });
                }
                else
                    showUsernameErrorMessage(getString(R.string.validate_error_username_required));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mSetExpiredPasswordChange)
                    return;

                // If the typed username is enough length, start the timer to check its availability
                if (mUsername.getText().toString().length() >= 4)
                {
                    // The TimerTask runs on the timer's own thread after 1500 ms. It posts to the
                    // UI thread, where the field is read and the AsyncTask is created and
                    // executed.
                    mUsernameChangedTimer = new Timer();
                    mUsernameChangedTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Attempt username availability check
                                    LogUtils.e(TAG, "attemptRequestUsernameAvailability - START REQUEST");
                                    // The name is read when the timer fires. That value is the one
                                    // the reply is later compared against to find out whether it
                                    // is still current.
                                    mRequestUsernameAvailabilityTask = new RequestUsernameAvailabilityTask(
                                            getApplicationContext(), mUsername.getText().toString());
                                    mRequestUsernameAvailabilityTask.execute((Void) null);
                                }
                            });
                        }
                    }, 1500);
                }
            }
        });

        // Add action listener to confirm password
        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Only the keyboard's Done action saves. Any other action returns false and is
                // left to default handling.
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            attemptSaveCredentials();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Add link listener
        mLinkResetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The reset page address comes from a string resource and opens outside the app.
                AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_password_reset));
            }
        });

        // Set title by expired password mode
        setTitle(mSetExpiredPasswordChange ?
                getString(R.string.change_credentials_expired_title_activity) :
                getString(R.string.change_credentials_title_activity));

        // Enable back button
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Show logout icon if necessary
        if (mSetExpiredPasswordChange)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_logout_white);

        // Expired mode swaps the info texts: the no-change hint is hidden, and the expired notice
        // plus the reset info and link are shown.
        if (mSetExpiredPasswordChange)
        {
            mInfoPasswordNoChange.setVisibility(View.GONE);
            mInfoPasswordExpired.setVisibility(View.VISIBLE);
            // On a fresh start mPasswordLastChange is still null here, so the beginning text shows
            // until the account load replaces it. After recreation the saved value decides.
            mInfoPasswordExpired.setText(mPasswordLastChange == null || mPasswordLastChange.isEmpty() ?
                    R.string.credentials_password_expired_beginning_info : R.string.credentials_password_expired_period_info);
            mInfoResetPassword.setVisibility(View.VISIBLE);
            mLinkResetPassword.setVisibility(View.VISIBLE);

            // Do not allow to change username
            mUsername.setEnabled(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Go to specific section notification
        if (!mSetExpiredPasswordChange && NotificationUtils.needGoToSpecificSection())
        {
            // Outside expired mode, a notification asking to go to a specific section closes this
            // screen. In expired mode that request is ignored here.
            finish();
            return;
        }

        // In expired password mode, reload account information if no request is running
        if (mSetExpiredPasswordChange && mRequestAdultTask == null)
        {
            // Attempt get account information of a logged user
            LogUtils.e(TAG, "attemptRequestAdult (from onResume) - START REQUEST");
            // In expired mode the account is reloaded on each resume. A load that is still
            // running, such as the one started in onCreate, prevents a second request. A reply
            // whose password is no longer expired closes the screen.
            mRequestAdultTask = new RequestAdultTask(ChangeCredentialsActivity.this);
            mRequestAdultTask.execute((Void) null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        LogUtils.e(TAG, "onSaveInstanceState");

        // Only these two values are saved. After recreation mTriedToSave is false again, so the
        // current-password watcher stays quiet until the next save attempt.
        savedInstanceState.putBoolean("mAccountInformationRetrieved", mAccountInformationRetrieved);
        savedInstanceState.putString("mPasswordLastChange", mPasswordLastChange);
    }

    @Override
    protected void onDestroy()
    {
        // Stop timer if running
        if (mUsernameChangedTimer != null)
        {
            // A java.util.Timer keeps its own thread, and cancelling it stops a pending check from
            // firing after the activity is gone.
            mUsernameChangedTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back takes the same path as the up button, so in expired mode back logs out instead of
        // just closing.
        onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        if (mSetExpiredPasswordChange)
        {
            // In expired mode, leaving means logging out through the utils of the current app
            // state, parent or customer; finish is not called here.
            if (App.getAppState() == App.AppState.PARENT)
                ParentAppUtils.onLogout(ChangeCredentialsActivity.this, (App) ChangeCredentialsActivity.this.getApplication());
            else
                CustomerAppUtils.onLogout(ChangeCredentialsActivity.this, (App) ChangeCredentialsActivity.this.getApplication());

            // Returning false reports the up navigation as not done by this activity; the logout
            // call handles what comes next.
            return false;
        }
        else
        {
            finish();
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The shared single-action menu is reused, with its one item retitled using the save
        // string.
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        menu.findItem(R.id.single_action).setTitle(R.string.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == R.id.single_action)
        {
            attemptSaveCredentials();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attempts to save the credentials specified by the change password form.
     * If there are form errors, the errors are presented and no request is made.
     */
    private void attemptSaveCredentials()
    {
        // Set before validation so that from now on the current-password watcher keeps its error
        // in step with the text.
        mTriedToSave = true;

        // Validate form data
        if (!validateForm())
            return;

        // Stop timer if running
        if (mUsernameChangedTimer != null)
        {
            // Pending username checks are stopped so that no availability reply changes the
            // username error while the save runs.
            mUsernameChangedTimer.cancel();
        }

        // Stop old username availability check request
        if (mRequestUsernameAvailabilityTask != null)
        {
            mRequestUsernameAvailabilityTask.cancel(true);
        }

        // If there is a request running, do not do anything.
        if (mRequestSaveCredentialsTask != null)
        {
            // A second save while one is pending is refused with a general error toast and is not
            // queued.
            LogUtils.e("attemptRequestSaveCredentials", "ERROR TYPE: Request already running");
            AppUtils.showToast(ChangeCredentialsActivity.this, getString(R.string.credentials_general_error));
            return;
        }

        // Start save credential request
        LogUtils.e(TAG, "attemptRequestSaveCredentials - START REQUEST");
        // The four field values are copied as strings now, so later edits do not change what is
        // sent.
        mRequestSaveCredentialsTask = new RequestSaveCredentialsTask(ChangeCredentialsActivity.this,
                mUsername.getText().toString(), mPassword.getText().toString(),
                mNewPassword.getText().toString(), mConfirmPassword.getText().toString());
        mRequestSaveCredentialsTask.execute((Void) null);
    }

    /**
     * Validate form fields.
     */
    private boolean validateForm()
    {
        // The current password is always required, and in expired mode the new password is also
        // required. These checks only add errors. Errors already set by the watchers or by an
        // earlier server reply also block the save.
        if (mPassword.getText().toString().isEmpty())
        {
            showPasswordErrorMessage(getString(R.string.validate_error_current_password_required));
        }
        else
        {
            if (mSetExpiredPasswordChange && mNewPassword.getText().toString().isEmpty())
            {
                showNewPasswordErrorMessage(getString(R.string.validate_error_new_password_required));
            }
        }

        // Fields are checked in this order: current password, username, new password, confirm. The
        // first one with a non-empty error takes focus and the save stops. For example, an empty
        // current password plus a mismatched confirm focuses the current password.
        if (mPassword.getError() != null && mPassword.getError().length() > 0)
        {
            mPassword.requestFocus();
            return false;
        }

        if (mUsername.getError() != null && mUsername.getError().length() > 0)
        {
            mUsername.requestFocus();
            return false;
        }

        if (mNewPassword.getError() != null && mNewPassword.getError().length() > 0)
        {
            mNewPassword.requestFocus();
            return false;
        }

        if (mConfirmPassword.getError() != null && mConfirmPassword.getError().length() > 0)
        {
            mConfirmPassword.requestFocus();
            return false;
        }

        // A field whose error was set to an empty string does not block, because only a length
        // above zero counts.
        return true;
    }

    /**
     * The field's own error popup and the separate message view below it are never shown together:
     * errors set the popup and hide the view, and info messages do the reverse.
     */
    private void showUsernameErrorMessage(String message)
    {
        mUsername.setError(message);
        mUsernameErrorMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Show info message for username field under username box.
     */
    private void showUsernameInfoMessage(String message)
    {
        mUsername.setError(null);
        mUsernameErrorMessage.setText(message);
        mUsernameErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both kinds of username message; it is used when a name is free or when the
     * availability request failed.
     */
    private void hideUsernameMessage()
    {
        mUsernameErrorMessage.setVisibility(View.INVISIBLE);
        mUsername.setError(null);
    }

    /**
     * Setting null removes a field error. validateForm reads these errors back, so any non-empty
     * message set through these helpers blocks saving while it stays.
     */
    private void showNewPasswordErrorMessage(String message)
    {
        mNewPassword.setError(message);
    }

    private void hideNewPasswordMessage()
    {
        mNewPassword.setError(null);
    }

    private void showConfirmPasswordErrorMessage(String message)
    {
        mConfirmPassword.setError(message);
    }

    private void hideConfirmPasswordErrorMessage()
    {
        mConfirmPassword.setError(null);
    }

    private void showPasswordErrorMessage(String message)
    {
        mPassword.setError(message);
    }

    private void hidePasswordErrorMessage()
    {
        mPassword.setError(null);
    }

    /**
     * Represents an asynchronous task used to get account information.
     */
    private class RequestAdultTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * tContext is the activity and is used for both the progress dialog and the failure
         * dialog.
         */
        private final Context tContext;
        private ProgressDialog tProgressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order on
         * their own threads.
         */
        private RequestResult tConnResult;

        RequestAdultTask(Context context)
        {
            super();
            tContext = context;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog covers the whole request and is hidden on both completion and
            // cancellation.
            tProgressDialog = AppUtils.showProgress(tContext);
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            boolean success = false;
            // The adult endpoint path from a string resource is appended to the API base.
            String urlGetAdult = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_adult);

            // A GET with no body; the content type is still passed as form-encoded.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", urlGetAdult, "application/x-www-form-urlencoded", null);
            // Only a 200 status with a JSON object body counts as success. Any other status, or a
            // missing body, leaves success false.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                // The raw JSON is cached under the preference keys of the current app state,
                // together with the time of this update.
                if (App.getAppState() == App.AppState.PARENT)
                {
                    // Set data in preference
                    PreferenceUtils.setStringValue(R.string.preference_parent_adult, tConnResult.responseJSONObject.toString());
                    PreferenceUtils.setDateValue(R.string.preference_parent_adult_updated_at, FormatUtils.getCurrentDateTime());
                }
                else
                {
                    PreferenceUtils.setStringValue(R.string.preference_customer_adult, tConnResult.responseJSONObject.toString());
                    PreferenceUtils.setDateValue(R.string.preference_customer_adult_updated_at, FormatUtils.getCurrentDateTime());
                }

                success = true;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Cleared first so that onResume can start a new load once this one has ended.
            mRequestAdultTask = null;
            AppUtils.hideProgress(tProgressDialog);

            // A success without a username key is handled like a failure and gets the error
            // dialog. In expired mode, a reply whose passwordExpired is false or missing closes
            // the screen, because optBoolean defaults to false.
            if (success && tConnResult.responseJSONObject != null && tConnResult.responseJSONObject.has("username"))
            {
                // Update username information
                mUsername.setText(tConnResult.responseJSONObject.optString("username"));

                // Update password expired page info
                mPasswordLastChange = tConnResult.responseJSONObject.optString("passwordLastChange");
                // optString returns an empty string for a missing key, so mPasswordLastChange is
                // never null after this. An empty value selects the beginning text.
                mInfoPasswordExpired.setText(mPasswordLastChange.isEmpty() ?
                        R.string.credentials_password_expired_beginning_info : R.string.credentials_password_expired_period_info);

                // Mark that the account information has been retrieved
                mAccountInformationRetrieved = true;

                // Close in expired password mode if the password is not expired
                if (mSetExpiredPasswordChange && !tConnResult.responseJSONObject.optBoolean("passwordExpired"))
                    finish();
            }
            else
            {
                // The dialog cannot be dismissed by touching outside it, and both its OK button
                // and any cancel close the activity. The form therefore never stays open without
                // account data after a failed load.
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.msg_error_while_loading_data));
                builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ChangeCredentialsActivity.this.finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        ChangeCredentialsActivity.this.finish();
                    }
                });
                builder.show();
            }

        }

        @Override
        protected void onCancelled()
        {
            // A cancelled load shows no dialog; only the task field and the progress dialog are
            // reset.
            mRequestAdultTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Represents an asynchronous username check availability task.
     */
    private class RequestUsernameAvailabilityTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * tContext is the application context passed in by the debounce timer. tCustomerCode is
         * filled on the UI thread before the request runs.
         */
        private final Context tContext;
        private final String tUsername;
        private String tCustomerCode;
        private RequestResult tConnResult;

        RequestUsernameAvailabilityTask(Context context, String username)
        {
            super();
            tContext = context;
            tUsername = username;
        }

        @Override
        protected void onPreExecute()
        {
            // Read on the UI thread in onPreExecute and then used by doInBackground to build the
            // URL.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            boolean success = false;
            // Both placeholders in the resource path are replaced: $CUSTOMER with the customer
            // code and (username) with the URL-encoded name. Encoding keeps characters such as
            // spaces or slashes from changing the path.
            String urlGetAdults = RequestUtils.REQUEST_URL_API_BASE +
                    App.getContext().getString(R.string.request_path_username_availability).replace("$CUSTOMER", tCustomerCode).replace("(username)", Uri.encode(tUsername));

            tConnResult = RequestUtils.makeRequest(tContext, "GET", urlGetAdults, "application/x-www-form-urlencoded", null);
            // Only the status code decides success here; the body is read in onPostExecute.
            if (tConnResult.responseCode == 200)
                success = true;

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Cleared first so that the next keystroke sees no pending check.
            mRequestUsernameAvailabilityTask = null;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Check that only response of the last request gets processed.
                    if (tUsername.compareToIgnoreCase(mUsername.getText().toString()) == 0)
                    {
                        // The reply is applied only if its name equals the current field text
                        // ignoring case, so a reply for 'Anna' still applies when the field reads
                        // 'anna'.
                        if (success)
                        {
                            // Count the accounts already using this username
                            int numDuplicates = 0;
                            // The reply lists the accounts already using the name in an adults
                            // array, and a missing array counts as zero. One entry or more marks
                            // the name as taken.
                            JSONArray accounts = tConnResult.responseJSONObject.optJSONArray("adults");
                            if (accounts != null)
                                numDuplicates = accounts.length();

                            // Show error if username was already used by other account
                            if (numDuplicates > 0)
                                showUsernameErrorMessage(getString(R.string.validate_error_username_exists));
                            else
                                hideUsernameMessage();
                        }
                        else
                        {
                            // A failed availability request clears the message instead of blocking
                            // the save; the server still checks the name when saving.
                            hideUsernameMessage();
                        }
                    }
                }
            });

        }

        @Override
        protected void onCancelled()
        {
            mRequestUsernameAvailabilityTask = null;
        }
    }

    /**
     * Represents an asynchronous saving credentials task.
     */
    private class RequestSaveCredentialsTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Holds the four field values copied when the save started, plus the customer code read in
         * onPreExecute.
         */
        private final Context tContext;
        private final String tUsername;
        private final String tPassword;
        private final String tNewPassword;
        private final String tConfirmPassword;
        private String tCustomerCode;
        private RequestResult tConnResult;
        private ProgressDialog tProgressDialog;

        RequestSaveCredentialsTask(Context context, String username, String password, String newPassword, String confirmPassword)
        {
            super();
            tContext = context;
            tUsername = username;
            tPassword = password;
            tNewPassword = newPassword;
            tConfirmPassword = confirmPassword;
        }

        @Override
        protected void onPreExecute()
        {
            tProgressDialog = AppUtils.showProgress(tContext);
            // The customer code is read on the UI thread, before the background request needs it.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            boolean success;
            // The account endpoint gets the customer code put in place of its $CUSTOMER
            // placeholder.
            String urlSaveAdult = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_account).replace("$CUSTOMER", tCustomerCode);

            // Create parameters class
            JSONObject jsonParameters = new JSONObject();
            try
            {
                // The body always holds username and currentPassword. The newPasswords object,
                // with both new fields, is added only when a new password was typed, so an empty
                // new password sends no newPasswords at all.
                jsonParameters.put("username", tUsername);
                jsonParameters.put("currentPassword", tPassword);
                if (tNewPassword != null && tNewPassword.length() > 0)
                {
                    JSONObject jsonPasswords = new JSONObject();
                    jsonPasswords.put("newPassword", tNewPassword);
                    jsonPasswords.put("newPasswordConfirm", tConfirmPassword);

                    jsonParameters.put("newPasswords", jsonPasswords);
                }
            }
            catch (JSONException e)
            {
                // A JSONException is only printed, and the body built so far is still sent.
                e.printStackTrace();
            }

            // Convert parameters class to string request body
            String params = RequestUtils.buildPostParameters(jsonParameters, RequestUtils.MimeType.JSON);

            // Sent as a JSON POST, and only a 200 status counts as saved.
            tConnResult = RequestUtils.makeRequest(tContext, "POST", urlSaveAdult, "application/json; charset=utf-8", params);
            success = (tConnResult.responseCode == 200);
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // The task field is reset and the progress hidden before the result is handled, so a
            // retry after a failure is accepted.
            mRequestSaveCredentialsTask = null;
            AppUtils.hideProgress(tProgressDialog);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (success)
                    {
                        // Show confirmation message, reset the password expired state and close
                        AppUtils.showToast(tContext, getString(R.string.message_save_ok));
                        // On success the stored expired state of the current app state, parent or
                        // customer, is reset before the screen closes.
                        if (App.getAppState() == App.AppState.PARENT)
                            ParentAppUtils.resetPasswordExpired();
                        else
                            CustomerAppUtils.resetPasswordExpired();
                        ChangeCredentialsActivity.this.finish();
                    }
                    else
                    {
                        // Error connection
                        if (tConnResult.error == RequestResult.RequestError.OFFLINE ||
                                tConnResult.error == RequestResult.RequestError.NOT_REACHABLE ||
                                tConnResult.error == RequestResult.RequestError.TIMEOUT ||
                                tConnResult.error == RequestResult.RequestError.API_SERVICE_UNAVAILABLE)
                        {
                            // Offline, unreachable, timeout and service-unavailable are grouped as
                            // connection problems. They only get a toast, and the form keeps its
                            // values for a retry.
                            LogUtils.e("RequestSaveCredentialsTask", "CONNECTION ERROR");
                            AppUtils.showToast(tContext, getString(R.string.msg_check_connection_and_try_again));
                        }
                        // General error
                        else
                        {
                            // errorType is matched case-insensitively against the known save error
                            // names. Each known type puts an error on the field it concerns and
                            // focuses that field, and validateForm blocks the next save while that
                            // error stays.
                            if (tConnResult.errorType != null)
                            {
                                LogUtils.e("RequestSaveCredentialsTask", "ERROR TYPE: " + tConnResult.errorType);
                                // Duplicated username
                                if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.SAVE_ACCOUNT_USERNAME_EXISTS.toString()) == 0)
                                {
                                    showUsernameErrorMessage(getString(R.string.validate_error_username_exists));
                                    mUsername.requestFocus();
                                }
                                // Bad username
                                else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.SAVE_ACCOUNT_BAD_USERNAME.toString()) == 0)
                                {
                                    // For a bad username or a bad new password the server's
                                    // errorMex is shown as it is. When errorMex is missing an
                                    // empty string is set, which validateForm does not count as an
                                    // error.
                                    showUsernameErrorMessage(tConnResult.errorMex != null ? tConnResult.errorMex : "");
                                    mUsername.requestFocus();
                                }
                                // Bad old password
                                else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.SAVE_ACCOUNT_BAD_OLD_PASSWORD.toString()) == 0)
                                {
                                    // The bad-password error on the current password is cleared by
                                    // the next edit of that field, because mTriedToSave is already
                                    // true.
                                    showPasswordErrorMessage(getString(R.string.credentials_error_bad_current_password));
                                    mPassword.requestFocus();
                                }
                                // Bad new password
                                else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.SAVE_ACCOUNT_BAD_NEW_PASSWORD.toString()) == 0)
                                {
                                    showNewPasswordErrorMessage(tConnResult.errorMex != null ? tConnResult.errorMex : "");
                                    mNewPassword.requestFocus();
                                }
                                // Old and new password are equal
                                else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.SAVE_ACCOUNT_OLD_NEW_PASSWORDS_EQUAL.toString()) == 0)
                                {
                                    // Equal old and new passwords are reported on the new-password
                                    // field; the confirm field is left unchanged.
                                    showNewPasswordErrorMessage(getString(R.string.credentials_error_old_new_passwords_equal));
                                    mNewPassword.requestFocus();
                                }
                                // Unknown error
                                else
                                {
                                    LogUtils.e("RequestSaveCredentialsTask", "ERROR TYPE: UNKNOWN");
                                    AppUtils.showToast(tContext, getString(R.string.credentials_general_error));
                                }
                            }
                            else
                            {
                                // A failed reply that carries no errorType gets the general error
                                // toast.
                                LogUtils.e("RequestSaveCredentialsTask", "ERROR GENERAL");
                                AppUtils.showToast(tContext, getString(R.string.credentials_general_error));
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled save gets no message; only the task field and the progress dialog are
            // reset.
            mRequestSaveCredentialsTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Manage the errors of new password fields.
     */
    private class NewPasswordTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        /**
         * Runs after an edit to either new-password field and looks at both. Both empty clears
         * both errors; only the confirm filled marks the new password as required; only the new
         * password filled marks the confirm as required; both filled compares them exactly,
         * case-sensitive. For example, new 'abc' with confirm 'ab' shows the not-equal error, and
         * typing 'c' clears it.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            // Hide the last error message (if any)
            if (mConfirmPassword.getText().length() <= 0 && mNewPassword.getText().length() <= 0)
            {
                hideNewPasswordMessage();
                hideConfirmPasswordErrorMessage();
            }
            else
            if (mConfirmPassword.getText().length() > 0 && mNewPassword.getText().length() <= 0)
            {
                showNewPasswordErrorMessage(getString(R.string.validate_error_new_password_required));
                hideConfirmPasswordErrorMessage();
            }
            else
            if (mConfirmPassword.getText().length() <= 0 && mNewPassword.getText().length() > 0)
            {
                hideNewPasswordMessage();
                showConfirmPasswordErrorMessage(getString(R.string.validate_error_confirm_password_required));
            }
            else
            if (mConfirmPassword.getText().toString().compareTo(mNewPassword.getText().toString()) == 0)
            {
                hideNewPasswordMessage();
                hideConfirmPasswordErrorMessage();
            }
            else
            {
                hideNewPasswordMessage();
                showConfirmPasswordErrorMessage(getString(R.string.validate_error_confirm_password_not_equal));
            }
        }
    }
}
