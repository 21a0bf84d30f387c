package com.obsatix.kindertap.services;

import android.os.AsyncTask;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles file upload service tasks
 *
 * <br><br>
 * How to use UploadService:
 * <br>- Create object <b><u>UploadService.Item</u></b> using a key that identifies uniquely the
 * upload
 * <br>- Use UploadService.startUpload() to start upload file
 * <br>- Use <b>UploadService.OnUploadChangeListener</b> E <b>UploadService.addOnUploadChangeListener()</b>
 * to subscribe to upload progress notifications
 * <br>- Use <b>UploadService.removeOnUploadChangeListener()</b>
 * to unsubscribe to upload progress notifications
 * <br><br>
 * The file created locally with the path UploadService.Item.getFilePath () is not deleted after
 * the upload. To delete
 * the file, see the UploadService.Item.deleteLocalFile() method. To prevent file deletion use the
 * UploadService.Item.setPreventDeletionOfLocalFile() method. To delete the file locally
 * immediately after upload use the UploadService.Item.setDeleteLocalFileAfterUpload() method.
 * <br><br>
 * The file is sent in parts to the signed urls received on the request to create the upload.
 * Each part is attempted at most 6 times.
 */
@SuppressWarnings( { "JavaDoc", "unused", "BooleanMethodIsAlwaysInverted", "WeakerAccess" } )
public final class UploadService {

    /*
     Tags
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Tag identifies current class in logs
     */
    private static final String TAG = "UploadService";


    /*
     Enuns
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Status of uploaded files and enqueued
     */
    public enum UploadStatus {
        /**
         * Normal flow is PENDING in startUpload, UPLOADING in onPreExecute, then COMPLETED or
         * ERROR. A COMPLETED item turns into ERROR when its parts expire.
         */
        PENDING,
        UPLOADING,
        COMPLETED,
        ERROR,
    }

    /**
     * Type or scope of loaded file
     */
    public enum Scope {
        /**
         * ND on an item means it is delivered to listeners of every scope. ND on a listener means
         * it receives only ND items.
         */
        ND,
        MESSAGING_ATTACHMENT,
        PROFILE_PICTURE,
    }

    /**
     * Possible types of upload error
     */
    public enum ErrorType {
        /**
         * FILE_NOT_EXISTS is set before any request. METRICS_OVERFLOW and MEDIAS_MAX_SIZE come
         * from the server's error type. MAX_ATTEMPTS covers any part failure. PARTS_EXPIRED is set
         * only when the status is read.
         */
        FILE_NOT_EXISTS,
        METRICS_OVERFLOW,
        MEDIAS_MAX_SIZE,
        GENERAL_ERROR,
        MAX_ATTEMPTS,
        CANCELLED,
        PARTS_EXPIRED
    }


    /*
     Static UploadService variables
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * List of uploads registered and enqueued
     */
    private static final ArrayList<Item> sItemQueue = new ArrayList<>();

    /**
     * List of interested subscribe notifications of changes upload status.
     */
    private static HashMap<UploadService.Scope, ArrayList<UploadService.OnUploadChangeListener>> mOnUploadChangeListeners;


    /*
     Constants
     ---------------------------------------------------------------------------------------------------------------
     */

    static final int PART_UPLOAD_DELAY_BEFORE_SUBSEQUENT_ATTEMPTS_MS = 5 * 1000;
    // Total tries per part, including the first one, not extra retries.
    static final int PART_UPLOAD_MAX_ATTEMPTS = 6;


    /*
     Class UploadService.OnUploadChangeListener
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * To subscribe to upload progress notifications, instantiate this interface. This interface
     * must be
     * registered by UploadService.addOnUploadChangeListener() whenever an upload is requested. Only
     * use the Activity is alive
     * <br><br>
     * To unsubscribe to alter notifications, use the UploadService.removeOnUploadChangeListener()
     * method
     */
    public interface OnUploadChangeListener {

        /**
         * Return when an upload was registered and enqueued.
         *
         * @param item UploadService.Item object owner of method
         */
        void onUploadEnqueued( Item item );

        /**
         * Return when an upload started
         *
         * @param item UploadService.Item object owner of method
         */
        void onUploadStarted( Item item );

        /**
         * Return when a scheduled upload was completed successfully
         *
         * @param item UploadService.Item object owner of method
         */
        void onUploadCompleted( Item item );

        /**
         * Return in case of scheduled loading error
         *
         * @param item UploadService.Item object owner of method
         */
        void onUploadError( Item item );
    }


    /*
     Class PartUploadResult
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Result (after sending) upload of a part
     */
    static class PartUploadResult {

        /**
         * Part  index
         */
        private final int mPartIndex;

        /**
         * ETag returned for the uploaded part
         */
        private final String mPartETag;


        /**
         * PartUploadResult constructor
         *
         * @param partIndex Part  index
         * @param partETag  ETag returned for the uploaded part
         */
        PartUploadResult(int partIndex, String partETag) {
            mPartIndex   = partIndex;
            mPartETag    = partETag;
        }
    }


    /*
     Class UploadService.Item
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Item controlled by UploadService
     */
    public static class Item {

        /**
         * Identifier that uniquely identifies the Item
         */
        private final String mId;

        /**
         * Local file path (full) to be sent.
         */
        private final String mFilePath;

        /**
         * File name.
         */
        private String mFileName;

        /**
         * File extension.
         */
        private String mFileExt;

        /**
         * File Size
         */
        private final long mFileSize;

