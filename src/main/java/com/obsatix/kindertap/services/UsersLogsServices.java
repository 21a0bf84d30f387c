/*
 * Uploads locally stored employee log records to the server in batches, driven by a single static
 * timer that fires 10 s after it is enabled and then every 120 s. On each tick the timer starts an
 * UploadUsersLogsTask only when the app's upload switch is on, no error wait is pending, no task
 * is already in flight and the device is connected. The task reads up to 300 records, adds an MD5
 * checksum to each, posts them as JSON and deletes exactly those records once the server answers
 * 200. The timer thread and the task callbacks share sTimer-independent state,
 * sUploadUsersLogsTask and sUploadWaitTick, under the class lock, and a failed run makes the next
 * tick skip.
 */
package com.obsatix.kindertap.services;

import android.os.AsyncTask;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersLogsServices
{
    private static final long UPLOAD_DELAY_MS = 10000L;
    /**
     * Combined with TICK_TO_WAIT_IF_ERROR of 1, a failure on the tick at t makes the tick at t+120
     * s only count down, so the next attempt comes at t+240 s.
     */
    private static final long UPLOAD_PERIOD_MS = 120000L;
    /**
     * Batch cap per upload; 750 pending records drain over three successful ticks, as 300, 300 and
     * 150.
     */
    private static final int UPLOAD_LIMIT_USERS_LOGS = 300;
    private static final int TICK_TO_WAIT_IF_ERROR = 1;

    /**
     * Non-null exactly while the timer runs; acts as the on/off flag so repeated enable calls
     * never start a second timer.
     */
    private static Timer sTimer = null;
    /**
     * Non-null while an upload is in flight; cleared only by onPostExecute or onCancelled, so at
     * most one upload runs at a time.
     */
    private static UploadUsersLogsTask sUploadUsersLogsTask = null;
    private static int sUploadWaitTick = 0;

    /**
     * Idempotent in both directions; disabling cancels future ticks but leaves a task that is
     * already running to finish.
     */
    public static void enabledTimer_uploadUsersLogs(boolean enable)
    {
        if (enable && sTimer == null)
        {
            LogUtils.e("USERS_LOGS_UPLOAD_SERVICE", "Start timer");

            sTimer = new Timer();
            sTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Checked outside the lock, so switching the service off pauses uploads
                    // without stopping the timer, and pending wait ticks do not count down
                    // meanwhile.
                    if (!App.isServiceUploadUsersLogsEnabled())
                        return;

                    synchronized (UsersLogsServices.class)
                    {
                    // waiting if in error
                    if (sUploadWaitTick > 0)
                    {
                        // A wait tick is spent even when the device is offline, because this runs
                        // before the connectivity check.
                        sUploadWaitTick--;
                        return;
                    }

                    // an upload is already running
                    if (sUploadUsersLogsTask != null)
                        return;

                    if (!App.isConnected())
                        return;

                    sUploadUsersLogsTask = new UploadUsersLogsTask();
                    sUploadUsersLogsTask.execute((Void) null);
                    }
                }
            }, UPLOAD_DELAY_MS, UPLOAD_PERIOD_MS);
        }
        else if (!enable && sTimer != null)
        {
            sTimer.cancel();
            sTimer = null;
        }
    }

    private static class UploadUsersLogsTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // read from db
                JSONArray arrayEmployeesLog = UsersLogsUtils.employeeRead(UPLOAD_LIMIT_USERS_LOGS);

                String debugStr = "users logs to upload: " + arrayEmployeesLog.length();
                LogUtils.e("USERS_LOGS_UPLOAD_START", debugStr);

                if (arrayEmployeesLog.length() > 0)
                {
                    // Ids are kept in the same order as the batch so that only the records
                    // actually sent are passed for deletion.
                    Long[] toDelete = new Long[arrayEmployeesLog.length()];

                    for (int idx = 0; idx < arrayEmployeesLog.length(); idx++)
                    {
                        // put into array to upload
                        JSONObject obj = arrayEmployeesLog.getJSONObject(idx);
                        // A record missing any read field throws JSONException, which is caught
                        // below, so the whole batch fails and nothing is posted.
                        toDelete[idx] = obj.getLong("id");

                        // calculate checksum
                        String checksumDecrypted = "KT"
                            + obj.getString("date")
                            + obj.getString("adult")
                            + "KT"
                            + obj.getString("description")
                            + "KT"
                            + obj.getString("operation")
                            + obj.getString("customerCode")
                            + obj.getString("category");
                        String checksum = FormatUtils.md5(checksumDecrypted);
                        // Mutates the same objects later wrapped in dataToPost, so each posted
                        // record carries its checksum.
                        arrayEmployeesLog.getJSONObject(idx).put("checksum", checksum);
                    }

                    JSONObject dataToPost = new JSONObject();
                    // Request body has the shape {"userLogs": [ ...records with checksum... ]}.
                    dataToPost.put("userLogs", arrayEmployeesLog);

                    // data to post
                    String data = RequestUtils.buildPostParameters(dataToPost, RequestUtils.MimeType.JSON);

                    RequestResult result = RequestUtils.makeRequest(
                        App.getContext(),
                        "POST",
                        RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_mobileLogs)
                        , "application/json; charset=utf-8"
                        , data);

                    debugStr = Integer.toString(result.responseCode);
                    LogUtils.e("USERS_LOGS_UPLOAD_RESPONSE_CODE", debugStr);

                    // delete from db
                    if (result.responseCode == 200)
                    {
                        boolean res = UsersLogsUtils.employeeDelete(toDelete);
                        LogUtils.e("USERS_LOGS_UPLOAD_RES_DELETE", res ? "true" : "false");
                        // A failed delete also counts as failure, so the same rows are uploaded
                        // again on a later tick.
                        return res;
                    }

                    // else
                    return false;
                }
                else
                {
                    // An empty table counts as success, so no wait tick is set.
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached only after an exception, such as a JSON or network failure, which is treated
            // like a rejected upload.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            synchronized (UsersLogsServices.class)
            {
            // Clearing the reference lets the next timer tick start a new upload.
            sUploadUsersLogsTask = null;

            if (!result)
            {
                sUploadWaitTick = TICK_TO_WAIT_IF_ERROR;
            }
            }
        }

        @Override
        protected void onCancelled()
        {
            synchronized (UsersLogsServices.class)
            {
                // A cancelled task releases the slot without setting a wait tick.
                sUploadUsersLogsTask = null;
            }
        }
    }
}
