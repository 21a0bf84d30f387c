/*
 * Runs the sign-in screen. On start it either resumes an unexpired stored session by handing off
 * to the parent or customer side of the app, or clears the stored login data and waits for
 * credentials. UserLoginTask POSTs the credentials to the auth endpoint, stores the returned
 * profile, locations, expiry and cookies in preferences, and classifies the account. Parents then
 * go straight on. Customers first pass through location choice (processCustomerLogin, and possibly
 * LoginLocationsActivity) and then ConfirmCustomerLoginTask, which polls the local database until
 * the user, location and customer documents have been replicated. Failure paths call resetLogin,
 * either directly or after LogoutTask sends a DELETE to the same endpoint; mAuthTask and
 * mLogoutTask block overlapping runs and are cleared in each task's completion callbacks.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.helpers.InternalDBHelper;
import com.obsatix.kindertap.services.UsersLogsServices;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FirebaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for signing in; it also serves as the logout target when started with
 * EXTRA_PERFORM_LOGOUT set.
 */
public class LoginSignInActivity extends AppCompatActivity
{
    /**
     * Boolean intent extra. When true, onCreate switches it off and runs attemptLogout instead of
     * checking the stored session.
     */
    public static final String EXTRA_PERFORM_LOGOUT = "performLogout";
    private static final String TAG = "LoginSignInActivity";

    /**
     * Request code for LoginLocationsActivity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int SELECT_LOCATION = 1;

    /**
     * Non-null while a login request runs. attemptLogin returns early in that case, so a second
     * tap on the button or the keyboard Done action does not start another request. Both
     * onPostExecute and onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask = null;
    private EditText mUsername;
    private EditText mPassword;
    private TextView mLinkResetPassword;
    private TextView mLinkSignUp;
    /**
     * Same guard for logout: attemptLogout does nothing while a LogoutTask is pending, and the
     * task clears this field before it calls resetLogin.
     */
    private LogoutTask mLogoutTask = null;

    /**
     * Outcome of UserLoginTask.doInBackground. DENIED covers a non-200 reply, an unknown userType
     * and an employee without locations; PARENT_CUSTOMER is an employee whose reply lists kids.
     */
    private enum LoginResult
    {
        DENIED,
        PARENT,
        CUSTOMER,
        PARENT_CUSTOMER
    }

    /**
     * Reasons passed to resetLogin and showLoginErrorToast. NO_MESSAGE clears state without
     * showing anything; every other value selects a message string.
     */
    private enum LoginError
    {
        NO_MESSAGE,
        OFFLINE,
        NOT_REACHABLE,
        TIMEOUT,
        GENERAL,
        NO_LOCATION,
        ABORT_SELECT_LOCATION,
        NO_PULLED,
        USER_NOT_PULLED,
        LOCATION_NOT_PULLER,
        CUSTOMER_NOT_PULLED,
        API_OFFLINE,
        LOGIN_BAD_USER_PASS,
        LOGIN_MULTIPLE_USERNAME,
        LOGIN_CUSTOMER_DISABLED,
        LOGIN_ADULT_DISABLED,
        LOGIN_EMAIL_NOT_VERIFIED,
        LOGIN_BAD_VERSION,
    }