        /**
         * Upload status
         */
        private UploadStatus mStatus = UploadStatus.PENDING;

        /**
         * Original Url for request to create upload and receive AWS signed urls
         */
        private String mRequestUrl;

        /**
         * Url parameters to be sent on request to create upload and receive AWS signed urls
         */
        private HashMap<String, Object> mRequestUrlParameters;

        /**
         * Body parameters to be sent on request to create upload and receive AWS signed urls
         */
        private HashMap<String, Object> mRequestBodyParameters;

        /**
         * Key that received after creating "multiparts" on request to create upload and receive AWS
         * signed urls
         */
        private String mRequestResultKey;

        /**
         * UploadId that received after creating "multiparts" on request to create upload and
         * receive AWS signed urls
         */
        private String mRequestResultUploadId;

        /**
         * Parts that received after creating "multiparts" on request to create upload and receive
         * AWS signed urls
         */
        private ArrayList<HashMap<String, Object>> mRequestResultParts;

        /**
         * Expiration date and time of received "parts" after creating "multiparts" on request to
         * create upload and
         * receive AWS signed urls
         */
        private Date mRequestPartsExpires;

        /**
         * Upload start date and time
         */
        private Date mUploadingStartAt;

        /**
         * Upload Progress
         */
        private float mUploadingProgress;

        /**
         * Type or scope of loaded file
         */
        private Scope mScope = Scope.ND;

        /**
         * Indicates if developer wishes to prevent deletion of local file
         */
        private boolean mPreventDeletionOfLocalFile = false;

        /**
         * Indicates if developer wishes to delete local file after upload
         */
        private boolean mDeleteLocalFileAfterUpload = false;

        /**
         * Task executing uploads
         */
        private UploadTask mUploadTask;

        /**
         * Type of upload error
         */
        private ErrorType mErrorType   = null;


        /**
         * Item constructor
         *
         * @param id       String key identifies uniquely the upload item
         * @param filepath local file path (full) to be sent
         */
        public Item(String id, String filepath) {
            // Name, extension and size are read from the path once. mFileSize stays fixed, and
            // part slicing uses it even if the file changes later.
            mId       = id;
            mFilePath = filepath;
            mFileName = FileUtils.getFilenameWithExtension(filepath);
            mFileExt  = FileUtils.getExtension(filepath);
            mFileSize = FileUtils.getSize(filepath);
        }


        /**
         * Compare if this object is equivalent to the other
         *
         * @param obj object to be compared
         *
         * @return true if objects are equivalent otherwise false
         */
        @Override
        public boolean equals(Object obj) {
            if( this == obj ) return true;
            if( (obj == null) || (getClass() != obj.getClass()) ) return false;

            Item other = (Item) obj;
            // Ids compare ignoring case. Two distinct items with a null id are never equal, though
            // an item always equals itself.
            if( (mId != null) && (other.mId != null) )
                return Objects.equals(mId.toLowerCase(), other.mId.toLowerCase());
            else return false;
        }


        /**
         * Set the file name of the file to be sent
         *
         * @param filename file name of the file that will be sent.
         *
         * @return Current object
         */
        public Item setFileName(String filename) {
            mFileName = filename;
            return this;
        }

        /**
         * Set the file extension of the file to be sent
         *
         * @param fileExt file extension of the file that will be sent.
         *
         * @return Current object
         */
        public Item setFileExt(String fileExt) {
            mFileExt = fileExt;
            return this;
        }

        /**
         * Set the file type or scope
         *
         * @param scope file type or scope.
         *
         * @return Current object
         */
        public Item setScope(Scope scope) {
            mScope = scope;
            return this;
        }

        /**
         * Set the url for request to create upload and receive AWS signed urls
         *
         * @param url original url for request to create upload and receive AWS signed urls
         *
         * @return Current object
         */
        public Item setRequestUrl(String url) {
            mRequestUrl = url;
            return this;
        }

        /**
         * Set the url parameters to be sent on request to create upload and receive AWS signed urls
         *
         * @param urlParameters url parameters to be sent on request to create upload and receive
         *                      AWS signed urls
         *
         * @return Current object
         */
        public Item setRequestUrlParameters(HashMap<String, Object> urlParameters) {
            mRequestUrlParameters = urlParameters;
            return this;
        }

        /**
         * Set the body parameters to be sent on request to create upload and receive AWS signed urls
         *
         * @param bodyParameters body parameters to be sent on request to create upload and receive
         *                       AWS signed urls
         *
         * @return Current object
         */
        public Item setRequestBodyParameters(HashMap<String, Object> bodyParameters) {
            mRequestBodyParameters = bodyParameters;
            return this;
        }

        /**
         * Set if will prevent deletion of local file
         *
         * @param preventDeletionOfLocalFile true no prevent deletion of file otherwise false (default
         *                                   value)
         *
         * @return Current object
         */
        public Item setPreventDeletionOfLocalFile(boolean preventDeletionOfLocalFile) {
            mPreventDeletionOfLocalFile = preventDeletionOfLocalFile;
            return this;
        }

        /**
         * Set if will delete local file after upload
         *
         * @param deleteLocalFileAfterUpload true delete local file after upload otherwise false
         *
         * @return Current object
         */
        public Item setDeleteLocalFileAfterUpload(boolean deleteLocalFileAfterUpload) {
            mDeleteLocalFileAfterUpload = deleteLocalFileAfterUpload;
            return this;
        }


