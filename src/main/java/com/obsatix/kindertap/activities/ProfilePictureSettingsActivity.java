/*
 * Shows a ProfilePictureFragment for the account's picture and saves changes to the server. On
 * create, RequestAccountTask loads the account with a GET and gives the fragment the photo URL and
 * a placeholder chosen by gender. If the load fails, a dialog closes the screen. The Save menu
 * item builds photo data from the fragment's state and hands it to RequestSavePictureProfileTask,
 * which POSTs it to the same account path. Each task's field is non-null only while that task
 * runs, and onDestroy cancels any task still running.
 */
package com.obsatix.kindertap.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.ProfilePictureFragment;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ProfilePictureSettingsActivity extends AppCompatActivity {
// constants
    public static final String TAG = "ProfilePictureSettingsActivity";
    /**
     * Saved-state key recording whether the account fetch was still running.
     */
    private static final String STATE_ACCOUNT_PENDING = "accountRequestPending";
// properties
    private RequestAccountTask mRequestAccountTask = null;
    /**
     * Non-null while a save runs; used to refuse a second concurrent save.
     */
    private RequestSavePictureProfileTask mRequestSavePictureProfileTask = null;



// inherited methods (lifecycle, override, interface, abstract)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_settings);

        setTitle(getString(R.string.profile_picture_settings_title));
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // the account is fetched again only if the earlier request had not finished.
        if (savedInstanceState == null) {
            ProfilePictureFragment profilePictureFragment = ProfilePictureFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profile_picture_fragment_container, profilePictureFragment)
                    .commit();
        }
        if (savedInstanceState == null || savedInstanceState.getBoolean(STATE_ACCOUNT_PENDING, false)) {
            mRequestAccountTask = new RequestAccountTask(this);
            mRequestAccountTask.execute();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is non-null from the start of the fetch until its onPostExecute or
        // onCancelled. A true value here makes onCreate fetch again after recreation.
        outState.putBoolean(STATE_ACCOUNT_PENDING, mRequestAccountTask != null);
    }

    @Override
    protected void onDestroy() {
        // Each running task is cancelled, its progress dialog is hidden at once rather than left
        // for onCancelled, and its field is cleared.
        if (mRequestAccountTask != null) {
            mRequestAccountTask.cancel(true);
            AppUtils.hideProgress(mRequestAccountTask.tProgressDialog);
            mRequestAccountTask = null;
        }
        if (mRequestSavePictureProfileTask != null) {
            mRequestSavePictureProfileTask.cancel(true);
            AppUtils.hideProgress(mRequestSavePictureProfileTask.tProgressDialog);
            mRequestSavePictureProfileTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up, so the screen closes without saving, even after an edit.
        onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        MenuItem singleAction = menu.findItem(R.id.single_action);
        singleAction.setTitle(R.string.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.single_action){
            attemptSaveProfilePicture();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



// custom methods
    private void attemptSaveProfilePicture(){
        ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager()
                .findFragmentById(R.id.profile_picture_fragment_container);
        // Only an edited picture is sent; an unedited one just closes the screen.
        if(profilePictureFragment != null && profilePictureFragment.isEdited()) {
            HashMap<String, Object> rawMap = null;
            // A removal sends an empty photo map. An edit that is neither a removal nor a new
            // image leaves rawMap null, and null is passed to the task.
            if(profilePictureFragment.isRemoved())
                rawMap = new HashMap<>();
            else if(profilePictureFragment.isNewImage()){
                UploadService.Item item = profilePictureFragment.getUploadItem();
                // A new image is saved only after its upload has completed. Then its parts, upload
                // id, key, size and any known extension are sent. Otherwise an alert is shown and
                // nothing is sent.
                if(item != null && item.getUploadStatus() == UploadService.UploadStatus.COMPLETED) {
                    rawMap = new HashMap<>();
                    rawMap.put("parts", item.getRequestResultParts());
                    rawMap.put("uploadId", item.getRequestResultUploadId());
                    rawMap.put("key", item.getRequestResultKey());
                    rawMap.put("fileSize", item.getFileSize());
                    if (item.getFileExt() != null && !item.getFileExt().isEmpty())
                        rawMap.put("ext", item.getFileExt());
                } else {
                    AppUtils.showAlertDialog(ProfilePictureSettingsActivity.this,
                            getString(R.string.profile_picture_not_uploaded),
                            getString(R.string.translate_profile_picture), -1);
                    return;
                }
            }

            // A tap made while a save is still running is ignored.
            if (mRequestSavePictureProfileTask != null) {
                return;
            }

            mRequestSavePictureProfileTask = new RequestSavePictureProfileTask(this, rawMap);
            mRequestSavePictureProfileTask.execute();
        } else {
            finish();
        }
    }



// complementary classes (subclass, interface)
    private class RequestSavePictureProfileTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private final HashMap<String, Object> tPhotoData;
        private ProgressDialog tProgressDialog;
        private String tCustomerCode;

        RequestSavePictureProfileTask(Context tContext, HashMap<String, Object> tPhotoData) {
            this.tContext = tContext;
            this.tPhotoData = tPhotoData;
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);

            // Read on the UI thread before the background work starts, for use in the request URL.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RequestResult connResult;

            // The $CUSTOMER placeholder in the account path is replaced with the customer code
            // read in onPreExecute.
            String urlString = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_account).replace("$CUSTOMER", tCustomerCode);
            String method = "POST";
            String contentType = "application/json; charset=utf-8";

            Map<String, Object> rawMap = new HashMap<>();
            // The photo data is wrapped under the "photo" key, for example {"photo": {}} for a
            // removal.
            rawMap.put("photo", tPhotoData);
            String postParameters = RequestUtils.buildPostParameters(rawMap, RequestUtils.MimeType.JSON);

            connResult = RequestUtils.makeRequest(tContext, method, urlString, contentType, postParameters);
            // Only HTTP 200 counts as success. In the parent app state, the stored picture is also
            // updated from accountData.photo, using an empty string when that value is absent. The
            // update is skipped when accountData is missing.
            if(connResult.responseCode == HttpsURLConnection.HTTP_OK) {
                if(App.getAppState() == App.AppState.PARENT && connResult.responseJSONObject != null) {
                    JSONObject jsonObject = connResult.responseJSONObject.optJSONObject("accountData");
                    if(jsonObject != null) ParentAppUtils.updateProfilePicture(jsonObject.optString("photo", ""));
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the field allows another save attempt after a failure.
            mRequestSavePictureProfileTask = null;

            AppUtils.hideProgress(tProgressDialog);

            runOnUiThread(() -> {
                // Success closes the screen. Failure keeps it open with an alert, so the user can
                // save again.
                if (success) {
                    finish();
                } else {
                    AppUtils.showAlertDialog(tContext, App.getContext().getString(R.string.msg_check_connection_and_try_again), App.getContext().getString(R.string.msg_an_error_occurred), -1);
                }
            });
        }

        @Override
        protected void onCancelled() {
            mRequestSavePictureProfileTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    private class RequestAccountTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private ProgressDialog tProgressDialog;
        /**
         * Kept from doInBackground so onPostExecute can read the response JSON.
         */
        private RequestResult tConnResult;
        private String tCustomerCode;


        RequestAccountTask(Context tContext) {
            this.tContext = tContext;
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);

            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String urlString = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_account).replace("$CUSTOMER", tCustomerCode);
            String method = "GET";
            String contentType = "application/x-www-form-urlencoded";
            String postParameters = null;

            tConnResult = RequestUtils.makeRequest(tContext, method, urlString, contentType, postParameters);

            return tConnResult.responseCode == HttpsURLConnection.HTTP_OK;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestAccountTask = null;

            AppUtils.hideProgress(tProgressDialog);

            // A 200 response is used only when its JSON has a username key; anything else goes to
            // the error dialog.
            if (success && tConnResult.responseJSONObject != null && tConnResult.responseJSONObject.has("username")) {
                ProfilePictureFragment profilePictureFragment = (ProfilePictureFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.profile_picture_fragment_container);
                if (profilePictureFragment != null) {
                    String profilePictureUrl = tConnResult.responseJSONObject.optString("photo");
                    // The placeholder is the female drawable when GenderUtils judges the gender
                    // female, and the male one otherwise.
                    profilePictureFragment.setData(profilePictureUrl,
                            GenderUtils.isGenderFemale(tConnResult.responseJSONObject.optString("gender")) ?
                                    R.drawable.ic_placeholder_user_female :
                                    R.drawable.ic_placeholder_user_male,
                            -1, true, App.getContext().getString(R.string.request_path_account_photo));

                    if(App.getAppState() == App.AppState.PARENT) ParentAppUtils.updateProfilePicture(profilePictureUrl);
                }
            } else {
                // Both the OK button and a cancel close the screen, so the editor is never left
                // open without account data.
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.msg_error_while_loading_data));
                builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(getString(R.string.action_ok), (di, i) -> finish());
                builder.setOnCancelListener(di -> finish());
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            mRequestAccountTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }
}
