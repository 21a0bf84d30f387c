/*
 * Runs a five-second background scheduler that, on each tick, may start asynchronous jobs. The
 * jobs prune stale local photo and video files, upload one pending photo, upload one processed
 * video as a resumable multipart transfer, and transcode one queued video with LiTr, Transcoder or
 * ffmpeg, chosen by attempt number. Each job kind has a static tick countdown and a static
 * reference to its live task; a tick starts a job only when the countdown is zero and no earlier
 * task of that kind is alive, and each task clears its own reference when it finishes or is
 * cancelled. Upload tasks raise their countdown after a failure, with a longer pause for a
 * metrics-overflow error. Transcoding listeners write shared static progress fields that later
 * ticks read to detect a stalled engine. Nothing runs until enabledTimer_mediaServices(true) is
 * called.
 */
package com.obsatix.kindertap.services;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.helpers.InternalDBHelper;
import com.obsatix.kindertap.helpers.internalBD.VideoProcessingRow;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaVideoUtils;
import com.obsatix.kindertap.utils.ObsUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;
import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TransformationListener;
import com.linkedin.android.litr.analytics.TrackTransformationInfo;
import com.otaliastudios.transcoder.TranscoderListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one scheduler serves the whole process, and a tick never starts a second
 * task of a kind while the static reference to the earlier one is still set.
 */
public class MediaServices {

    /**
     * Tick length is 5,000 ms. Every *_TICK constant below is a duration divided by this value, so
     * changing it rescales those counts while their wall-clock meaning stays roughly the same.
     */
    private static final int MEDIA_SERVICES_PERIOD_MS = 1000 * 5;

    /**
     * 30 minutes / 5 s = 360 ticks. The countdown is reloaded on the tick that launches a cleanup,
     * and a cleanup runs only on the tick after the countdown reaches zero, so successive cleanups
     * start 361 ticks apart, about 30 minutes 5 seconds.
     */
    private static final int CLEAN_PHOTO_FILE_EVERY_TOT_TICK = (int)(1000 * 60 * 30 / MEDIA_SERVICES_PERIOD_MS);
    /**
     * Zero means a photo upload is attempted on every tick, as soon as the previous upload task
     * has cleared its reference.
     */
    private static final int UPLOAD_PHOTO_EVERY_TOT_TICK = 0;
    /**
     * 1 minute / 5 s = 12 ticks of pause after a failed photo upload, set by
     * UploadPhotoTask.onPostExecute.
     */
    private static final int UPLOAD_PHOTO_TICK_TO_WAIT_IF_ERROR = (int)(1000 * 60 * 1 / MEDIA_SERVICES_PERIOD_MS);
    /**
     * 10 minutes / 5 s = 120 ticks, used instead of the ordinary error pause when the server
     * reports the metrics-overflow error type.
     */
    private static final int UPLOAD_PHOTO_TICK_TO_WAIT_IF_METRICS_OVERFLOW_ERROR = (int)(1000 * 60 * 10 / MEDIA_SERVICES_PERIOD_MS);

    /**
     * 15 minutes / 5 s = 180 ticks between video cleanup runs.
     */
    private static final int CLEAN_VIDEO_FILE_EVERY_TOT_TICK = (int)(1000 * 60 * 15 / MEDIA_SERVICES_PERIOD_MS);
    /**
     * A video file must be at least this old, measured from its last-modified time, before cleanup
     * considers it. Photos use a fixed one-hour age instead.
     */
    private static final int CLEAN_VIDEO_FILE_AFTER_LAST_MODIFIED_MINUTES = 10;
    /**
     * As with photos, zero lets a new video upload start on any tick once no upload task is alive.
     */
    private static final int UPLOAD_VIDEO_EVERY_TOT_TICK = 0;
    /**
     * Video upload back-off mirrors the photo one: 12 ticks after an ordinary failure, and 120
     * ticks in the next constant after a metrics overflow.
     */
    private static final int UPLOAD_VIDEO_TICK_TO_WAIT_IF_ERROR = (int)(1000 * 60 * 1 / MEDIA_SERVICES_PERIOD_MS);
    private static final int UPLOAD_VIDEO_TICK_TO_WAIT_IF_METRICS_OVERFLOW_ERROR = (int)(1000 * 60 * 10 / MEDIA_SERVICES_PERIOD_MS);
    /**
     * Zero: a transcoding check runs on every tick, and the task itself decides whether an engine
     * is still busy.
     */
    private static final int TRANSCODING_VIDEO_EVERY_TOT_TICK = 0;

    /**
     * Stall threshold for LiTr and Transcoder jobs. A running job is treated as no longer running
     * when its reported progress has not changed between two ticks and its last progress callback
     * is older than this many minutes.
     */
    private static final int ABORT_TRANSCODING_PROCESS_IF_NO_PROGRESS_FOR_MINUTES = 10;

    /**
     * Non-null only while the scheduler is enabled; enabledTimer_mediaServices creates and cancels
     * it.
     */
    private static Timer sMediaTimer = null;
    /**
     * Each *WaitTick field counts the ticks left before its job may start again. Each task field
     * holds the live AsyncTask of that kind, or null. Tasks null their own reference in
     * onPostExecute and onCancelled, so the next due tick can start a new one.
     */
    private static int sCleanPhotoFilesWaitTick = 0;
    private static CleanPhotoFilesTask sCleanPhotoFilesTask = null;
    private static int sCleanVideoFilesWaitTick = 0;
    private static CleanVideoFilesTask sCleanVideoFilesTask = null;
    /**
     * The upload counters and upload task references are read and written under the MediaServices
     * class lock, both from the timer thread and from onPostExecute.
     */
    private static int sUploadVideoWaitTick = 0;
    private static UploadVideoTask sUploadVideoTask = null;
    private static int sTranscodingVideoWaitTick = 0;
    private static TranscodingVideoTask sTranscodingVideoTask = null;
    private static int sUploadPhotoWaitTick = 0;
    private static UploadPhotoTask sUploadPhotoTask = null;

    /**
     * Progress fields start at -1. *Progress is written by the engine listener, *Check holds the
     * progress seen at the previous stall check, and *LastUpdate is the time of the last callback
     * or engine start. TranscodingVideoTask compares them on each tick.
     */
    private static float sTranscodingLiTrProgress = -1;
    private static double sTranscodingLiTrProgressCheck = -1;
    private static Date sTranscodingLiTrProgressLastUpdate;
    private static double sTranscodingTranscoderProgress = -1;
    private static double sTranscodingTranscoderProgressCheck = -1;
    private static Date sTranscodingTranscoderProgressLastUpdate;
    /**
     * Set true by the engine's first start or progress callback. Cleared by a completion, cancel
     * or error callback, or by the stall check. While either flag is true and no stall is
     * detected, the transcoding task returns without starting new work.
     */
    private static boolean sTranscodingLiTrRunning = false;
    private static boolean sTranscodingTranscoderRunning = false;