        /**
         * Returns Item ID object
         *
         * @return String identifier ID
         */
        public String getId() {
            return mId;
        }

        /**
         * Returns path of the file being sent.
         *
         * @return String path of the file
         */
        public String getFilePath() {
            return mFilePath;
        }

        /**
         * Returns size of the file being sent.
         *
         * @return long size of the file in bytes
         */
        public long getFileSize() {
            return mFileSize;
        }

        /**
         * Returns file name of the file being sent.
         *
         * @return String name of the file being sent
         */
        public String getFileName() {
            return mFileName;
        }

        /**
         * Returns file extension of the file being sent.
         *
         * @return String extension of the file being sent
         */
        public String getFileExt() {
            return mFileExt;
        }


        /**
         * Notifies object's subscribers about the schedule upload status
         */
        private void notifyStatusPending() {
            mStatus = UploadStatus.PENDING;

            if( mOnUploadChangeListeners == null )
                return;

            for( Scope key : mOnUploadChangeListeners.keySet() ) {
                ArrayList<OnUploadChangeListener> itemCallback = mOnUploadChangeListeners.get(key);

                // An item with scope ND is delivered to every listener list. An item with a
                // specific scope is delivered only to listeners registered under that same scope,
                // so listeners added with the default ND scope do not hear scoped items. The same
                // filter is repeated in each notify method below.
                if( ((getScope() != Scope.ND) && (getScope() != key)) || (itemCallback == null) )
                    continue;

                for( OnUploadChangeListener callback : itemCallback ) {
                    if( callback != null )
                        callback.onUploadEnqueued(this);
                }
            }
        }

        /**
         * Notifies object's subscribers about the upload status
         * <br><br>
         * Run in Main (UI) Thread
         */
        private void notifyStatusUploading() {
            mStatus = UploadStatus.UPLOADING;

            if( mOnUploadChangeListeners == null )
                return;

            for( Scope key : mOnUploadChangeListeners.keySet() ) {
                ArrayList<OnUploadChangeListener> itemCallback = mOnUploadChangeListeners.get(key);

                if( ((getScope() != Scope.ND) && (getScope() != key)) || (itemCallback == null) )
                    continue;

                for( OnUploadChangeListener callback : itemCallback ) {
                    if( callback != null )
                        callback.onUploadStarted(this);
                }
            }
        }

        /**
         * Notifies object's subscribers about the upload status
         * <br><br>
         * Run in Main (UI) Thread
         */
        private void notifyStatusCompleted() {
            mStatus = UploadStatus.COMPLETED;

            if( mOnUploadChangeListeners != null ) {
                for( Scope key : mOnUploadChangeListeners.keySet() ) {
                    ArrayList<OnUploadChangeListener> itemCallback = mOnUploadChangeListeners.get(key);

                    if( ((getScope() != Scope.ND) && (getScope() != key)) || (itemCallback == null) )
                        continue;

                    for( OnUploadChangeListener callback : itemCallback ) {
                        if( callback != null )
                            callback.onUploadCompleted(this);
                    }
                }
            }

            // The file is deleted only after every completed listener has run, so listeners can
            // still read it. deleteLocalFile still honours mPreventDeletionOfLocalFile.
            if( mDeleteLocalFileAfterUpload )
                deleteLocalFile();
        }

        /**
         * Notifies object's subscribers about the upload status
         */
        private void notifyStatusError(ErrorType errorType) {
            mStatus    = UploadStatus.ERROR;
            mErrorType = errorType;

            if( mOnUploadChangeListeners == null )
                return;

            for( Scope key : mOnUploadChangeListeners.keySet() ) {
                ArrayList<OnUploadChangeListener> itemCallback = mOnUploadChangeListeners.get(key);

                if( ((getScope() != Scope.ND) && (getScope() != key)) || (itemCallback == null) )
                    continue;

                for( OnUploadChangeListener callback : itemCallback ) {
                    if( callback != null )
                        callback.onUploadError(this);
                }
            }
        }


        /**
         * Get upload status
         * <br><br>
         * Additional functionality: If upload is completed it will also verify if upload"multipart"
         * has expired. If true it will notify subscribers about the upload status
         *
         * @return upload status
         */
        public UploadStatus getUploadStatus() {
            // Reading the status has a side effect. A COMPLETED item whose parts have expired, or
            // never got an expiry, becomes ERROR with PARTS_EXPIRED, and listeners are notified.
            // This is what lets startUpload run a completed item again once its signed urls are
            // stale.
            if( (mStatus == UploadStatus.COMPLETED) && isPartsExpired() )
                notifyStatusError(ErrorType.PARTS_EXPIRED);

            return mStatus;
        }

        /**
         * Get type or scope of loaded file
         *
         * @return type or scope of loaded file
         */
        public Scope getScope() {
            return mScope;
        }

        /**
         * Get original URL request to create upload and receive AWS signed urls.
         *
         * @return Url of the request to create upload
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * Returns url parameters to be sent on request to create upload and receive AWS signed urls
         * <br><br>
         * The returned object is never null.
         *
         * @return url parameters
         */
        public HashMap<String, Object> getRequestUrlParameters() {
            // When no parameters were set, a new empty map is returned each time, so entries put
            // into it are not kept.
            return (mRequestUrlParameters == null ? new HashMap<String, Object>() : mRequestUrlParameters);
        }