    /**
     * The notification payload is saved before the task-root check, so a notification tap is not
     * lost when a duplicate instance finishes at once. The users-log service, the database helper
     * and the notification channel are set up before the session branch at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");

        // Save notification data payload from extras before any early return.
        NotificationUtils.saveDataPayloadFromExtras(getIntent().getExtras());

        /**
         * If this activity has been started from the launcher (ACTION_MAIN + CATEGORY_LAUNCHER) but it is not the task root,
         * finish it so the app is resumed instead of restarted (also when started from a notification tap).
         */
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction()))
        {
            // An activity finished inside onCreate goes straight to onDestroy, so onPause never
            // runs for this instance. That matters because onPause touches the view fields, which
            // stay unassigned here.
            LogUtils.e(TAG, "onCreate: finishing activity to avoid restart in some cases during app resumes (and also if started from tap on a notification with the app in background or in foreground).");
            finish();

            return;
        }

        setContentView(R.layout.activity_login);
        // getSupportActionBar() is dereferenced directly, so the theme used for this activity must
        // provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().hide();

        // Init vars.
        mUsername = (EditText)findViewById(R.id.username);
        mPassword = (EditText)findViewById(R.id.password);
        mLinkResetPassword = (TextView)findViewById(R.id.link_reset_password);
        mLinkSignUp = (TextView)findViewById(R.id.link_sign_up);

        // Set action when pressing KEYBOARD_RETURN on password field.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Returning true consumes the action so the keyboard does not handle it further.
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    attemptLogin();

                    return true;
                }

                return false;
            }
        });

        // Set action when pressing LOGIN button.
        Button mSignInButton = (Button)findViewById(R.id.button_sign_in);

        mSignInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptLogin();
            }
        });

        // Set action when pressing password reset activity.
        mLinkResetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_password_reset));
            }
        });

        // Set action when pressing signup activity.
        mLinkSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_sign_up));
            }
        });

        // Init users log service.
        UsersLogsUtils.initialize(this);

        // Enable timer for uploading users logs.
        UsersLogsServices.enabledTimer_uploadUsersLogs(true);

        // Init helper for internal db access.
        InternalDBHelper.initialize(this);

        // Create notification channel.
        NotificationUtils.createNotificationChannel();

        // The extra is switched off on the intent before logging out, so any later read of the
        // same intent sees false.
        if (getIntent().getBooleanExtra(EXTRA_PERFORM_LOGOUT, false))
        {
            getIntent().putExtra(EXTRA_PERFORM_LOGOUT, false);
            LogUtils.e(TAG, "onCreate - Reset parameters");
            attemptLogout();
        }
        else
        {
            /**
             * Clear the cookie created at login if exceeds the expires date sent by server.
             */
            Date tDateExpires = FormatUtils.getDateTimeFromString(PreferenceUtils.getStringValue(R.string.preference_login_expires));
            // tDateDiff is the time left until expiry, in milliseconds. An expiry five minutes in
            // the past gives -300000, which takes the reset branch. A null date yields 0 here, but
            // the null test below already decides that case.
            long tDateDiff = tDateExpires == null ? 0 : (tDateExpires.getTime() - FormatUtils.getCurrentDateTime().getTime());

            // A missing or expired date clears the session. Only the expired case, where a date
            // was stored, is reported to analytics, under the parent or customer category
            // depending on the current AppState.
            if ((tDateExpires == null) || (tDateDiff <= 0))
            {
                if (tDateExpires != null)
                {
                    // ND, CUSTOMER, PARENT, TIME_TRACKING
                    if (App.getAppState() == App.AppState.PARENT)
                        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.LOGOUT_TOKEN_EXPIRED, GoogleAnalyticsUtils.Action.ERROR);
                    else
                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.LOGOUT_TOKEN_EXPIRED, GoogleAnalyticsUtils.Action.ERROR);
                }

                resetLogin(LoginError.NO_MESSAGE);
            }
            else
            {
                // ND, CUSTOMER, PARENT, TIME_TRACKING
                App.AppState tAppState = App.getAppState();

                // With an unexpired session the stored AppState picks the destination. PARENT
                // starts the parent app. CUSTOMER and TIME_TRACKING also need a non-empty current
                // location. Any other state falls back to a silent reset.
                if (tAppState == App.AppState.PARENT)
                {
                    startParentApp();
                }
                else if (tAppState == App.AppState.CUSTOMER || tAppState == App.AppState.TIME_TRACKING)
                {
                    // Stay on curren customer app if current location has been already set.
                    String tCurrentLocation = PreferenceUtils.getStringValue(R.string.preference_login_current_location);

                    if (tCurrentLocation != null && tCurrentLocation.length() > 0)
                        startCustomerApp();
                    else
                        resetLogin(LoginError.NO_MESSAGE);
                }
                else
                {
                    resetLogin(LoginError.NO_MESSAGE);
                }
            }
        }
    }

    /**
     * The push token is deleted on every resume while no one is logged in (ND); with an active
     * session it is kept.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtils.e(TAG, "onResume");

        // Delete push notification token ONLY if is not logged.
        if (App.getAppState() == App.AppState.ND)
            FirebaseUtils.attemptDeleteToken(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
    }

    /**
     * Switching focusable off clears the field's focus, and switching it back on lets the field
     * take focus again on the next touch. Ending on true is required; otherwise the fields could
     * no longer be focused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtils.e(TAG, "onPause");

        // Workaround to remove focus from editText.
        mUsername.setFocusableInTouchMode(false);
        mUsername.setFocusable(false);
        mUsername.setFocusableInTouchMode(true);
        mUsername.setFocusable(true);
        mPassword.setFocusableInTouchMode(false);
        mPassword.setFocusable(false);
        mPassword.setFocusableInTouchMode(true);
        mPassword.setFocusable(true);
    }

    /**
     * Only SELECT_LOCATION results with RESULT_OK or RESULT_CANCELED are handled, and only the
     * first id in RETURN_SELECTED_ID_LIST is used. A blank id and a cancelled picker both log out,
     * because the cookie and locations from the successful login request are still stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_LOCATION)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String tIdLocation = data.getExtras().getStringArrayList("RETURN_SELECTED_ID_LIST").get(0);

                if (tIdLocation != null && tIdLocation.length() > 0)
                {
                    PreferenceUtils.setStringValue(R.string.preference_login_current_location, tIdLocation);
                    confirmCustomerLogin();
                }
                else
                {
                    attemptLogout();
                    showLoginErrorToast(LoginError.NO_LOCATION);
                    LogUtils.e("CHANGE_LOCATION", "NOT VALID");
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                attemptLogout();
                showLoginErrorToast(LoginError.ABORT_SELECT_LOCATION);
                LogUtils.e("SELECT_LOCATION", "CANCELED");
            }
        }
    }

    /**
     * This method and startParentApp delegate the launch to App and then finish this activity,
     * which removes it from the back stack. They are called from onCreate for a resumed session
     * and at the end of each login flow.
     */
    private void startCustomerApp()
    {
        ((App)getApplication()).startCustomerApp();

        finish();
    }

    private void startParentApp()
    {
        ((App)getApplication()).startParentApp();

        finish();
    }

    /**
     * Validates the fields and starts UserLoginTask. Spaces are stripped from the username and
     * written back to the field, so "Team Lead 1 " becomes "TeamLead1". The request sends
     * "TeamLead1" as typed, not lowercased. The username is checked first, so when both fields are
     * empty only the username error is shown.
     */
    private void attemptLogin()
    {
        if (mAuthTask != null)
            return;

        // Reset errors.
        mPassword.setError(null);
        mUsername.setError(null);

        String tUsername = mUsername.getText().toString().replace(" ", "");
        mUsername.setText(tUsername);
        String tPassword = mPassword.getText().toString();
        boolean tCancel = false;
        View tFocusView = null;
        // Saved before validation, so even an empty name overwrites the stored one. This
        // lowercased value, "teamlead1" in the example, is what resetLogin puts back into the
        // field and what ConfirmCustomerLoginTask uses to look up the employee.
        PreferenceUtils.setStringValue(R.string.preference_login_username, tUsername.toLowerCase());

        if (TextUtils.isEmpty(tUsername))
        {
            mUsername.setError(getString(R.string.login_error_field_username));
            tFocusView = mUsername;
            tCancel = true;
        }
        else if (TextUtils.isEmpty(tPassword))
        {
            mPassword.setError(getString(R.string.login_error_field_password));
            tFocusView = mPassword;
            tCancel = true;
        }

        if (tCancel)
        {
            tFocusView.requestFocus();
        }
        else
        {
            AppUtils.hideSoftKeyboard(this);

            // The task keeps this activity as its Context for the progress dialog and the request,
            // and mAuthTask stays set until the task finishes or is cancelled.
            mAuthTask = new UserLoginTask(this, tUsername, tPassword);
            mAuthTask.execute((Void)null);
        }
    }

    /**
     * Reads the locations JSON stored by UserLoginTask and decides how the current location is
     * chosen. An unparseable list, no active entry, or a single active entry without an id logs
     * out with GENERAL. Exactly one active entry becomes the current location and the login is
     * confirmed. Two or more open LoginLocationsActivity, and the flow continues in
     * onActivityResult.
     */
    private void processCustomerLogin()
    {
        LogUtils.e("LOGIN", "SUCCESS CUSTOMER");
        String tLocations = PreferenceUtils.getStringValue(R.string.preference_login_locations);
        JSONArray tLocationArray;
        String tLocalLocation = null;

        try
        {
            tLocationArray = new JSONArray(tLocations);
        }
        catch (JSONException tException)
        {
            tException.printStackTrace();
            attemptLogout();
            showLoginErrorToast(LoginError.GENERAL);

            return;
        }

        // Count the active (not old) locations and keep the last one found.
        int activeLocationCount = 0;

        // An entry counts as active when it has no "old" key or "old" is false. For
        // [{"id":"a","old":true},{"id":"b"}] the count is 1 and tLocalLocation is "b". An entry
        // whose "old" or "id" cannot be read is skipped and not counted.
        for (int i = 0; i < tLocationArray.length(); i++)
        {
            try
            {
                if (!tLocationArray.getJSONObject(i).has("old") || !tLocationArray.getJSONObject(i).getBoolean("old"))
                {
                    tLocalLocation = tLocationArray.getJSONObject(i).getString("id");
                    activeLocationCount++;
                }
            }
            catch (JSONException tException)
            {
                tException.printStackTrace();
            }
        }

        if (activeLocationCount <= 0)
        {
            attemptLogout();
            showLoginErrorToast(LoginError.GENERAL);
        }
        else if (activeLocationCount == 1)
        {
            if ((tLocalLocation == null || tLocalLocation.length() <= 0))
            {
                attemptLogout();
                showLoginErrorToast(LoginError.GENERAL);
            }
            else
            {
                PreferenceUtils.setStringValue(R.string.preference_login_current_location, tLocalLocation);
                confirmCustomerLogin();
            }
        }
        else
        {
            // The chosen id comes back through onActivityResult under the SELECT_LOCATION request
            // code.
            Intent tIntent = new Intent(this, LoginLocationsActivity.class);
            startActivityForResult(tIntent, SELECT_LOCATION);
        }
    }

    /**
     * Maps each LoginError to a message string and shows it in an alert dialog through
     * AppUtils.showAlertDialog, with the same title for all; NO_MESSAGE shows nothing.
     */
    private void showLoginErrorToast(LoginError pError)
    {
        LogUtils.e("LOGIN SHOW ERROR", pError.toString());

        // Every value except NO_MESSAGE has its own branch, so the final general message only
        // catches a value that has no branch above; at present none does.
        if (pError == LoginError.OFFLINE)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_offline_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.NOT_REACHABLE)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_not_reachable_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.TIMEOUT)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_timeout_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.API_OFFLINE)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_api_offline), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.GENERAL)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_general_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.NO_LOCATION)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_no_location_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.ABORT_SELECT_LOCATION)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_abort_select_location_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.NO_PULLED)
            AppUtils.showAlertDialog(this, getString(R.string.msg_check_connection_and_try_again), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.USER_NOT_PULLED)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_user_not_pulled_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOCATION_NOT_PULLER)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_location_not_pulled_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.CUSTOMER_NOT_PULLED)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_customer_not_pulled_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_BAD_USER_PASS)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_username_password_error), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_MULTIPLE_USERNAME)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_multiple_username), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_CUSTOMER_DISABLED)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_customer_disabled), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_ADULT_DISABLED)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_adult_disabled), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_EMAIL_NOT_VERIFIED)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_email_not_verified), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError == LoginError.LOGIN_BAD_VERSION)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_bad_version), getString(R.string.login_sign_in_error_title), -1, false);
        else if (pError != LoginError.NO_MESSAGE)
            AppUtils.showAlertDialog(this, getString(R.string.login_sign_in_general_error), getString(R.string.login_sign_in_error_title), -1, false);
    }

    /**
     * Returns the app to the logged-out ND state. It clears the expiry, locations, current
     * location, users, cookie, bad-token and unauthorized flags, minimum version and status dates.
     * It then stops replication for all databases and deletes the push token. The saved username
     * is kept and shown again while the password is emptied, and pError finally picks the dialog.
     * Every caller runs on the UI thread.
     */
    private void resetLogin(LoginError pError)
    {
        App.setAppState(App.AppState.ND);
        PreferenceUtils.setStringValue(R.string.preference_login_expires, "");
        PreferenceUtils.setStringValue(R.string.preference_login_locations, "");
        PreferenceUtils.setStringValue(R.string.preference_login_current_location, "");
        PreferenceUtils.setStringValue(R.string.preference_login_current_user, "");
        PreferenceUtils.setStringValue(R.string.preference_login_user, "");
        PreferenceUtils.setStringValue(R.string.preference_login_cookie, "");
        PreferenceUtils.setBooleanValue(R.string.preference_api_request_bad_token_boolean, false);
        PreferenceUtils.setBooleanValue(R.string.preference_sync_gateway_unauthorized_credentials_boolean, false);
        PreferenceUtils.setStringValue(R.string.preference_app_min_version, null);
        PreferenceUtils.setDateValue(R.string.preference_status_last_request_at, null);
        PreferenceUtils.setDateValue(R.string.preference_status_db_replicated_at, null);
        PreferenceUtils.setDateValue(R.string.preference_status_last_login_at, null);

        // Set username.
        mUsername.setText(PreferenceUtils.getStringValue(R.string.preference_login_username));
        mPassword.setText("");

        // Update replication status for all databases.
        DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.STOP_REPLICATION);

        // Delete push notification token.
        FirebaseUtils.attemptDeleteToken(false);

        showLoginErrorToast(pError);
    }

    /**
     * PARENT is stored before startParentApp, so a later onCreate with an unexpired login resumes
     * straight into the parent app.
     */
    private void confirmParentLogin()
    {
        LogUtils.e("LOGIN", "SUCCESS PARENT");
        App.setAppState(App.AppState.PARENT);
        startParentApp();
    }

    /**
     * CUSTOMER is set before the database wait and stays set while ConfirmCustomerLoginTask polls.
     * On failure that task logs out, which sets the state back to ND.
     */
    private void confirmCustomerLogin()
    {
        App.setAppState(App.AppState.CUSTOMER);

        // The field mAuthTask is not assigned here.
        ConfirmCustomerLoginTask confirmLoginTask = new ConfirmCustomerLoginTask(this);
        confirmLoginTask.execute((Void)null);
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR rather than through execute(), which queues tasks one at a time
     * on the shared serial executor. This way the logout request can start even while another
     * serially executed AsyncTask is still running.
     */
    private void attemptLogout()
    {
        if (mLogoutTask != null)
            return;

        mLogoutTask = new LogoutTask(this);
        mLogoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Consumes the Up action without navigating; the action bar is hidden in onCreate in any case.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        return true;
    }

    /**
     * Asks the server to end the session, then resets the local login state whatever the outcome,
     * so the result only changes the log line.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Boolean>
    {
        private final Context tContext;
        private ProgressDialog tProgressDialog;

        LogoutTask(Context pContext)
        {
            tContext = pContext;
        }

        @Override
        protected void onPreExecute()
        {
            tProgressDialog = AppUtils.showProgress(tContext);

            // With no stored cookie there is no session to end. Cancelling before doInBackground
            // starts means no request is sent, and the task ends in onCancelled, which resets the
            // login the same way.
            if (App.getCookie().isEmpty())
                cancel(true);
        }

        @Override
        protected Boolean doInBackground(Void ... pVoids)
        {
            LogUtils.e("LOGOUT", "doInBackground");

            // Same auth path as login, but with DELETE and an empty form-encoded body.
            RequestResult tConnResult = RequestUtils.makeRequest(tContext, "DELETE", RequestUtils.REQUEST_URL_API_BASE + getString(R.string.request_path_auth), "application/x-www-form-urlencoded", "");

            try
            {
                // Only HTTP 200 counts as success; an exception while reading the result falls
                // through to false.
                return (tConnResult.responseCode == HttpURLConnection.HTTP_OK);
            }
            catch (Exception pException)
            {
                pException.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean pSuccess)
        {
            LogUtils.e("LOGOUT", pSuccess ? "SUCCESS" : "ERROR");

            // mLogoutTask is cleared first so attemptLogout works again. The progress dialog is
            // hidden last, after resetLogin has updated the fields.
            mLogoutTask = null;
            resetLogin(LoginError.NO_MESSAGE);

            AppUtils.hideProgress(tProgressDialog);
        }

        @Override
        protected void onCancelled()
        {
            LogUtils.e("LOGOUT", "onCancelled");

            mLogoutTask = null;
            resetLogin(LoginError.NO_MESSAGE);

            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Runs once a customer location is set. It initializes the local database, then waits in
     * 10-second steps for the user, location and customer documents to appear locally. A null
     * result means all three were found and the customer app starts; otherwise the first missing
     * document names the error.
     */
    private class ConfirmCustomerLoginTask extends AsyncTask<Void, Void, LoginError>
    {
        private final Context tContext;
        private ProgressDialog tProgressDialog;

        ConfirmCustomerLoginTask(Context pContext)
        {
            tContext = pContext;
        }

        @Override
        protected void onPreExecute()
        {
            tProgressDialog = AppUtils.showProgress(tContext);
        }

        @Override
        protected LoginError doInBackground(Void ... pVoids)
        {
            // Initialize database.
            DatabaseUtils.initializeDatabase();

            // Get maximum total seconds to wait for sync gateway pulling.
            int iEllapsed = 0;
            // isReplicatedRecently picks the time budget. A recently replicated database gets the
            // REPLICATED_DB timeout and checks every 10 s. A new one gets the NEW_DB timeout and
            // first checks after 60 s.
            boolean iDbReplicated = DatabaseUtils.isReplicatedRecently();
            int iMaxWaitSeconds = iDbReplicated ? App.COUCHBASE_REPLICATION_TIMEOUT_FOR_REPLICATED_DB_SECONDS : App.COUCHBASE_REPLICATION_TIMEOUT_FOR_NEW_DB_SECONDS; // seconds
            int iCurrentWaitSeconds = iDbReplicated ? 10 : 60; // seconds
            String tCurrentUserId = null;
            boolean iIsOkUser = false;
            boolean iIsOkLocation = false;
            boolean iIsOkCustomer = false;

            // Login will be managed only after sync gateway completed pulling (if necessary).
            LogUtils.e("LOGIN_CHECK", "Starting login...");

            // Each pass sleeps 10 s and adds 10 to iEllapsed, so a budget of 120 allows 12 passes.
            // For a new database iCurrentWaitSeconds goes 50, 40, 30 and so on. If replication is
            // first seen on the third pass, it is forced to 0 and the documents are checked at
            // once. It is then reset to 10, so every later pass checks.
            while (iEllapsed < iMaxWaitSeconds)
            {
                try
                {
                    // An interrupted sleep is only logged, and the pass still counts as 10
                    // seconds.
                    Thread.sleep(10 * 1000L);
                }
                catch (InterruptedException pException)
                {
                    pException.printStackTrace();
                }

                // Elapsed seconds (10 seconds each loop).
                iEllapsed += 10;

                // Update current wait seconds.
                iCurrentWaitSeconds -= 10;

                LogUtils.e("LOGIN_CHECK", "Check for login...");

                // Tested only while not yet replicated; once isReplicatedNow reports true, the
                // shorter 10 s interval applies for the rest of the wait.
                if (!iDbReplicated && DatabaseUtils.isReplicatedNow())
                {
                    LogUtils.e("LOGIN_SET_PULLED", "DB is now pulled");
                    iDbReplicated = true;
                    // Check documents immediately after first replication.
                    iCurrentWaitSeconds = 0;
                }

                // Check documents when the current wait time has elapsed (every 10 seconds if replicated, otherwise every 60 seconds).
                if (iCurrentWaitSeconds <= 0)
                {
                    iCurrentWaitSeconds = iDbReplicated ? 10 : 60;

                    // Validate user data.
                    if (!iIsOkUser)
                    {
                        // Each document is looked up only until it is found. The found flags stay
                        // true across passes, so later passes query only what is still missing.
                        Map<String,Object> tUser = DatabaseQuery.employeeByUsername_mainData(PreferenceUtils.getStringValue(R.string.preference_login_username));

                        if (tUser == null || tUser.isEmpty())
                        {
                            LogUtils.e("LOGIN_USER_MISSING", "Wait for user login document synchronization");
                        }
                        else
                        {
                            LogUtils.e("LOGIN_USER_PRESENT", "Continue login");
                            // The id is kept so it can be stored as both the login user and the
                            // current user once all three checks pass.
                            tCurrentUserId = tUser.get("id").toString();
                            iIsOkUser = true;
                        }
                    }

                    // Validate location data.
                    if (!iIsOkLocation)
                    {
                        // The current location id, set by processCustomerLogin or
                        // onActivityResult, is read directly as a document id.
                        Map<String,Object> tLocation = DatabaseUtils.readDocument(PreferenceUtils.getStringValue(R.string.preference_login_current_location));

                        if (tLocation == null || tLocation.isEmpty())
                        {
                            LogUtils.e("LOGIN_LOCATION_MISSING", "Wait for current location document synchronization");
                        }
                        else
                        {
                            LogUtils.e("LOGIN_LOCATION_PRESENT", "Continue login");
                            iIsOkLocation = true;
                        }
                    }

                    // Validate customer data.
                    if (!iIsOkCustomer)
                    {
                        // An empty customer code is not a failure here; the check simply waits for
                        // the next pass.
                        String tIdCustomer = DatabaseUtils.getCurrentCustomerCode();

                        if (tIdCustomer == null || tIdCustomer.isEmpty())
                        {
                            LogUtils.e("LOGIN_CUSTOMER_ERROR", "Error during retrieve customer code from current location");
                        }
                        else
                        {
                            Map<String,Object> tCustomer = DatabaseQuery.customerByCode_allData(tIdCustomer);

                            if (tCustomer == null || tCustomer.isEmpty())
                            {
                                LogUtils.e("LOGIN_CUSTOMER_MISSING", "Wait for customer document synchronization");
                            }
                            else
                            {
                                LogUtils.e("LOGIN_CUSTOMER_PRESENT", "Continue login");
                                iIsOkCustomer = true;
                            }
                        }
                    }

                    // Check if all data has been pulled from sync gateway to exit from loop cycles.
                    if (iIsOkUser && iIsOkLocation && iIsOkCustomer)
                        break;
                }
            }

            // Check results.
            if (!iIsOkUser)
            {
                // The order of these checks ranks the errors: a missing user is reported before a
                // missing location, and a missing location before a missing customer, even when
                // several are missing.
                return LoginError.USER_NOT_PULLED;
            }
            else if (!iIsOkLocation)
            {
                return LoginError.LOCATION_NOT_PULLER;
            }
            else if (!iIsOkCustomer)
            {
                return LoginError.CUSTOMER_NOT_PULLED;
            }
            else
            {
                // At this point we set user id from pulled database.
                PreferenceUtils.setStringValue(R.string.preference_login_user, tCurrentUserId);
                // Both preferences are written only on full success, from the background thread;
                // onPostExecute then starts the customer app.
                PreferenceUtils.setStringValue(R.string.preference_login_current_user, tCurrentUserId);
            }

            return null;
        }

        /**
         * A failed wait logs out, which clears the CUSTOMER state set earlier, and shows the
         * error. The spinner is hidden last, after the outcome has been handled.
         */
        @Override
        protected void onPostExecute(final LoginError pError)
        {
            if (pError == null)
            {
                startCustomerApp();
            }
            else
            {
                attemptLogout();
                showLoginErrorToast(pError);
            }

            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class UserLoginTask extends AsyncTask<Void, Void, LoginResult>
    {
        private final Context tContext;
        private final String tUsername;
        private final String tPassword;
        private ProgressDialog tProgressDialog;
        /**
         * Kept as a field so onPostExecute can read error and errorType when doInBackground
         * returns DENIED. The constructor sets an empty RequestResult so the field is not null
         * before the request.
         */
        private RequestResult tConnResult;

        UserLoginTask(Context pContext, String pUsername, String pPassword)
        {
            tContext = pContext;
            tUsername = pUsername;
            tPassword = pPassword;
            tConnResult = new RequestResult();
        }

        @Override
        protected void onPreExecute()
        {
            tProgressDialog = AppUtils.showProgress(tContext);
        }

        @Override
        protected LoginResult doInBackground(Void... pVoids)
        {
            // Body of the login POST: fixed source tags, the app version and the device GUID
            // alongside the credentials, serialized as JSON.
            Map<String, Object> tParameters = new HashMap<>();
            tParameters.put("authSource", "mobileApp");
            tParameters.put("source", "mobileApp-android");
            tParameters.put("version", App.getVersionName());
            tParameters.put("serial", App.getGUID());
            tParameters.put("username", tUsername);
            tParameters.put("password", tPassword);

            String tParamsString = RequestUtils.buildPostParameters(tParameters, RequestUtils.MimeType.JSON);
            tConnResult = RequestUtils.makeRequest(tContext, "POST", RequestUtils.REQUEST_URL_API_BASE + getString(R.string.request_path_auth), "application/json; charset=utf-8", tParamsString);

            // Only a 200 reply is parsed. Anything else returns DENIED, and the stored
            // RequestResult supplies the reason afterwards.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK)
            {
                LoginResult tLoginResult;

                String tResponseUser = tConnResult.responseJSONObject.optString("userType");
                LogUtils.e("LOGIN_USER_TYPE", "userType " + tResponseUser);

                // userType "parent" gives PARENT. "employee" gives CUSTOMER, or PARENT_CUSTOMER
                // when the kids array is non-empty. Any other or missing value returns DENIED
                // before anything is stored, and optString returns "" for a missing key.
                if (tResponseUser != null && tResponseUser.equals("parent"))
                {
                    tLoginResult = LoginResult.PARENT;
                }
                else if (tResponseUser != null && tResponseUser.equals("employee"))
                {
                    JSONArray tKids = tConnResult.responseJSONObject.optJSONArray("kids");

                    // An employee with kids is both a customer and a parent.
                    if (tKids != null && tKids.length() > 0)
                        tLoginResult = LoginResult.PARENT_CUSTOMER;
                    else
                        tLoginResult = LoginResult.CUSTOMER;
                }
                else
                {
                    return LoginResult.DENIED;
                }

                // Parent data is stored for PARENT and PARENT_CUSTOMER. Missing kids become the
                // literal "[]" and a missing adult "{}", each with a null update date, so the
                // preference holds parseable JSON.
                if (tLoginResult == LoginResult.PARENT || tLoginResult == LoginResult.PARENT_CUSTOMER)
                {
                    JSONArray tKids = tConnResult.responseJSONObject.optJSONArray("kids");

                    if (tKids != null && tKids.length() > 0) {
                        PreferenceUtils.setStringValue(R.string.preference_parent_kids, tKids.toString());
                        PreferenceUtils.setDateValue(R.string.preference_parent_kids_updated_at, FormatUtils.getCurrentDateTime());
                    } else {
                        PreferenceUtils.setStringValue(R.string.preference_parent_kids, "[]"); // Array!
                        PreferenceUtils.setDateValue(R.string.preference_parent_kids_updated_at, null);
                    }

                    JSONObject tAdult = tConnResult.responseJSONObject.optJSONObject("adult");

                    if (tAdult != null) {
                        PreferenceUtils.setStringValue(R.string.preference_parent_adult, tAdult.toString());
                        PreferenceUtils.setDateValue(R.string.preference_parent_adult_updated_at, FormatUtils.getCurrentDateTime());
                    } else {
                        PreferenceUtils.setStringValue(R.string.preference_parent_adult, "{}");
                        PreferenceUtils.setDateValue(R.string.preference_parent_adult_updated_at, null);
                    }
                }

                // Customer accounts need at least one location. Without one the result is DENIED,
                // even though any parent data above has already been written.
                if (tLoginResult == LoginResult.CUSTOMER || tLoginResult == LoginResult.PARENT_CUSTOMER)
                {
                    JSONArray tLocations = tConnResult.responseJSONObject.optJSONArray("locations");

                    if (tLocations == null || tLocations.length() <= 0)
                    {
                        LogUtils.e("LOGIN", "no locations");

                        return LoginResult.DENIED;
                    }

                    PreferenceUtils.setStringValue(R.string.preference_login_locations, tLocations.toString());

                    JSONObject tAdult = tConnResult.responseJSONObject.optJSONObject("adult");

                    if (tAdult != null)
                    {
                        LogUtils.e("LOGIN_ADULT", tAdult.toString());
                        PreferenceUtils.setStringValue(R.string.preference_customer_adult, tAdult.toString());
                        PreferenceUtils.setDateValue(R.string.preference_customer_adult_updated_at, FormatUtils.getCurrentDateTime());
                    }
                    else
                    {
                        LogUtils.e("LOGIN_ADULT", "NULL");
                        PreferenceUtils.setStringValue(R.string.preference_customer_adult, "{}");
                        PreferenceUtils.setDateValue(R.string.preference_customer_adult_updated_at, null);
                    }
                }

                // This expiry string is what onCreate later parses to decide whether the session
                // can resume without signing in.
                PreferenceUtils.setStringValue(R.string.preference_login_expires, tConnResult.responseJSONObject.optString("expires"));

                // Store the first cookie of each Set-Cookie header as a list.
                List<String> tCookies = tConnResult.urlConnection.getHeaderFields().get("Set-Cookie");
                // HttpCookie.parse can return several cookies for one header, and only the first
                // of each header is kept. The resulting list replaces the stored cookie value.
                List<String> tInCookies = new ArrayList<>();

                if (tCookies != null)
                {
                    for (String cCookie : tCookies)
                    {
                        tInCookies.add(HttpCookie.parse(cCookie).get(0).toString());
                    }
                }

                PreferenceUtils.setStringListValue(R.string.preference_login_cookie, tInCookies);

                return tLoginResult;
            }
            else
            {
                LogUtils.e("LOGIN", "other error");

                return LoginResult.DENIED;
            }
        }

        /**
         * Runs on the UI thread. It clears mAuthTask and the spinner first, then routes by result;
         * PARENT_CUSTOMER lets the user choose which side to open.
         */
        @Override
        protected void onPostExecute(final LoginResult pLoginResult)
        {
            mAuthTask = null;
            AppUtils.hideProgress(tProgressDialog);

            if (pLoginResult == LoginResult.PARENT)
            {
                confirmParentLogin();
            }
            else if (pLoginResult == LoginResult.CUSTOMER)
            {
                processCustomerLogin();
            }
            else if (pLoginResult == LoginResult.PARENT_CUSTOMER)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                // Not cancelable, so the user must press Forward or Cancel, and Cancel logs out
                // the session just created. With neither radio checked, Forward only closes the
                // dialog.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.login_select_type_title));
                LayoutInflater inflater = getLayoutInflater();
                View tView = inflater.inflate(R.layout.dialog_login_select_type, null);
                final RadioButton tRadioParent = (RadioButton)tView.findViewById(R.id.radio_parent);
                final RadioButton tRadioCustomer = (RadioButton)tView.findViewById(R.id.radio_customer);
                builder.setView(tView);

                builder.setPositiveButton(getString(R.string.action_forward), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (tRadioParent.isChecked())
                            confirmParentLogin();
                        else if (tRadioCustomer.isChecked())
                            processCustomerLogin();
                    }
                });

                builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        attemptLogout();
                    }
                });

                builder.show();
            }
            else
            {
                // For DENIED, the transport errors in RequestResult.error are tried first. After
                // that, the server's errorType is compared case-insensitively with the
                // RequestUtils.ErrorType names, and an unknown or missing errorType gives GENERAL.
                LogUtils.e("LOGIN", "ERROR");

                if (tConnResult.error == RequestResult.RequestError.OFFLINE)
                {
                    LogUtils.e("LOGIN", "ERROR tOffline");

                    resetLogin(LoginError.OFFLINE);
                }
                else if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE)
                {
                    LogUtils.e("LOGIN", "ERROR tNotReachable");

                    resetLogin(LoginError.NOT_REACHABLE);
                }
                else if (tConnResult.error == RequestResult.RequestError.TIMEOUT)
                {
                    LogUtils.e("LOGIN", "ERROR tTimeout");

                    resetLogin(LoginError.TIMEOUT);
                }
                else if (tConnResult.error == RequestResult.RequestError.API_SERVICE_UNAVAILABLE)
                {
                    LogUtils.e("LOGIN", "ERROR tApiOffline");

                    resetLogin(LoginError.API_OFFLINE);
                }
                else
                {
                    if (tConnResult.errorType != null)
                    {
                        LogUtils.e("LOGIN", "ERROR TYPE: " + tConnResult.errorType);

                        if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_BAD_LOGIN.toString()) == 0)
                            resetLogin(LoginError.LOGIN_BAD_USER_PASS);
                        else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_MULTIPLE_USERNAME.toString()) == 0)
                            resetLogin(LoginError.LOGIN_MULTIPLE_USERNAME);
                        else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_CUSTOMER_DISABLED.toString()) == 0)
                            resetLogin(LoginError.LOGIN_CUSTOMER_DISABLED);
                        else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_ADULT_DISABLED.toString()) == 0)
                            resetLogin(LoginError.LOGIN_ADULT_DISABLED);
                        else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_EMAIL_NOT_VERIFIED.toString()) == 0)
                            resetLogin(LoginError.LOGIN_EMAIL_NOT_VERIFIED);
                        else if (tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_BAD_VERSION.toString()) == 0)
                            resetLogin(LoginError.LOGIN_BAD_VERSION);
                        else
                        {
                            LogUtils.e("LOGIN", "ERROR TYPE: UNKNOWN");
                            resetLogin(LoginError.GENERAL);
                        }
                    }
                    else
                    {
                        LogUtils.e("LOGIN", "ERROR GENERAL");
                        resetLogin(LoginError.GENERAL);
                    }
                }
            }
        }

        /**
         * Reached only if the task is cancelled. It releases mAuthTask and the spinner and resets
         * with GENERAL, so the user still sees a failure message.
         */
        @Override
        protected void onCancelled()
        {
            LogUtils.e("LOGIN", "ON CANCELLED REQUEST");

            mAuthTask = null;
            AppUtils.hideProgress(tProgressDialog);

            resetLogin(LoginError.GENERAL);
        }
    }
}