    /**
     * Timer body, run every MEDIA_SERVICES_PERIOD_MS on the Timer's own thread. It only starts
     * tasks and never waits for them, so a tick ends quickly even while a long upload or transcode
     * is in progress.
     */
    public static class TickTimerTask extends TimerTask {
        @Override
        public void run() {
            LogUtils.i("MediasServices", "TICK");
            // Initialises the internal database helper with the application context on every tick,
            // before any task is started.
            InternalDBHelper.initialize(App.getContext());
            // Countdown pattern shared by every job: a positive counter is decremented and nothing
            // runs; at zero the counter is reloaded and the task starts if none is alive. With a
            // reload value of 360, cleanups run on ticks 1, 362, 723 and so on.
            if(sCleanPhotoFilesWaitTick > 0) { --sCleanPhotoFilesWaitTick; } else { sCleanPhotoFilesWaitTick = CLEAN_PHOTO_FILE_EVERY_TOT_TICK;
                // The counter has already been reloaded when a previous task is found still alive.
                // A long cleanup therefore delays the next attempt by a full period, not by one
                // tick.
                if(sCleanPhotoFilesTask==null) {
                    sCleanPhotoFilesTask = new CleanPhotoFilesTask();
                    // execute() uses AsyncTask's default serial executor, so the two cleanup tasks
                    // queue behind each other. The upload and transcoding tasks go to
                    // THREAD_POOL_EXECUTOR and can run alongside them.
                    sCleanPhotoFilesTask.execute();
                }
            }

            if(sCleanVideoFilesWaitTick > 0) { --sCleanVideoFilesWaitTick; } else { sCleanVideoFilesWaitTick = CLEAN_VIDEO_FILE_EVERY_TOT_TICK;
                if(sCleanVideoFilesTask==null) {
                    sCleanVideoFilesTask = new CleanVideoFilesTask();
                    sCleanVideoFilesTask.execute();
                }
            }

            // Photo upload is gated first by the App flag and then, when due, by connectivity.
            // With no connection the counter is reloaded with zero, so the upload is tried again
            // on the next tick.
            if(App.isMediaServiceUploadPhotoEnabled()) {
                // The lock makes the counter test, counter reload and task creation atomic with
                // respect to onPostExecute, which sets the back-off counter and clears the task
                // reference under the same lock.
                synchronized (MediaServices.class) {
                if(sUploadPhotoWaitTick > 0) { --sUploadPhotoWaitTick; } else { sUploadPhotoWaitTick = UPLOAD_PHOTO_EVERY_TOT_TICK;
                    if (sUploadPhotoTask == null && App.isConnected()) {
                        sUploadPhotoTask = new UploadPhotoTask();
                        sUploadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                }
            }

            // Same scheme as photo upload, with its own counter and task reference.
            if(App.isMediaServiceUploadVideoEnabled()){
                synchronized (MediaServices.class) {
                if(sUploadVideoWaitTick > 0) { --sUploadVideoWaitTick; } else { sUploadVideoWaitTick = UPLOAD_VIDEO_EVERY_TOT_TICK;
                    if (sUploadVideoTask == null && App.isConnected()){
                        sUploadVideoTask = new UploadVideoTask();
                        sUploadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                }
            }

            // Transcoding does not depend on connectivity, only on the App flag and on the absence
            // of a live transcoding task.
            if(App.isMediaServiceTranscodingVideoEnabled()) {
                if (sTranscodingVideoWaitTick > 0) { --sTranscodingVideoWaitTick; } else { sTranscodingVideoWaitTick = TRANSCODING_VIDEO_EVERY_TOT_TICK;
                    if(sTranscodingVideoTask==null) {
                        sTranscodingVideoTask = new TranscodingVideoTask();
                        sTranscodingVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    /**
     * Starts the tick scheduler on true, with the first tick immediately and then a tick every 5 s
     * at fixed rate; stops it on false. Repeated calls with the same value do nothing because of
     * the null checks. Cancelling the Timer stops future ticks but does not stop AsyncTasks
     * already started; their references are cleared later by their own callbacks.
     */
    public static void enabledTimer_mediaServices(boolean enabled) {
        if(enabled) {
            if (sMediaTimer== null) {
                sMediaTimer = new Timer();
                sMediaTimer.scheduleAtFixedRate(new TickTimerTask(), 0, MEDIA_SERVICES_PERIOD_MS);
            }
        } else {
            if (sMediaTimer!=null) {
                sMediaTimer.cancel();
                sMediaTimer = null;
            }
        }
    }

    /**
     * Removes photo files in the media photo directory that are at least one hour old and whose
     * media document is missing, hidden, or has no fileLocal field. A file whose path does not
     * contain a media id is left untouched.
     */
    private static class CleanPhotoFilesTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "CleanPhotoService";

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // The media id is looked for anywhere in the absolute path: ten word characters,
                // ".media.", eight digits, four word characters, ".", eight word characters. In
                // Java, \w already includes digits, so [\d\w] matches the same characters as \w.
                Pattern pattern = Pattern.compile("[\\d\\w]{10}\\.media\\.\\d{8}[\\d\\w]{4}\\.[\\d\\w]{8}");
                File dir = new File(FileUtils.getDirMediaPhoto());
                if (dir.exists() && dir.isDirectory()) {
                    // listFiles returns null on an I/O error or when the path is not a directory.
                    // The check below skips the scan in that case.
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file != null && file.exists()) {
                                // Age check in milliseconds against 3,600,000 ms. A photo modified
                                // 59 minutes ago is skipped this run and examined again at the
                                // next cleanup, about 30 minutes later.
                                if (FormatUtils.getCurrentDateTime().getTime() - new Date(file.lastModified()).getTime() >= 1000 * 60 * 60) {
                                    Matcher matcher = pattern.matcher(file.getAbsolutePath());
                                    // find() is used rather than matches() because the id is only
                                    // part of the path; group(0) is the first id found.
                                    if (matcher.find()) {
                                        String mediaId = matcher.group(0);
                                        // Looks up the media document by id. A null result means
                                        // the media no longer exists in the database.
                                        Map<String, Object> mediaData = DatabaseUtils.readDocument(mediaId);
                                        boolean deleteFile = false;
                                        // A file is deleted in three cases: no document; a
                                        // document flagged hidden; or a document without
                                        // fileLocal, the field the photo upload removes once the
                                        // file has been uploaded.
                                        if(mediaData == null) {
                                            deleteFile = true;
                                        } else {
                                            // The short-circuit means the Boolean cast is
                                            // evaluated only when the hidden key exists.
                                            if(mediaData.containsKey("hidden") && (Boolean) mediaData.get("hidden")) {
                                                deleteFile = true;
                                            } else {
                                                if(!mediaData.containsKey("fileLocal")) {
                                                    deleteFile = true;
                                                }
                                            }
                                        }

                                        if(deleteFile) {
                                            LogUtils.i(TAG, "Delete local file " + file.getAbsolutePath());
                                            FileUtils.delete(file);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The return value reaches only onPostExecute, which ignores it. Any exception
                // ends the scan early but still releases the task reference.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the main thread after doInBackground and clears the reference, so a later due
         * tick can start another cleanup.
         */
        protected void onPostExecute(Boolean actionResult) {
            sCleanPhotoFilesTask = null;
        }

        /**
         * Cancellation clears the reference too. Without this, the tick's null check would block
         * every later cleanup.
         */
        @Override
        protected void onCancelled() {
            sCleanPhotoFilesTask = null;
        }
    }

    /**
     * Applies the same selection rules as photo cleanup to the video directory, with a 10-minute
     * age threshold. For each deleted file it also deletes the video-processing entry, and at the
     * end it prunes old uploaded processing entries.
     */
    private static class CleanVideoFilesTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "CleanVideoService";

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                Pattern pattern = Pattern.compile("[\\d\\w]{10}\\.media\\.\\d{8}[\\d\\w]{4}\\.[\\d\\w]{8}");
                File dir = new File(FileUtils.getDirMediaVideo());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file != null && file.exists()) {
                                // Threshold is 1000 * 60 * 10 = 600,000 ms. A file modified 9
                                // minutes ago is kept until a later run.
                                if (FormatUtils.getCurrentDateTime().getTime() - new Date(file.lastModified()).getTime() >= 1000 * 60 * CLEAN_VIDEO_FILE_AFTER_LAST_MODIFIED_MINUTES) {
                                    Matcher matcher = pattern.matcher(file.getAbsolutePath());
                                    if (matcher.find()) {
                                        String mediaId = matcher.group(0);
                                        Map<String, Object> mediaData = DatabaseUtils.readDocument(mediaId);
                                        boolean deleteFile = false;
                                        if(mediaData == null) {
                                            deleteFile = true;
                                        } else {
                                            if(mediaData.containsKey("hidden") && (Boolean) mediaData.get("hidden")) {
                                                deleteFile = true;
                                            } else {
                                                if(!mediaData.containsKey("fileLocal")) {
                                                    deleteFile = true;
                                                }
                                            }
                                        }

                                        if(deleteFile) {
                                            LogUtils.i(TAG, "Delete local file " + file.getAbsolutePath());
                                            FileUtils.delete(file);
                                            // Also deletes the video-processing entry for the same
                                            // media id, the kind of row the upload and transcoding
                                            // tasks work from.
                                            MediaVideoUtils.deleteVideoProcessing(mediaId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs after the directory scan even when the directory is missing or empty, so
                // old uploaded entries are pruned on every run that throws no exception.
                MediaVideoUtils.deleteOldUploadedVideoProcessing();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onPostExecute(Boolean actionResult) {
            sCleanVideoFilesTask = null;
        }

        @Override
        protected void onCancelled() {
            sCleanVideoFilesTask = null;
        }
    }

    /**
     * Uploads one queued video per run as a multipart upload. A create request returns an uploadId
     * and per-part URLs; each part is sent with PUT in parallel; a complete request then sends the
     * collected ETags. Progress is saved after every part, so a later run resumes with only the
     * parts still missing.
     */
    private static class UploadVideoTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "UploadVideoService";
        /**
         * Assigned in doInBackground and read by the part workers for the file path and size, so
         * it must be set before any CallablePartUpload runs.
         */
        private VideoProcessingRow mVideoToUpload = null;
        /**
         * Error type returned by the server for a failed create or complete request. onPostExecute
         * uses it to choose the back-off length.
         */
        private String tErrorType = null;

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // null when nothing is waiting. The method then falls through to the final return
                // true, which leaves the counter at zero.
                mVideoToUpload = MediaVideoUtils.getVideoToUpload();
                LogUtils.i(TAG, "Videos to upload: " + ( mVideoToUpload == null ? "NO" : "YES"));
                if(mVideoToUpload != null) {
                    // When the file has vanished, the processing entry is dropped and true is
                    // returned, so no back-off is set.
                    if(!FileUtils.exists(mVideoToUpload.getFilePathToUpload())) {
                        MediaVideoUtils.deleteVideoProcessing(mVideoToUpload.mediaId);

                        LogUtils.w(TAG, "Upload aborted (file is missing - processing info was deleted) " + mVideoToUpload.mediaId);
                        return true;
                    }

                    LogUtils.i(TAG, "Attempts video upload " + mVideoToUpload.mediaId + " - " + FormatUtils.printDateTime(mVideoToUpload.dateTime));
                    // The attempt count is incremented before any network call, so attempts that
                    // fail midway are still counted.
                    MediaVideoUtils.saveVideoUploadAttempts(mVideoToUpload.mediaId,  mVideoToUpload.uploadAttempts + 1);

                    String currentCustomerCode = App.getCurrentCustomerCode();
                    // No customer code: returns false, which triggers the ordinary 12-tick pause.
                    if (currentCustomerCode == null) { return false; }

                    // Both the create and the complete request go to this endpoint; the operation
                    // field in the body tells them apart.
                    String requestURL = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_medias).replace("$CUSTOMER", currentCustomerCode);
                    JSONObject postDataJson = new JSONObject();
                    try {
                        postDataJson.put("key", mVideoToUpload.mediaId);
                        postDataJson.put("mediaType", "video");
                        postDataJson.put("operation", "create");
                        postDataJson.put("fileExt", mVideoToUpload.getFileExtToUpload());
                        postDataJson.put("fileSize", mVideoToUpload.getFileSizeToUpload());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String postData = RequestUtils.buildPostParameters(postDataJson, RequestUtils.MimeType.JSON);

                    // A multipart saved by an earlier run is reused only if it has a parseable
                    // date, a non-negative partsExpired in seconds, and date plus partsExpired
                    // still in the future. Example: a date of 10:00:00 with partsExpired 3600 is
                    // reused until 11:00:00; from then on it is discarded and a new create request
                    // is made.
                    JSONObject multipart = mVideoToUpload.uploadMultipart;
                    if(multipart != null) {
                        Date multipartDate = null;
                        int multipartPartsExpired = -1;
                        multipartDate =  FormatUtils.getDateTimeFromString(multipart.getString("date"));
                        multipartPartsExpired = multipart.optInt("partsExpired", -1);
                        if(multipartDate == null || multipartPartsExpired < 0) { multipart = null;
                            LogUtils.i(TAG, "Multipart data or expired not found: reset multipart information " + mVideoToUpload.mediaId);
                        } else {
                            multipartDate = DateUtils.addSeconds(multipartDate, multipartPartsExpired);
                            if(multipartDate.getTime() <= FormatUtils.getCurrentDateTime().getTime()) { multipart = null;
                                LogUtils.i(TAG, "Multipart expired: reset multipart information " + mVideoToUpload.mediaId);
                            }
                        }
                    }

                    // A failed create stores the server's error type and returns false. Nothing is
                    // saved, so the next run tries to create again.
                    if(multipart == null) { //Richiede la creazione di un multipart
                        LogUtils.i(TAG, "Request to create a multipart " + mVideoToUpload.mediaId);
                        RequestResult requestResult = RequestUtils.makeRequest(App.getContext(), "POST", requestURL, "application/json; charset=utf-8", postData);
                        LogUtils.i(TAG, "Request to create a multipart: response code " + requestResult.responseCode + " - " + mVideoToUpload.mediaId);
                        if(requestResult.error != RequestResult.RequestError.NO) { //Richiesta di creazione multipart NON riuscita
                            LogUtils.w(TAG, "Upload failed during request to create a multipart " + mVideoToUpload.mediaId + " - " + FormatUtils.printDateTime(mVideoToUpload.dateTime));
                            tErrorType = requestResult.errorType;
                            return false;
                        }
                        // The create response is persisted at once, so an interrupted run can
                        // resume with the same uploadId and part URLs while they remain valid.
                        multipart = requestResult.responseJSONObject;
                        MediaVideoUtils.saveVideoUploadMultipart(mVideoToUpload.mediaId, multipart);
                    }

                    LogUtils.i(TAG, "Multipart: " + multipart.toString());

                    // Missing or empty parts clear the stored multipart, so the next run requests
                    // a fresh one.
                    JSONArray partsJson = multipart.optJSONArray("parts");
                    if(partsJson == null || partsJson.length() == 0) { //Responso multipart non conforme
                        LogUtils.w(TAG, "Parts missing or empty in multipart data -> reset multipart information " + mVideoToUpload.mediaId);
                        MediaVideoUtils.saveVideoUploadMultipart(mVideoToUpload.mediaId, null);
                        return false;
                    }

                    // Parallelism is capped by
                    // App.MEDIA_VIDEO_UPLOAD_MAX_SIMULTANEOUS_PART_UPLOAD; extra parts wait in the
                    // pool's queue.
                    ExecutorService executor = Executors.newFixedThreadPool(App.MEDIA_VIDEO_UPLOAD_MAX_SIMULTANEOUS_PART_UPLOAD);
                    List<FutureTask<PartUploadResult>> partTaskList = new ArrayList<FutureTask<PartUploadResult>>();
                    // A part is enqueued only if it still has a url. Finished parts have their url
                    // replaced by an etag, and that state is saved. On a resumed run optString
                    // returns null for those parts, so they are skipped and only the unfinished
                    // parts are uploaded.
                    for(int partIndex = 0; partIndex<partsJson.length(); partIndex++) { //PREPARA I TASK DI UPLOAD DELLE SINGOLE PARTI
                        // partSize comes from the top-level multipart object and is the same for
                        // every part. The worker shortens the last part using the file size.
                        int partSize = multipart.optInt("partSize", -1);
                        int partNumber = partsJson.optJSONObject(partIndex).optInt("partNumber", -1);
                        String partURL = partsJson.optJSONObject(partIndex).optString("url", null);
                        if(partSize >= 0 && partNumber >= 0 && partURL != null) {
                            CallablePartUpload callablePartUpload = new CallablePartUpload(partIndex, partSize, partNumber, partURL);
                            FutureTask<PartUploadResult> partTask = new FutureTask<PartUploadResult>(callablePartUpload);
                            partTaskList.add(partTask);
                            executor.execute(partTask);
                            LogUtils.i(TAG, "Part " + partNumber + " upload: enqueued");
                        }
                    }

                    // Each failed part counts once. The total decides between stopping and sending
                    // the complete request.
                    int taskErrorNumber = 0;
                    // get() blocks until that part finishes, taking parts in list order, so every
                    // enqueued worker is awaited before the complete request. A worker that
                    // returned null makes the field access below throw, and the generic catch
                    // counts that as an error.
                    for(FutureTask<PartUploadResult> partTask : partTaskList) { //ASCOLTA I RISULTATI DEI TASK DI UPLOAD DELLE SINGOLE PARTI
                        try {
                            PartUploadResult partUploadResult = partTask.get();
                            String partETag = partUploadResult.partETag;
                            int partIndex  = partUploadResult.partIndex;
                            if(partETag != null) {
                                // The part's JSON entry is rewritten in place, with etag added and
                                // url removed. The whole multipart is saved after each part, so
                                // progress survives a crash or a failed sibling part.
                                partsJson.optJSONObject(partIndex).put("etag", partETag);
                                partsJson.optJSONObject(partIndex).remove("url");
                                multipart.put("parts", partsJson);
                                MediaVideoUtils.saveVideoUploadMultipart(mVideoToUpload.mediaId, multipart);
                            }
                        } catch(InterruptedException e) { ++taskErrorNumber;
                            LogUtils.i(TAG, "Updated parts: exception" + partsJson.toString());
                            e.printStackTrace();
                        } catch(ExecutionException e) { ++taskErrorNumber;
                            e.printStackTrace();
                        } catch(Exception e) { ++taskErrorNumber;
                            e.printStackTrace();
                        }
                    }

                    // Any failed part ends the run with false and no complete request. The saved
                    // etags let the next run upload only the remaining parts, as long as the
                    // stored multipart has not expired.
                    if(taskErrorNumber > 0) { //ERRORE SU UNO O PIU' TASK DI UPLOAD PARTI
                        executor.shutdown();
                        LogUtils.i(TAG, "Video upload: " + taskErrorNumber + " error occurred");
                        return false;
                    } else {
                        executor.shutdown();
                        LogUtils.i(TAG, "Updated parts: " + partsJson.toString());
                    }

                    // The complete request repeats key, type, extension and size. It adds the
                    // uploadId from the create response and sends the parts array, which now holds
                    // the etags gathered in this run and earlier ones.
                    JSONObject postDataJson2 = new JSONObject(); //RICHIESTA CHIUSURA MULTIPART
                    try {
                        postDataJson2.put("key", mVideoToUpload.mediaId);
                        postDataJson2.put("mediaType", "video");
                        postDataJson2.put("operation", "complete");
                        postDataJson2.put("fileExt", mVideoToUpload.getFileExtToUpload());
                        postDataJson2.put("fileSize", mVideoToUpload.getFileSizeToUpload());
                        postDataJson2.put("uploadId", multipart.optString("uploadId"));
                        postDataJson2.put("parts", partsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String postData2 = RequestUtils.buildPostParameters(postDataJson2, RequestUtils.MimeType.JSON);

                    LogUtils.i(TAG, "Request to complete a multipart " + mVideoToUpload.mediaId);
                    RequestResult requestResult = RequestUtils.makeRequest(App.getContext(), "POST", requestURL, "application/json; charset=utf-8", postData2);
                    LogUtils.i(TAG, "Request to complete a multipart: response code " + requestResult.responseCode + " - " + mVideoToUpload.mediaId);
                    if(requestResult.error != RequestResult.RequestError.NO) { //Richiesta di chiusura multipart NON riuscita
                        LogUtils.w(TAG, "Upload failed during request to complete a multipart " + mVideoToUpload.mediaId);
                        tErrorType = requestResult.errorType;
                        return false;
                    }

                    // Marks the processing entry as uploaded. This is reached only after a
                    // successful complete request.
                    MediaVideoUtils.saveVideoUploadedSuccessful(mVideoToUpload.mediaId);

                    LogUtils.i(TAG, "Video upload: successful " + mVideoToUpload.mediaId);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached when no video was queued; true means no back-off.
            return true;
        }

        /**
         * Runs on the main thread. On success the counter stays at zero, so the next video can
         * start on the next tick. On failure it sets 120 ticks (about 10 minutes) for a
         * metrics-overflow error and 12 ticks (about 1 minute) otherwise.
         */
        protected void onPostExecute(Boolean actionResult) {
            synchronized (MediaServices.class) {
            sUploadVideoTask = null;
            if(!actionResult) {
                // compareToIgnoreCase returning 0 is a case-insensitive equality test against the
                // enum constant's toString().
                if(tErrorType != null && tErrorType.compareToIgnoreCase(RequestUtils.ErrorType.GENERAL_METRICS_OVERFLOW.toString()) == 0) {
                    LogUtils.w(TAG, "Finish with error: Metrics overflow");
                    sUploadVideoWaitTick = UPLOAD_VIDEO_TICK_TO_WAIT_IF_METRICS_OVERFLOW_ERROR;
                } else {
                    if(tErrorType != null) {
                        LogUtils.w(TAG, "Finish with error: " +  tErrorType);
                    } else {
                        LogUtils.w(TAG, "Finish with error: General error");
                    }
                    sUploadVideoWaitTick = UPLOAD_VIDEO_TICK_TO_WAIT_IF_ERROR;
                }
            }
            }
        }

        /**
         * Cancellation clears the reference without setting a back-off.
         */
        @Override
        protected void onCancelled() {
            synchronized (MediaServices.class) {
                sUploadVideoTask = null;
            }
        }

        /**
         * Result of one part worker. partIndex points back into the parts array, so the ETag lands
         * in the right entry whatever order the workers finish in.
         */
        class PartUploadResult {
            int partIndex;
            String partETag;

            PartUploadResult(int partIndex, String partETag) {
                this.partIndex = partIndex;
                this.partETag = partETag;
            }
        }

        /**
         * Sends one byte range of mVideoToUpload's file to a pre-issued part URL with HTTP PUT and
         * returns its ETag. As an inner class, it reads the enclosing task's mVideoToUpload.
         */
        public class CallablePartUpload implements Callable<PartUploadResult> {

            private int partIndex;
            private int partSize;
            private int partNumber;
            private String partUrl;

            CallablePartUpload(int partIndex, int partSize, int partNumber, String partUrl) {
                this.partIndex = partIndex;
                this.partSize = partSize;
                this.partNumber = partNumber;
                this.partUrl = partUrl;
            }

            /**
             * Returns null on a non-200 response, and also on any exception after disconnecting
             * and closing the streams.
             */
            public PartUploadResult call() throws Exception {
                HttpsURLConnection httpsURLConnection = null;
                BufferedOutputStream bufferedOutputStream = null;
                RandomAccessFile inputRandomAccessFile = null;
                try {
                    File file = new File(mVideoToUpload.getFilePathToUpload());
                    URL url = new URL(partUrl);
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    // 12 s to connect and 60 s per read on the part connection.
                    httpsURLConnection.setConnectTimeout(12000);
                    httpsURLConnection.setReadTimeout(60000);
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setUseCaches(false);
                    httpsURLConnection.setRequestMethod("PUT");

                    Date dateStart = new Date();

                    // Part numbers start at 1. Example: a 26,214,400-byte file with partSize
                    // 10,485,760 gives part 3 a start of 20,971,520 and an end of 20,971,520 +
                    // min(10,485,760, 5,242,880) = 26,214,400, so the last part carries the
                    // remaining 5 MiB.
                    int startByte = (partNumber - 1) * partSize;
                    int endByte = startByte + Math.min(partSize, (int)(mVideoToUpload.getFileSizeToUpload() - startByte));

                    // The output buffer and the read buffer are both 512 KiB (524,288 bytes), so
                    // each loop pass moves at most one buffer.
                    bufferedOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream(), 524288);
                    inputRandomAccessFile = new RandomAccessFile(file, "r");
                    // seek places the file at the part's first byte; the loop then reads endByte -
                    // startByte bytes from there.
                    inputRandomAccessFile.seek(startByte);

                    byte[] buffer = new byte[524288];
                    int byteWritten = 0;

                    // Each read asks for the smaller of 512 KiB and the bytes still owed, so the
                    // last chunk never runs past the part boundary. Example: a 10 MiB part takes
                    // 20 passes of 524,288 bytes.
                    while (byteWritten < (endByte - startByte)) { //Upload buffers
                        int len2 = inputRandomAccessFile.read(buffer, 0, Math.min(524288, (endByte - startByte) - byteWritten));
                        byteWritten = byteWritten + len2;
                        bufferedOutputStream.write(buffer, 0, len2);
                        bufferedOutputStream.flush();
                    }

                    inputRandomAccessFile.close();
                    bufferedOutputStream.close();

                    LogUtils.i(TAG, String.format("Part " + partNumber + " upload: start upload (size %.2f/%.2f MB)", (endByte - startByte) / 1024.0 / 1024.0, mVideoToUpload.getFileSizeToUpload() / 1024.0 / 1024.0));

                    // getResponseCode waits for the server's answer to the body just written. The
                    // measured execution time therefore covers connecting, the body transfer and
                    // the response.
                    int responseCode = httpsURLConnection.getResponseCode(); //Analizza la risposta alla richiesta di upload
                    httpsURLConnection.disconnect();

                    long executionTimeSeconds = ((new Date().getTime() - dateStart.getTime()) / 1000);
                    LogUtils.i(TAG, "Part " + partNumber + " upload: response code " + responseCode + " (" + executionTimeSeconds + " sec)");

                    // Only 200 counts as success. The ETag header value becomes the part's etag in
                    // the complete request.
                    if(responseCode==200) {
                        String partETag = httpsURLConnection.getHeaderField("ETag");
                        return new PartUploadResult(partIndex, partETag);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // On failure the worker disconnects and closes both streams quietly, because
                    // the close calls on the normal path may not have been reached.
                    if(httpsURLConnection != null) { httpsURLConnection.disconnect();}
                    IOUtils.closeQuietly(inputRandomAccessFile);
                    IOUtils.closeQuietly(bufferedOutputStream);
                    LogUtils.w(TAG, "Part " + partNumber + " upload: exception");
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    /**
     * Picks the next queued video and transcodes it with LiTr, Transcoder or ffmpeg, depending on
     * the attempt number. LiTr and Transcoder are only prepared in doInBackground and started in
     * onPostExecute; their listeners update the shared progress fields. ffmpeg runs to completion
     * inside doInBackground.
     */
    private static class TranscodingVideoTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "TranscodingVideoService";
        private VideoProcessingRow mVideoToTranscode = null;
        /**
         * Set by doInBackground to tell onPostExecute which engine to start. Each branch sets at
         * most one flag before returning.
         */
        private boolean mLiTrTranscode = false;
        private TransformationListener mLiTrListener = null;
        private MediaTransformer mLiTrMediaTransformer = null;
        private boolean mTranscoderTranscode = false;
        private TranscoderListener mTranscoderListener = null;
        private boolean mFfmpegTranscode = false;

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // Stall check for LiTr, evaluated once per tick. Example: progress 0.42 is seen
                // and stored as the check value. If the next tick still sees 0.42 and the last
                // callback is more than 10 minutes old, the running flag is cleared and a new
                // transcode may begin. Otherwise the current progress is stored again and the task
                // ends with false.
                if(sTranscodingLiTrRunning) {  //Transcodifica con LiTr in corso: è considerata bloccata se l'avanzamento resta fermo sulla medesima % per più di X minuti
                    if(sTranscodingLiTrProgress == sTranscodingLiTrProgressCheck &&
                            (FormatUtils.getCurrentDateTime().getTime() - sTranscodingLiTrProgressLastUpdate.getTime() > 1000 * 60 * ABORT_TRANSCODING_PROCESS_IF_NO_PROGRESS_FOR_MINUTES)) {
                        sTranscodingLiTrRunning = false;
                    } else {
                        sTranscodingLiTrProgressCheck = sTranscodingLiTrProgress;
                        LogUtils.i(TAG, "Transcoding is already running with LiTr");
                        return false;
                    }
                }
                // The check value is reset once no LiTr job counts as running, so an old progress
                // figure cannot match the first progress of a new job.
                sTranscodingLiTrProgressCheck = -1; //Resetta l'avanzamento per il controllo

                // Same stall test for the Transcoder engine, using its own fields.
                if(sTranscodingTranscoderRunning) {  //Transcodifica con Transcoder in corso: è considerata bloccata se l'avanzamento resta fermo sulla medesima % per più di X minuti
                    if(sTranscodingTranscoderProgress == sTranscodingTranscoderProgressCheck &&
                            (FormatUtils.getCurrentDateTime().getTime() - sTranscodingTranscoderProgressLastUpdate.getTime() > 1000 * 60 * ABORT_TRANSCODING_PROCESS_IF_NO_PROGRESS_FOR_MINUTES)) {
                        sTranscodingTranscoderRunning = false;
                    } else {
                        sTranscodingTranscoderProgressCheck = sTranscodingTranscoderProgress;
                        LogUtils.i(TAG, "Transcoding is already running with Transcoder");
                        return false;
                    }
                }
                sTranscodingTranscoderProgressCheck = -1; //Resetta l'avanzamento per il controllo

                // Returns the next video entry needing transcoding, or null. With null the task
                // returns false without changing any state.
                mVideoToTranscode = MediaVideoUtils.getVideoToTranscode();
                LogUtils.i(TAG, "Videos to transcode: " + (mVideoToTranscode == null ? "NO" : "YES"));
                if(mVideoToTranscode != null) {
                    // An entry without a local file path is deleted rather than retried.
                    if(mVideoToTranscode.fileLocal == null) {
                        MediaVideoUtils.deleteVideoProcessing(mVideoToTranscode.mediaId);

                        LogUtils.w(TAG, "Transcoding aborted (file path is missing - processing info was deleted) " + mVideoToTranscode.mediaId);
                        return false;
                    }

                    long fileToTranscodeFileSize = FileUtils.getSize(mVideoToTranscode.fileLocal);
                    long deviceAvailableSpace = FileUtils.getAvailableMemorySize();
                    // Free space must exceed 1.4 times the source size. Example: a 500 MB source
                    // needs more than 700 MB free; otherwise the entry is marked failed and an
                    // ABORTED log entry is written.
                    if(fileToTranscodeFileSize*1.4 > deviceAvailableSpace) {
                        MediaVideoUtils.saveVideoTranscodedFailed(mVideoToTranscode.mediaId);
                        LogUtils.w(TAG, "Transcoding aborted (failed for not enough disk space) " + mVideoToTranscode.mediaId);
                        saveLogVideoTranscodingResult("ABORTED", mVideoToTranscode.mediaId, null, 0, 0, 0, "Failed for not enough disk space");
                        return false;
                    }

                    // Asks the VM for a garbage collection before a memory-heavy transcode starts.
                    System.gc();

                    // A fresh entry starts at attempt 1. Each attempt writes to its own output
                    // path from FileUtils.getTranscodedVideoPath, which receives the attempt
                    // number.
                    int transcodeAttemptCurrent =  mVideoToTranscode.transcodeAttempts + 1;
                    mVideoToTranscode.fileLocalTranscoded = FileUtils.getTranscodedVideoPath(mVideoToTranscode.mediaId, mVideoToTranscode.fileLocal, transcodeAttemptCurrent);

                    LogUtils.i(TAG, "Video transcoding: Attempt " + transcodeAttemptCurrent + " - " + mVideoToTranscode.mediaId + " - " + FormatUtils.printDateTime(mVideoToTranscode.dateTime));
                    // The rules object defines inclusive attempt ranges for each engine, tested in
                    // the order LiTr, Transcoder, ffmpeg. An attempt that falls in no range marks
                    // the entry failed. The attempt count is saved only inside a matching branch,
                    // before the engine starts.
                    App.MediaVideoTranscodingAttemptsRules transcodingAttemptsRules = new App.MediaVideoTranscodingAttemptsRules();
                    if(transcodeAttemptCurrent >= transcodingAttemptsRules.getStartAttempt_LiTr() && transcodeAttemptCurrent <= transcodingAttemptsRules.geEndAttempt_LiTr()) {
                        MediaVideoUtils.saveVideoTranscodeAttempts(mVideoToTranscode.mediaId, transcodeAttemptCurrent);

                        // Both LiTr and Transcoder are gated at API level 18; below it the entry
                        // is marked failed.
                        if(Build.VERSION.SDK_INT <18) {
                            MediaVideoUtils.saveVideoTranscodedFailed(mVideoToTranscode.mediaId);
                            LogUtils.w(TAG, "Transcoding with LiTr error (API < 18) " + mVideoToTranscode.mediaId);
                            return false;
                        }

                        // The listener outlives this method. It is passed to LiTr in
                        // onPostExecute, and its callbacks, not this task's return value, record
                        // the outcome.
                        mLiTrListener = new TransformationListener() {
                            Date dateStart = null;
                            // onStarted marks LiTr as running and stamps the last-update time,
                            // arming the stall check.
                            @Override
                            public void onStarted(String id) {
                                LogUtils.i(TAG, "Video transcoding: Started with LiTr");
                                dateStart = new Date();
                                sTranscodingLiTrProgressLastUpdate = FormatUtils.getCurrentDateTime();
                                sTranscodingLiTrRunning = true;
                            }

                            // Every progress callback refreshes both the value and the timestamp
                            // that the stall check compares.
                            @Override
                            public void onProgress(String id, float progress) {
                                LogUtils.i(TAG, "Video transcoding: Progress " + progress);
                                sTranscodingLiTrProgress = progress;
                                sTranscodingLiTrProgressLastUpdate = FormatUtils.getCurrentDateTime();
                            }

                            // Success saves the transcoded path on the entry, then releases the
                            // transformer and clears the running flag so a later tick can start
                            // another job.
                            @Override
                            public void onCompleted(String id, List<TrackTransformationInfo> trackTransformationInfos) {
                                MediaVideoUtils.saveVideoTranscodedSuccessful(mVideoToTranscode.mediaId, mVideoToTranscode.fileLocalTranscoded);

                                mLiTrMediaTransformer.release();
                                sTranscodingLiTrRunning = false;
                                // Execution time in whole seconds since onStarted, or 0 if
                                // onStarted never ran.
                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);

                                long mediaProcessedFileSize = FileUtils.getSize(mVideoToTranscode.fileLocalTranscoded);
                                long mediaFileSize = FileUtils.getSize(mVideoToTranscode.fileLocal);
                                LogUtils.i(TAG, String.format(Locale.getDefault(), "Video transcoding: Completed with LiTr - File size: %.2f/%.2f MB (%d sec)", mediaProcessedFileSize / 1024.0 / 1024.0, mediaFileSize / 1024.0 / 1024.0, executionTimeSeconds));

                                // The OK log entry carries the engine name, attempt number,
                                // duration and output size.
                                saveLogVideoTranscodingResult("OK", mVideoToTranscode.mediaId, "litr", transcodeAttemptCurrent, executionTimeSeconds, mediaProcessedFileSize, null);

                                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA_VIDEO_TRANSCODING, GoogleAnalyticsUtils.Action.INSERT);
                            }

                            // Cancel and error both release the transformer and clear the running
                            // flag, leaving the entry's transcoded state untouched; only the saved
                            // attempt count has changed.
                            @Override
                            public void onCancelled(String id, List<TrackTransformationInfo> trackTransformationInfos) {
                                mLiTrMediaTransformer.release();
                                sTranscodingLiTrRunning = false;
                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);

                                LogUtils.w(TAG, "Video transcoding: Canceled " + id);

                                saveLogVideoTranscodingResult("CANCELED", mVideoToTranscode.mediaId, "litr", transcodeAttemptCurrent, executionTimeSeconds,0, null);
                            }

                            @Override
                            public void onError(String id, Throwable error, List<TrackTransformationInfo> trackTransformationInfos) {
                                mLiTrMediaTransformer.release();
                                sTranscodingLiTrRunning = false;
                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);

                                LogUtils.w(TAG, "Video transcoding: Error " + id);
                                saveLogVideoTranscodingResult("ERROR", mVideoToTranscode.mediaId, "litr", transcodeAttemptCurrent, executionTimeSeconds, 0, null);
                            }
                        };

                        mLiTrTranscode = true;
                        return true;
                    } else if(transcodeAttemptCurrent >= transcodingAttemptsRules.getStartAttempt_Transcoder() && transcodeAttemptCurrent <= transcodingAttemptsRules.getEndAttempt_Transcoder()) {
                        MediaVideoUtils.saveVideoTranscodeAttempts(mVideoToTranscode.mediaId, transcodeAttemptCurrent);

                        if(Build.VERSION.SDK_INT <18) {
                            MediaVideoUtils.saveVideoTranscodedFailed(mVideoToTranscode.mediaId);
                            LogUtils.w(TAG, "Transcoding with Transcoder error (API < 18) " + mVideoToTranscode.mediaId);
                            return false;
                        }

                        // Transcoder gets no start callback here, so the first progress callback
                        // sets dateStart, the timestamp and the running flag.
                        mTranscoderListener = new TranscoderListener() {
                            Date dateStart = null;
                            @Override
                            public void onTranscodeProgress(double progress) {
                                if(dateStart==null) {
                                    LogUtils.i(TAG, "Video transcoding: Started with Transcoder ");
                                    dateStart = new Date();
                                    sTranscodingTranscoderProgressLastUpdate = FormatUtils.getCurrentDateTime();
                                    sTranscodingTranscoderRunning = true;
                                }

                                LogUtils.i(TAG, "Video transcoding: Progress  - " + progress);
                                sTranscodingTranscoderProgress = progress;
                                sTranscodingTranscoderProgressLastUpdate = FormatUtils.getCurrentDateTime();
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                // successCode 0 stores the output path. Any other code is logged
                                // as a transcode that was not needed and stores nothing. Both
                                // cases clear the running flag and write an OK log entry.
                                if(successCode == 0) {
                                    MediaVideoUtils.saveVideoTranscodedSuccessful(mVideoToTranscode.mediaId, mVideoToTranscode.fileLocalTranscoded);
                                    sTranscodingTranscoderRunning = false;
                                } else {
                                    LogUtils.i(TAG, "Video transcoding: not transcoded with Transcoder because there is not needed");
                                    sTranscodingTranscoderRunning = false;
                                }

                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);
                                long mediaProcessedFileSize = FileUtils.getSize(mVideoToTranscode.fileLocalTranscoded);
                                long mediaFileSize = FileUtils.getSize(mVideoToTranscode.fileLocal);
                                LogUtils.i(TAG, String.format(Locale.getDefault(), "Video transcoding: Completed with Transcoder - File size: %.2f/%.2f MB (%d sec)", mediaProcessedFileSize / 1024.0 / 1024.0, mediaFileSize / 1024.0 / 1024.0, executionTimeSeconds));

                                saveLogVideoTranscodingResult("OK", mVideoToTranscode.mediaId, "transcoder", transcodeAttemptCurrent, executionTimeSeconds, mediaProcessedFileSize, null);

                                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA_VIDEO_TRANSCODING, GoogleAnalyticsUtils.Action.INSERT);
                            }

                            // Cancel and failure clear the running flag and log the outcome,
                            // without changing the entry's transcoded state.
                            @Override
                            public void onTranscodeCanceled() {
                                sTranscodingTranscoderRunning = false;
                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);

                                LogUtils.w(TAG, "Video transcoding: Canceled");

                                saveLogVideoTranscodingResult("CANCELED", mVideoToTranscode.mediaId, "transcoder", transcodeAttemptCurrent, executionTimeSeconds,0, null);
                            }

                            @Override
                            public void onTranscodeFailed(Throwable exception) {
                                sTranscodingTranscoderRunning = false;
                                long executionTimeSeconds = dateStart==null ? 0 :  ((new Date().getTime() - dateStart.getTime()) / 1000);

                                LogUtils.w(TAG, "Video transcoding: Error");

                                saveLogVideoTranscodingResult("ERROR", mVideoToTranscode.mediaId, "transcoder", transcodeAttemptCurrent, executionTimeSeconds, 0, null);
                            }
                        };
                        mTranscoderTranscode = true;
                        return true;
                    } else if(transcodeAttemptCurrent >= transcodingAttemptsRules.getStartAttempt_ffmpeg() && transcodeAttemptCurrent <= transcodingAttemptsRules.getEndAttempt_ffmpeg()) { //Usa ffmpeg
                        MediaVideoUtils.saveVideoTranscodeAttempts(mVideoToTranscode.mediaId, transcodeAttemptCurrent);

                        LogUtils.i(TAG, "Video transcoding: Started with ffmpeg");
                        long executionTimeSeconds;
                        Date dateStart = new Date();

                        // Scales the video to fit inside 1280x1280 while keeping the aspect ratio,
                        // and crops each dimension down to an even number. Uses the ultrafast
                        // preset, 2800 kb/s video capped at 4800 kb/s, and 128 kb/s stereo audio
                        // at 44.1 kHz; -y overwrites an existing output file.
                        int rc = FFmpeg.execute("-y -i "+mVideoToTranscode.fileLocal +" " +
                                "-vf scale=w=1280:h=1280:force_original_aspect_ratio=decrease,crop=in_w/2*2:in_h/2*2 " +
                                "-preset ultrafast -b:v 2800k -b:a 128k -ac 2 -ar 44100 -maxrate 4800k -bufsize 4800k" +
                                " " +mVideoToTranscode.fileLocalTranscoded);
                        // Return code 0 is success and 255 is handled as a cancel. Any other value
                        // is an error, and the last ffmpeg output is printed to the log.
                        if (rc == 0) {
                            MediaVideoUtils.saveVideoTranscodedSuccessful(mVideoToTranscode.mediaId, mVideoToTranscode.fileLocalTranscoded);
                            executionTimeSeconds = ((new Date().getTime() - dateStart.getTime()) / 1000);
                            long mediaProcessedFileSize = FileUtils.getSize(mVideoToTranscode.fileLocalTranscoded);
                            long mediaFileSize = FileUtils.getSize(mVideoToTranscode.fileLocal);
                            LogUtils.i(TAG, String.format(Locale.getDefault(), "Video transcoding: Completed with ffmpeg - File size: %.2f/%.2f MB (%d sec)", mediaProcessedFileSize / 1024.0 / 1024.0, mediaFileSize / 1024.0 / 1024.0, executionTimeSeconds));

                            saveLogVideoTranscodingResult("OK", mVideoToTranscode.mediaId, "ffmpeg", transcodeAttemptCurrent, executionTimeSeconds, mediaProcessedFileSize, null);

                            GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA_VIDEO_TRANSCODING, GoogleAnalyticsUtils.Action.INSERT);
                        } else if (rc == 255) {
                            executionTimeSeconds = ((new Date().getTime() - dateStart.getTime()) / 1000);
                            LogUtils.w(TAG, "Video transcoding: Canceled");
                            saveLogVideoTranscodingResult("CANCELED", mVideoToTranscode.mediaId, "ffmpeg", transcodeAttemptCurrent, executionTimeSeconds,0, null);
                        } else {
                            executionTimeSeconds = ((new Date().getTime() - dateStart.getTime()) / 1000);
                            LogUtils.w(TAG, String.format(Locale.getDefault(), "Video transcoding: Error with rc=%d and the output below", rc));
                            Config.printLastCommandOutput(Log.INFO);
                            saveLogVideoTranscodingResult("ERROR", mVideoToTranscode.mediaId, "ffmpeg", transcodeAttemptCurrent, executionTimeSeconds, 0, "rc=" + rc);
                        }

                        // True is returned whatever rc was; onPostExecute starts nothing for
                        // ffmpeg.
                        mFfmpegTranscode = true;
                        return true;
                    } else {
                        // No engine range contains this attempt, so the entry is marked failed and
                        // an ERROR analytics event is sent. The logged count is the number of
                        // attempts already made, one less than the current attempt.
                        MediaVideoUtils.saveVideoTranscodedFailed(mVideoToTranscode.mediaId);
                        LogUtils.w(TAG, "Transcoding aborted (failed for " + mVideoToTranscode.transcodeAttempts + " attempts) " + mVideoToTranscode.mediaId);
                        saveLogVideoTranscodingResult("ABORTED", mVideoToTranscode.mediaId, null, 0, 0, 0, "Failed for " + mVideoToTranscode.transcodeAttempts + " attempts");

                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA_VIDEO_TRANSCODING, GoogleAnalyticsUtils.Action.ERROR);
                        return false;
                    }
                }
                // Reached when no video was queued.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the main thread, where the LiTr or Transcoder job is started. The last-update
         * time is refreshed first, so the stall check has a current baseline before any callback
         * arrives. The task reference is cleared in every case, so the next tick runs the stall
         * checks again.
         */
        protected void onPostExecute(Boolean actionResult) {
            if (actionResult) {
                if (mLiTrTranscode) {
                    sTranscodingLiTrProgressLastUpdate = FormatUtils.getCurrentDateTime();
                    // The returned transformer is kept so the LiTr callbacks can release it.
                    mLiTrMediaTransformer = MediaVideoUtils.startVideoTranscodingWithLiTr(TAG, mVideoToTranscode.mediaId, mVideoToTranscode.fileLocal, mVideoToTranscode.fileLocalTranscoded, mLiTrListener);
                }

                if (mTranscoderTranscode) {
                    sTranscodingTranscoderProgressLastUpdate = FormatUtils.getCurrentDateTime();
                    MediaVideoUtils.startVideoTranscodingWithTranscoder(TAG, mVideoToTranscode.mediaId, mVideoToTranscode.fileLocal, mVideoToTranscode.fileLocalTranscoded, mTranscoderListener);
                }
            }
            sTranscodingVideoTask = null;
        }

        @Override
        protected void onCancelled() {
            sTranscodingVideoTask = null;
        }

        /**
         * Builds one JSON entry per outcome and writes it with UsersLogsUtils.employeeWrite under
         * the VIDEO_TRANSCODING category. A null method or null error becomes an empty string. The
         * nested device object records the App GUID, manufacturer, model, SDK level, free space
         * and app version.
         */
        private void saveLogVideoTranscodingResult(String result, String mediaId, String transcodingMethod, int transcodeAttempts, long executionTimeSeconds, long fileSize, String executionError) {
            MediaInfo mediaInfo = new MediaInfo(mediaId);

            JSONObject payloadItemJson = new JSONObject();
            JSONObject payloadDeviceJson = new JSONObject();
            try {
                payloadItemJson.put("result", result);
                payloadItemJson.put("mediaId", mediaId);
                // Duration and size come from a MediaInfo built for the media id. The output size
                // is the separate fileSize argument.
                payloadItemJson.put("videoDuration", mediaInfo.getDuration());
                payloadItemJson.put("videoSize", mediaInfo.getFileSize());
                payloadItemJson.put("method", transcodingMethod == null ? "" : transcodingMethod);
                payloadItemJson.put("attempt", transcodeAttempts);
                payloadItemJson.put("executionTime", executionTimeSeconds);
                payloadItemJson.put("size", fileSize);
                payloadItemJson.put("errorInfo", executionError == null ? "" : executionError);

                payloadDeviceJson.put("sn", App.getGUID());
                payloadDeviceJson.put("manufacturer", App.getDeviceManufacturer());
                payloadDeviceJson.put("model", App.getDeviceModel());
                payloadDeviceJson.put("sdk", Build.VERSION.SDK_INT);
                payloadDeviceJson.put("availableSize", FileUtils.getAvailableMemorySize());
                payloadDeviceJson.put("appVersion", App.getVersionName());
                payloadItemJson.put("device", payloadDeviceJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.EXECUTE, UsersLogsUtils.Category.VIDEO_TRANSCODING, payloadItemJson.toString());
        }
    }

    /**
     * Uploads at most one photo per run, taken from the media returned by
     * DatabaseQuery.mediaNotUploadedByDeviceSerialNumber_allData. On success the document points
     * to the returned URL, the local copy is deleted, and observations referencing the media are
     * updated. On failure, mErrorType steers the back-off in onPostExecute.
     */
    private static class UploadPhotoTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "UploadPhotoService";
        private boolean mOffline = false;
        private boolean mNotReachable = false;
        private boolean mTimeout = false;
        private String mMediaId = null;
        /**
         * Server error type from a failed upload response. It is compared with AUTH_BAD_TOKEN here
         * and with GENERAL_METRICS_OVERFLOW in onPostExecute.
         */
        private String mErrorType = null;

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // The not-uploaded list is filtered down to entries whose mediaType parses as
                // PHOTO; entries without mediaType are ignored.
                List<Map<String, Object>> mediaNotUploaded = DatabaseQuery.mediaNotUploadedByDeviceSerialNumber_allData();
                if(mediaNotUploaded!=null) {
                    if(mediaNotUploaded.size() > 0) {
                        List<Map<String, Object>> mediaNotUploadedIsPhoto = new ArrayList<Map<String, Object>>();
                        for (Map<String, Object> mediaToUpload : mediaNotUploaded) {
                            if (mediaToUpload.containsKey("mediaType")) {
                                if (MediaInfo.parseMediaType((String)mediaToUpload.get("mediaType")) == MediaInfo.MediaType.PHOTO) {
                                    mediaNotUploadedIsPhoto.add(mediaToUpload);
                                }
                            }
                        }

                        LogUtils.i(TAG, "Photos to upload: " + mediaNotUploadedIsPhoto.size());
                        if(mediaNotUploadedIsPhoto.size() > 0) {
                            // Only the first photo is handled. The rest wait for later ticks,
                            // which start as soon as this task ends because the upload period is
                            // zero.
                            Map<String, Object> mediaToUpload = mediaNotUploadedIsPhoto.get(0);
                            mMediaId = (String)mediaToUpload.get("id");
                            String fileLocal = (String)mediaToUpload.get("fileLocal");

                            // Opening the stream doubles as an existence check:
                            // FileNotFoundException sets fileLocal to null.
                            FileInputStream fileInputStream = null;
                            try {
                                fileInputStream = new FileInputStream(fileLocal);
                            } catch (FileNotFoundException e) {
                                fileLocal = null;
                            }

                            // A missing file flags the document with fileLocalError and returns
                            // whether that update succeeded. A later successful upload removes the
                            // flag again.
                            if(fileLocal == null) {
                                LogUtils.w(TAG, "Upload aborted (local file is missing) " + mMediaId);
                                Map<String, Object> mediaDocument = DatabaseUtils.readDocument(mMediaId);
                                if(mediaDocument != null) {
                                    mediaDocument.put("fileLocalError", true);
                                    return DatabaseUtils.updateDocument(mMediaId, mediaDocument);
                                } else {
                                    LogUtils.w(TAG, "Upload aborted (local file is missing) " + mMediaId);
                                    return true;
                                }
                            }

                            String fileExt = FileUtils.getExtension(fileLocal);
                            String fileMimeType = FileUtils.getFileMimeType(fileExt);
                            // The stored date is parsed in the database format and re-emitted as
                            // ISO 8601 for the upload request.
                            String dateTimeString = FormatUtils.getISO8601(FormatUtils.getDateTimeFromString_dbFormat((String)mediaToUpload.get("date")));

                            String currentCustomerCode = App.getCurrentCustomerCode();
                            // The stream opened above must be closed on every exit. This early
                            // return and the catch blocks below close it themselves, and the
                            // finally block covers the remaining paths.
                            if (currentCustomerCode == null) { IOUtils.closeQuietly(fileInputStream); return false; }

                            LogUtils.i(TAG, "Photo upload: started " + mMediaId + " - " + dateTimeString + " - (ext: " + fileExt + " - mimeType: " + fileMimeType + ")");

                            HttpURLConnection httpURLConnection = null;
                            try {
                                final String uploadMediaURL = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_medias).replace("$CUSTOMER", currentCustomerCode);
                                // uploadMedia returns the connection whose response is read below.
                                // OutOfMemoryError is caught as well as IOException; both end the
                                // run with false.
                                httpURLConnection = (HttpURLConnection) RequestUtils.uploadMedia(uploadMediaURL, mMediaId, dateTimeString, fileExt, fileMimeType, fileInputStream);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                IOUtils.closeQuietly(fileInputStream);
                                return false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                IOUtils.closeQuietly(fileInputStream);
                                return false;
                            }

                            try {
                                int responseCode = httpURLConnection.getResponseCode(); //Analizza la risposta alla richiesta di upload
                                LogUtils.i(TAG, "Photo upload: response code " + responseCode + " - " + mMediaId);

                                InputStream responseStream;
                                // 2xx responses are read from the input stream and others from the
                                // error stream, so the server's JSON body is available either way.
                                if (responseCode >= 200 && responseCode <= 299) {
                                    responseStream = httpURLConnection.getInputStream();
                                } else {
                                    responseStream = httpURLConnection.getErrorStream();
                                }
                                JSONObject responseJson = null;
                                if (responseStream != null) {
                                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream));
                                    StringBuilder responseStrBuilder = new StringBuilder();

                                    String inputStr;
                                    while ((inputStr = streamReader.readLine()) != null) {
                                        responseStrBuilder.append(inputStr);
                                    }

                                    // A non-JSON body makes this constructor throw, and the
                                    // generic catch below turns that into false.
                                    responseJson = new JSONObject(responseStrBuilder.toString()); // Analizza la stringa risultante JSON
                                }

                                // Success needs code 200 and a non-empty url. getString throws if
                                // url is absent, and the generic catch turns that into false.
                                if (responseCode == 200) { //Upload concluso con successo
                                    if (responseJson != null && responseJson.getString("url") != null && !responseJson.getString("url").isEmpty()) {
                                        LogUtils.i(TAG, "Photo upload: successful " + mMediaId);
                                        Map<String, Object> mediaDocument = DatabaseUtils.readDocument(mMediaId);
                                        // The upload succeeded but the document is gone, so true
                                        // is returned and no back-off follows.
                                        if(mediaDocument == null) {
                                            LogUtils.w(TAG, "Error during update document after photo upload successful " + mMediaId);
                                            return true;
                                        }
                                        // The document is switched from "fileLocal" to the remote
                                        // "file" URL, and the local copy is deleted once that is saved.
                                        String fileLocalUploaded = (String)mediaDocument.get("fileLocal");
                                        mediaDocument.remove("fileLocal");
                                        mediaDocument.remove("fileLocalError");
                                        mediaDocument.remove("device");
                                        mediaDocument.put("file", responseJson.getString("url"));
                                        boolean success = DatabaseUtils.updateDocument(mMediaId, mediaDocument);
                                        // A document with no fileLocal value leaves nothing to
                                        // delete.
                                        if(success && fileLocalUploaded != null) {
                                            FileUtils.delete(fileLocalUploaded);
                                        }

                                        //Update eventuale obs associati per il campo "file" del media
                                        List<String> obsIdToUpdateList = DatabaseQuery.obsIdByMediaIdToUpdate_mainData(mMediaId);
                                        // Each observation that references this media is reloaded.
                                        // Its values are passed through
                                        // ObsUtils.updateMediasFileAndGetMediasToUpdateList, and
                                        // the result goes to updateObs_mediasInfo together with
                                        // those values.
                                        if(obsIdToUpdateList != null && !obsIdToUpdateList.isEmpty()) {
                                            for (String keyid: obsIdToUpdateList) {
                                                LogUtils.i(TAG, "Update media file property for obs " + keyid);
                                                ObsInfo obsInfo = new ObsInfo(keyid);
                                                ArrayList<HashMap<String, Object>> pageValuesJson = obsInfo.getValuesJson();
                                                ArrayList<String> mediaIdList = ObsUtils.updateMediasFileAndGetMediasToUpdateList(pageValuesJson);
                                                ObsUtils.updateObs_mediasInfo(MainActivity.getAdultEdit(), obsInfo, pageValuesJson, mediaIdList);
                                            }
                                        }

                                        // The upload itself succeeded, so a failed document update
                                        // is only logged and the run still returns true.
                                        if(!success) {
                                            LogUtils.w(TAG, "Error during update document after photo upload successful " + mMediaId);
                                        }
                                        return true;
                                    } else {
                                        LogUtils.w(TAG, "Photo upload: error - Url is missing in response " + mMediaId);
                                        return false;
                                    }
                                } else { //Upload NON riuscito
                                    // getString throws when type is missing; the generic catch
                                    // then returns false before mErrorType is set.
                                    if (responseJson != null && responseJson.getString("type") != null) {
                                        mErrorType = responseJson.getString("type");
                                    }

                                    if (mErrorType != null && mErrorType.length() > 0) {
                                        if (mErrorType.compareToIgnoreCase(RequestUtils.ErrorType.AUTH_BAD_TOKEN.toString()) == 0) {
                                            // AUTH_BAD_TOKEN sets a stored preference flag; the
                                            // run still ends with false and the ordinary pause.
                                            PreferenceUtils.setBooleanValue(R.string.preference_api_request_bad_token_boolean, true);
                                        }
                                    }

                                    return false;
                                }
                            } catch (SocketTimeoutException e) {
                                e.printStackTrace();
                                mTimeout = true;
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            } finally {
                                // finally runs on every return from this try, success included, so
                                // the connection is disconnected and the stream closed.
                                if (httpURLConnection != null) {
                                    httpURLConnection.disconnect();
                                }
                                IOUtils.closeQuietly(fileInputStream);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions outside the upload block, such as a failing database query, land here
                // and end the run with false.
                mOffline = true;
                return false;
            }
            // Reached when nothing needed uploading; true keeps the counter at zero.
            return true;
        }

        /**
         * Main thread. On failure it logs the error type and media id, then sets 120 ticks for a
         * metrics overflow or 12 ticks otherwise. On success the counter is left alone, so the
         * next photo goes out on the next tick.
         */
        protected void onPostExecute(Boolean actionResult) {
            synchronized (MediaServices.class) {
            sUploadPhotoTask = null;
            if(!actionResult) {
                LogUtils.w(TAG, "Upload error: " + (mErrorType==null ? "general" : mErrorType) + " - " + (mMediaId==null ? "" : mMediaId));
                if (mErrorType != null && mErrorType.compareToIgnoreCase(RequestUtils.ErrorType.GENERAL_METRICS_OVERFLOW.toString()) == 0) {
                    sUploadPhotoWaitTick = UPLOAD_PHOTO_TICK_TO_WAIT_IF_METRICS_OVERFLOW_ERROR;
                } else {
                    sUploadPhotoWaitTick = UPLOAD_PHOTO_TICK_TO_WAIT_IF_ERROR;
                }
            }
            }
        }

        /**
         * Cancellation clears the reference under the lock without setting a back-off.
         */
        @Override
        protected void onCancelled() {
            synchronized (MediaServices.class) {
                sUploadPhotoTask = null;
            }
        }
    }
}