        /**
         * Returns body parameters to be sent on request to create upload and receive AWS signed urls
         * <br><br>
         * The returned object is never null.
         *
         * @return body parameters
         */
        public HashMap<String, Object> getRequestBodyParameters() {
            // As above, a new empty map is returned when unset, and writes to it are lost.
            return (mRequestBodyParameters == null ? new HashMap<String, Object>() : mRequestBodyParameters);
        }

        /**
         * Set "key" value received on request to create upload and receive AWS signed urls.
         *
         * @param key "key" value received on request to create upload and receive AWS signed urls
         */
        public void setRequestResultKey(String key) {
            mRequestResultKey = key;
        }

        /**
         * Returns "key" value received on request to create upload and receive AWS signed urls.
         *
         * @return "key" value received on request to create upload and receive AWS signed urls
         */
        public String getRequestResultKey() {
            return mRequestResultKey;
        }

        /**
         * Set "uploadId" value received on request to create upload and receive AWS signed urls.
         *
         * @param uploadId "uploadId" value received on request to create upload and receive AWS
         *                 signed urls
         */
        public void setRequestResultUploadId(String uploadId) {
            mRequestResultUploadId = uploadId;
        }

        /**
         * Returns "uploadId" value received on request to create upload and receive AWS signed urls.
         *
         * @return value "uploadId" received on request to create upload and receive AWS signed urls
         */
        public String getRequestResultUploadId() {
            return mRequestResultUploadId;
        }

        /**
         * Set Parts given request to create upload and receive AWS signed urls.
         * <br><br>
         * by ref
         *
         * @param parts "parts" value received on request to create upload and receive AWS signed
         *              urls
         */
        public void setRequestResultParts(ArrayList<HashMap<String, Object>> parts) {
            mRequestResultParts = parts;
        }

        /**
         * Returns Parts given request to create upload and receive AWS signed urls.
         * <br><br>
         * by ref
         *
         * @return Parts values received on request to create upload and receive AWS signed urls
         */
        public ArrayList<HashMap<String, Object>> getRequestResultParts() {
            return mRequestResultParts;
        }

        /**
         * Set expiration date and time of received "parts" after creating "multiparts" on request
         * to create upload and
         * receive AWS signed urls
         *
         * @param date Expiration Date and Time
         */
        public void setRequestResultPartsExpires(Date date) {
            mRequestPartsExpires = date;
        }

        /**
         * Check if the received "parts" have expired. Once expired, another request is required to
         * receive new URLs for the AWS
         *
         * @return true if "multipart" has expired or its expiration is not defined otherwise false
         */
        public boolean isPartsExpired() {
            // A missing expiry counts as expired. Example: an expiry one second in the past gives
            // a negative difference and returns true.
            return (mRequestPartsExpires == null) || (mRequestPartsExpires.getTime() - FormatUtils.getCurrentDateTime().getTime() < 0);
        }

        /**
         * A local default icon resource of the application based on its extension.
         *
         * @return Drawable resource of default icon
         */
        public int getPlaceholder() {
            return FileUtils.getFileThumbnailDrawable(mFileExt);
        }

        /**
         * Returns size of the file being sent.
         *
         * @return large string description on file size
         */
        public String printFileSize() {
            return FileUtils.printFileSize(mFileSize);
        }

        /**
         * Upload error type
         *
         * @return type of encountered occur
         */
        public ErrorType getErrorType() {
            // A stale error type stays stored after a restart but is returned only while the
            // status is ERROR.
            return (mStatus == UploadStatus.ERROR ? mErrorType : null);
        }

        /**
         * Upload error description (short)
         * <br><br>
         * Returns description of an error occurred whem upload file
         *
         * @return Description of an error occurred
         */
        public String printErrorDescriptionShort() {
            // Only CANCELLED and FILE_NOT_EXISTS have their own messages. Every other type,
            // PARTS_EXPIRED included, shows the general message.
            if( mStatus != UploadStatus.ERROR )
                return "";
            else {
                if( mErrorType == ErrorType.CANCELLED )
                    return App.getContext().getString(R.string.upload_cancelled_error);
                else if( mErrorType == ErrorType.FILE_NOT_EXISTS )
                    return App.getContext().getString(R.string.translate_file_missing);
                else
                    return App.getContext().getString(R.string.upload_general_error);
            }
        }

        /**
         * Delete Local file of the item unless deletion is prevented
         *
         * @return true if file has been successfully deleted otherwise false
         */
        public boolean deleteLocalFile() {
            // The prevent flag wins over both setDeleteLocalFileAfterUpload and the delete
            // requested on cancel.
            return mPreventDeletionOfLocalFile ? false : FileUtils.delete(mFilePath);
        }
    }


    /*
     Class UploadTask
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * AsyncTask to send upload.
     * <br><br>
     * Started with executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) so that uploads run in
     * parallel.
     */
    private static class UploadTask extends AsyncTask<Void, Void, ErrorType> {

        /**
         * Tag identifies current class in logs
         */
        private static final String TAG = "UploadTask";

        /**
         * Uploading held Item object
         */
        private final Item mItem;

        /**
         * Executor upload
         */
        private final ExecutorService mExecutor;

        /**
         * Task UploadAsync Constructor
         *
         * @param item UploadService.Item object owner task
         */
        private UploadTask(Item item) {
            super();
            mItem     = item;
            // Each upload has its own pool, so at most 3 parts of one item are in flight at once.
            // Several items upload in parallel, each with its own 3 threads.
            mExecutor = Executors.newFixedThreadPool(App.UPLOAD_SERVICE_MAX_SIMULTANEOUS_PART_UPLOAD);
        }


        /**
         * Task initial, called immediately before doInBackground. Notify to subscribers
         * who Upload has started.
         * <br><br>
         * Runs in Main (UI) Thread
         */
        @Override
        protected void onPreExecute() {
            // executeOnExecutor calls onPreExecute on the calling thread before it returns, so the
            // status is UPLOADING by the time startUpload returns. A repeated startUpload for the
            // same id therefore does not start a second task.
            mItem.notifyStatusUploading();
        }


        /**
         * Code do upload in separated thread
         * <br><br>
         *
         * @param ignored nothing because not used necessary
         *
         * @return Type of error identified if exists or null
         */
        @Override
        protected ErrorType doInBackground(Void... ignored) {
            try {
                //noinspection ConstantConditions
                if( (mItem.getFilePath() == null) || !FileUtils.exists(mItem.getFilePath()) )
                    return ErrorType.FILE_NOT_EXISTS;
                else {
                    LogUtils.i(TAG, "Attempts upload " + mItem.getFilePath());

                    RequestResult requestResult;
                    String        url;
                    HashMap<String, Object> postParameters;
                    JSONObject   multipart;
                    JSONArray    parts;

                    /// Request to create a multipart ////////////////////////////////////////////////

                    url = mItem.getRequestUrl();
                    StringBuilder dynamicUrls = new StringBuilder(url);
                    for( Map.Entry<String, Object> item : mItem.getRequestUrlParameters().entrySet() ) {
                        if( !dynamicUrls.toString().contains("?") )
                            dynamicUrls.append("?");
                        else
                            dynamicUrls.append("&");

                        dynamicUrls.append(item.getKey()).append("=").append(item.getValue());
                    }

                    postParameters = new HashMap<>();
                    postParameters.put("fileExt", mItem.getFileExt());
                    postParameters.put("fileSize", mItem.getFileSize());
                    // Body parameters are added last, so a caller-supplied fileExt or fileSize
                    // overrides the values from the item.
                    postParameters.putAll(mItem.getRequestBodyParameters());

                    String postData = RequestUtils.buildPostParameters(postParameters, RequestUtils.MimeType.JSON);

                    LogUtils.i(TAG, "Request to create a multipart " + mItem.getFilePath());
                    requestResult = RequestUtils.makeRequest(App.getContext(), "POST", dynamicUrls.toString(), "application/json; charset=utf-8", postData);
                    LogUtils.i(TAG, "Request to create a multipart: response code " + requestResult.responseCode + " - " + mItem.getFilePath());

                    if( requestResult.error != RequestResult.RequestError.NO ) {
                        LogUtils.w(TAG, "Upload failed during request to create a multipart " + mItem.getFilePath());

                        // The server's error type is matched to the RequestUtils names ignoring
                        // case. Anything else, including a null type, becomes GENERAL_ERROR.
                        if( (requestResult.errorType != null) && requestResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.GENERAL_METRICS_OVERFLOW.toString()) ) {
                            return ErrorType.METRICS_OVERFLOW;
                        }
                        else if( (requestResult.errorType != null) && requestResult.errorType.equalsIgnoreCase(RequestUtils.ErrorType.MEDIAS_MAX_SIZE.toString()) ) {
                            return ErrorType.MEDIAS_MAX_SIZE;
                        }
                        else {
                            return ErrorType.GENERAL_ERROR;
                        }
                    }
                    else {
                        multipart = requestResult.responseJSONObject;
                        LogUtils.i(TAG, "Multipart: " + multipart.toString());
                        parts = multipart.optJSONArray("parts");
                        // Without at least one part there is nothing to send, so the upload fails
                        // instead of completing empty.
                        if( parts == null || parts.length() == 0 ) {
                            LogUtils.w(TAG, "Parts missing or empty in multipart data " + mItem.getFilePath());
                            return ErrorType.GENERAL_ERROR;
                        }
                    }

                    /// Video upload in "parts" in the AWS ///////////////////////////////////////////

                    List<FutureTask<PartUploadResult>> callablePartUploadList = new ArrayList<>();
                    JSONObject target;
                    String etag;

                    boolean error = false;

                    // The loop index i is kept as mPartIndex so each result can be written back
                    // into the same entry of parts, whatever its partNumber is.
                    for( int i = 0; i < parts.length(); i++ ) {
                        int partSize   = multipart.optInt("partSize", -1);
                        int partNumber = parts.optJSONObject(i).optInt("partNumber", -1);
                        String partUrl = parts.optJSONObject(i).optString("url", "");

                        // Entries without partSize, partNumber or url are skipped rather than
                        // failing the upload. They get no etag and keep their url in the stored
                        // parts.
                        if( (partSize < 0) || (partNumber < 0) || partUrl.isEmpty() )
                            continue;

                        FutureTask<PartUploadResult> futureTask =
                                new FutureTask<>(new CallablePartUpload(mItem, i, partSize, partNumber, partUrl));

                        callablePartUploadList.add(futureTask);
                        mExecutor.execute(futureTask);

                        LogUtils.i(TAG, "Part " + partNumber + " upload: enqueued");
                    }

                    MultipartUpload:
                    try {
                        for( FutureTask<PartUploadResult> futureTask : callablePartUploadList ) {
                            // get() blocks until that part finishes, so parts are awaited in
                            // enqueue order and cancellation is only noticed between parts. A part
                            // that used up all its attempts yields null here. Reading mPartETag
                            // from it throws, and the general catch below turns that into error,
                            // reported as MAX_ATTEMPTS.
                            PartUploadResult partUploadResult = futureTask.get();

                            //noinspection ConstantConditions
                            etag    = partUploadResult.mPartETag;

                            // A part that returned 200 without an ETag header leaves its entry
                            // unchanged.
                            if( etag != null ) {
                                target = parts.optJSONObject(partUploadResult.mPartIndex);
                                // The etag replaces the signed url in the stored part, so the
                                // saved parts list carries etags rather than urls.
                                target.put("etag", etag);
                                parts.optJSONObject(partUploadResult.mPartIndex).remove("url");

                                multipart.put("parts", parts);
                            }

                            if( isCancelled() ) {
                                LogUtils.i(TAG, "Upload canceled");
                                error = true;
                                break MultipartUpload;
                            }
                        }
                    } catch( InterruptedException ex ) {
                        LogUtils.i(TAG, "Updated parts: interrupted exception" + parts.toString());
                        ex.printStackTrace();
                        error = true;
                    } catch( ExecutionException ex ) {
                        LogUtils.i(TAG, "Updated parts: execution exception" + parts.toString());
                        ex.printStackTrace();
                        error = true;
                    } catch( Exception ex ) {
                        LogUtils.i(TAG, "Updated parts: general exception" + parts.toString());
                        ex.printStackTrace();
                        error = true;
                    }

                    // shutdown lets parts already running finish. onCancelled uses shutdownNow
                    // instead, to interrupt them.
                    mExecutor.shutdown();

                    if( error ) {
                        LogUtils.i(TAG, "Video upload: error occurred");
                        // Every failure path sets error, including exceptions that are not part
                        // retries, and all of them are reported as MAX_ATTEMPTS unless the task
                        // was cancelled.
                        return (isCancelled() ? ErrorType.CANCELLED : ErrorType.MAX_ATTEMPTS);
                    }
                    else {
                        // The server sends a lifetime in seconds, counted from when the parts
                        // finished here. If the field is absent, optInt gives 0, so the parts
                        // expire at completion time and the next getUploadStatus reports
                        // PARTS_EXPIRED.
                        int secondsExpiresAt = multipart.optInt("partsExpired");

                        // Example: partsExpired 3600 gives an expiry one hour after this line
                        // runs.
                        Date parts_expired_at = DateUtils.addSeconds(FormatUtils.getCurrentDateTime(), secondsExpiresAt);

                        LogUtils.i(TAG, "Updated parts: " + parts.toString());
                        LogUtils.i(TAG, "Updated parts Expired: " + FormatUtils.printDateTime(parts_expired_at));

                        // Key, uploadId, parts and expiry are stored only after every part
                        // succeeded. A failed run leaves the values from any earlier successful
                        // run in place.
                        mItem.setRequestResultKey(multipart.optString("key"));
                        mItem.setRequestResultUploadId(multipart.optString("uploadId"));
                        // The stored parts hold the etags written above and no urls for uploaded
                        // entries.
                        mItem.setRequestResultParts(JsonUtils.jsonArrayToArrayList(parts));
                        mItem.setRequestResultPartsExpires(parts_expired_at);

                        LogUtils.i(TAG, "Upload: successful " + mItem.getFilePath());
                        return null;
                    }
                }
            } catch( Exception ex ) {
                ex.printStackTrace();
                return ErrorType.GENERAL_ERROR;
            }
        }


        /**
         * The system calls this method on the UI thread after the background calculation is completed.
         * <br><br>
         * Callback error if exists error occurred
         * <br><br>
         * Runs in Main (UI) Thread
         *
         * @param errorType Error occurred
         */
        @Override
        protected void onPostExecute(ErrorType errorType) {
            // The task reference is cleared before listeners run, so a listener that calls
            // startUpload or cancelUpload does not see the finished task as running.
            mItem.mUploadTask = null;

            if( errorType != null )
                mItem.notifyStatusError(errorType);
            else
                mItem.notifyStatusCompleted();
        }


        /**
         * The system invoke this method on the UI thread after the call of cancel (true) the task.
         * <br><br>
         * Runs in Main (UI) Thread
         */
        @Override
        protected void onCancelled() {
            // Interrupting the pool wakes parts sleeping between attempts. That sleep is outside
            // the try in call, so the part ends with an exception instead of retrying. AsyncTask
            // does not call onPostExecute after a cancel, so the error is reported here instead.
            mExecutor.shutdownNow();
            if( mItem.mUploadTask != this )
                return;
            mItem.mUploadTask = null;
            mItem.notifyStatusError(ErrorType.CANCELLED);
        }
    }

    /*
     Class CallablePartUpload
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Callable to upload.
     */
    public static class CallablePartUpload implements Callable<PartUploadResult> {

        private final Item mItem;

        private final int mPartIndex;

        private final int mPartSize;

        private final int mPartNumber;

        private final String mPartUrl;

        /**
         * index is the position in the server's parts array and partNumber is the server's 1-based
         * number. They can differ when entries are skipped or unordered.
         */
        CallablePartUpload(Item item, int index, int partSize, int partNumber, String partUrl) {
            mItem = item;

            mPartIndex  = index;
            mPartSize   = partSize;
            mPartNumber = partNumber;
            mPartUrl    = partUrl;
        }


        /**
         * Uploads one part with up to PART_UPLOAD_MAX_ATTEMPTS tries and returns its ETag paired
         * with its array index, or null when all tries fail.
         */
        @Override
        public PartUploadResult call() throws Exception {
            HttpsURLConnection connection;
            RandomAccessFile raw;

            // Counts down from the total number of tries, including the first.
            int attempts = PART_UPLOAD_MAX_ATTEMPTS;

            while( attempts > 0 ) {
                connection = null;
                raw        = null;

                // The delay applies only before retries, not before the first attempt. With 6
                // attempts that is at most 5 waits of 5 s, 25 s per part.
                if( attempts < PART_UPLOAD_MAX_ATTEMPTS ) {
                    LogUtils.w(TAG, "Part " + mPartNumber + " wait before attempt " + (PART_UPLOAD_MAX_ATTEMPTS - attempts + 1));
                    //noinspection BusyWait
                    Thread.sleep(PART_UPLOAD_DELAY_BEFORE_SUBSEQUENT_ATTEMPTS_MS);
                }

                try {
                    // The file and connection are opened again on every attempt, so each retry
                    // resends the whole part from its offset.
                    File file = new File(mItem.getFilePath());
                    URL url   = new URL(mPartUrl);

                    connection = (HttpsURLConnection) url.openConnection();
                    // Connection timeout 12 s, read timeout 60 s per attempt. A timeout raises an
                    // exception and uses up one attempt.
                    connection.setConnectTimeout(12 * 1000);
                    connection.setReadTimeout(60 * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("PUT");

                    Date uploadStartedAt = new Date();
                    int partIndex        = mPartNumber - 1;
                    // Parts are sliced by the server-given partNumber, which is 1-based, not by
                    // the array position. Example: a 12,582,912-byte file with partSize 5,242,880
                    // and partNumber 3 gives partIndex 2, offset 10,485,760 and a body of
                    // min(5,242,880, 2,097,152) = 2,097,152 bytes. The multiplication is done in
                    // long so offsets past 2 GB do not overflow int.
                    int partSize         = Math.min(mPartSize, (int) (mItem.getFileSize() - (partIndex * (long) mPartSize)));
                    // The same size is used for the stream buffer and the read buffer, so each
                    // write fills the stream buffer exactly once.
                    int bufferSize       = 512 * 1024; /// 512kb buffer

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream(), bufferSize);
                    raw                                       = new RandomAccessFile(file, "r");

                    // The offset must match the one used for partSize above, or the bytes sent
                    // would not belong to this part number.
                    raw.seek(partIndex * (long) mPartSize);

                    byte[] buffer          = new byte[bufferSize];
                    int currentRead        = 0;
                    int totalBytesWritten  = 0;
                    int requestBodyLength  = partSize;

                    // Reads at most one buffer per round and flushes each chunk. The body length
                    // is partSize, not the file length, so a shorter last part sends only what
                    // remains.
                    while( totalBytesWritten < requestBodyLength ) {
                        int byteToRead = Math.min(bufferSize, requestBodyLength - totalBytesWritten);
                        currentRead = raw.read(buffer, 0, byteToRead);
                        totalBytesWritten += currentRead;

                        bufferedOutputStream.write(buffer, 0, currentRead);
                        bufferedOutputStream.flush();
                    }

                    raw.close();
                    bufferedOutputStream.close();

                    LogUtils.i(TAG, String.format("Part " + mPartNumber + " upload: start upload (size %.2f/%.2f MB)", (partSize / 1024.0 / 1024.0), (mItem.getFileSize() / 1024.0 / 1024.0)));

                    int responseCode = connection.getResponseCode();
                    connection.disconnect();

                    Date uploadEndedAt = new Date();
                    // Integer division, so any part taking under a second is logged as 0 sec.
                    long uploadTime    = (uploadEndedAt.getTime() - uploadStartedAt.getTime()) / 1000;

                    LogUtils.i(TAG, "Part " + mPartNumber + " upload: response code " + responseCode + " (" + uploadTime + " sec)");

                    // Only 200 counts as success. Any other code is logged and retried like an
                    // exception.
                    if( responseCode == 200 ) {
                        String etag = connection.getHeaderField("ETag");
                        return new PartUploadResult(mPartIndex, etag);
                    }

                    LogUtils.w(TAG, "Part " + mPartNumber + " upload: failed");
                } catch( Exception ex ) {
                    // The connection is released on any failure before the next attempt opens a
                    // new one.
                    if( connection != null )
                        connection.disconnect();
                    IOUtils.closeQuietly(raw);
                    ex.printStackTrace();
                    LogUtils.w(TAG, "Part " + mPartNumber + " upload: exception");
                }

                attempts--;
            }

            // Reached only after PART_UPLOAD_MAX_ATTEMPTS failed tries. The null result is what
            // makes the whole upload end in error.
            return null;
        }
    }


    /*
     Public methods
     ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * Start an upload request.
     *
     * @param item UploadService.Item object representing a upload
     */
    public static void startUpload(Item item) {
        startUpload(item, false);
    }


    /**
     * Start or restart an upload request
     *
     * @param item         UploadService.Item object representing a upload
     * @param forceRestart if true will restart the upload again otherwise if false has the same
     *                     item in the
     *                     queue will continue the shipment
     */
    public static void startUpload(Item item, boolean forceRestart) {
        // Items match by id, ignoring case. Without forceRestart, a queued item with the same id
        // replaces the argument, so the settings on the passed object are ignored. With
        // forceRestart, the old entry is removed and the new object goes to the end of the queue
        // in PENDING state.
        if( !sItemQueue.contains(item) || forceRestart ) {
            int index = sItemQueue.indexOf(item);
            if( (index >= 0) && (sItemQueue.get(index).mUploadTask != null) )
                sItemQueue.get(index).mUploadTask.cancel(true);
            sItemQueue.remove(item);
            sItemQueue.add(item);

            // This runs on the caller's thread, before the task exists.
            item.notifyStatusPending();
        }
        else
            item = sItemQueue.get(sItemQueue.indexOf(item));

        // Only PENDING and ERROR items get a new task. UPLOADING items and COMPLETED items with
        // live parts are left alone. Each call to getUploadStatus here may itself turn COMPLETED
        // into ERROR, as described there.
        if( (item.getUploadStatus() == UploadStatus.PENDING) || (item.getUploadStatus() == UploadStatus.ERROR) ) {
            item.mUploadTask = new UploadTask(item);
            item.mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Cancel an upload request
     *
     * @param itemId id item identify
     */
    public static void cancelUpload(String itemId) {
        cancelUpload(itemId, false);
    }


    /**
     * Cancel an upload request
     *
     * @param itemId                  id item identify
     * @param deleteFileAfterCanceled Indicates whether the local file must also be removed
     */
    public static void cancelUpload(String itemId, boolean deleteFileAfterCanceled) {
        // A null or unknown id finds no item and the call does nothing.
        Item item = getUploadItem(itemId);
        cancelUpload(item, deleteFileAfterCanceled);
    }


    /**
     * Cancel an upload request
     *
     * @param item item identify
     */
    public static void cancelUpload(Item item) {
        cancelUpload(item, false);
    }


    /**
     * Cancel an upload request
     *
     * @param item                    id item identify
     * @param deleteFileAfterCanceled Indicates whether the local file must also be removed
     */
    public static void cancelUpload(Item item, boolean deleteFileAfterCanceled) {
        if( item == null )
            return;

        // cancel(true) interrupts the background thread. A blocked futureTask.get then throws
        // InterruptedException, which ends the upload as CANCELLED.
        if( item.mUploadTask != null )
            item.mUploadTask.cancel(true);
        // Deletion still honours the item's prevent flag.
        if( deleteFileAfterCanceled )
            item.deleteLocalFile();

        // The item leaves the queue even if no task was running. A later startUpload with the same
        // id starts over from PENDING.
        sItemQueue.remove(item);
    }


    /**
     * Returns the item requested upload
     *
     * @param id String identifier of the upload
     *
     * @return UploadService.Item object with requested properties otherwise null if not exists or
     * not yet been initialized
     */
    public static Item getUploadItem(String id) {
        if( id == null )
            return null;

        for( Item item : sItemQueue ) {
            // Lookup ignores case, consistent with Item.equals.
            if( item.getId().equalsIgnoreCase(id) )
                return item;
        }

        return null;
    }


    /**
     * Returns status of requested upload id
     *
     * @param id String identifier of the upload
     *
     * @return Status of upload or null in cases where the id has not been or is invalid found
     */
    public static UploadStatus getUploadStats(String id) {
        if( id == null )
            return null;

        // Reading the status here can trigger the PARTS_EXPIRED notification, as described in
        // getUploadStatus.
        for( Item item : sItemQueue ) {
            if( item.getId().equalsIgnoreCase(id) )
                return item.getUploadStatus();
        }

        return null;
    }


    /**
     * Subscribe for notifications on the progress of uploads.
     *
     * @param listener UploadService.OnUploadChangeListener object listening
     */
    public static synchronized void addOnUploadChangeListener(OnUploadChangeListener listener) {
        addOnUploadChangeListener(listener, Scope.ND);
    }


    /**
     * Subscribe for notifications on the progress of uploads.
     *
     * @param listener UploadService.OnUploadChangeListener object listening
     * @param scope    Type of file to be received from the listener
     */
    public static synchronized void addOnUploadChangeListener(OnUploadChangeListener listener, Scope scope) {
        // The map is created lazily. Until the first registration, the notify methods return
        // without calling anyone.
        if( mOnUploadChangeListeners == null )
            mOnUploadChangeListeners = new HashMap<>();

        // Ensures every registered scope has a list before the lookup below.
        if( !mOnUploadChangeListeners.containsKey(scope) )
            mOnUploadChangeListeners.put(scope, new ArrayList<OnUploadChangeListener>());

        ArrayList<OnUploadChangeListener> listeners = mOnUploadChangeListeners.get(scope);
        if( listeners == null )
            listeners = new ArrayList<>();

        // A listener is added once per scope. The same listener registered under two scopes is
        // called twice for ND items.
        if( !listeners.contains(listener) )
            listeners.add(listener);
    }


    /**
     * Unsubscribe listener of analyses of upload progress.
     *
     * @param listener UploadService.OnUploadChangeListener object listening
     */
    public static void removeOnUploadChangeListener(OnUploadChangeListener listener) {
        if( mOnUploadChangeListeners == null )
            return;

        // The listener is removed from every scope it was registered under.
        for( Scope key : mOnUploadChangeListeners.keySet() ) {
            ArrayList<OnUploadChangeListener> itemCallback = mOnUploadChangeListeners.get(key);
            if( itemCallback != null )
                itemCallback.remove(listener);
        }
    }
}
