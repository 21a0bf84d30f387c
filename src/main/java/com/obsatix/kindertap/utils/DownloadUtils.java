/*
 * Starts file downloads through Android's DownloadManager and records which download id belongs to
 * which file, per customer. The public entry points build a filename from a prefix, the current
 * date-time and the extension found in the URL. downloadFileFromUrl then queues the request into a
 * public folder and replaces any earlier mapping for that file in an internal SQLite table. The
 * status checks look up the download id in that table and ask DownloadManager for the row's
 * status. Throughout, -1 marks an unknown download.
 */
package com.obsatix.kindertap.utils;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.helpers.InternalDBHelper;

public class DownloadUtils {

    public static void downloadFileToFolderDownloads(String fileId, String url){
        downloadFileToFolderDownloads(fileId, url, null, null);
    }

    public static void downloadFileToFolderDownloads(String fileId, String url, String namePrefix, String fileExtension){

        // The guessed name only supplies an extension when none is passed; the name itself is
        // replaced below.
        String name = URLUtil.guessFileName(url, null, null);

        if (namePrefix == null || namePrefix.isEmpty()){
            namePrefix = "KT_FILE";
        }
        if (fileExtension == null || fileExtension.isEmpty()){
            fileExtension = FileUtils.getExtension(name);
        }

        String nameFormatted = FormatUtils.printDateTimeFilename(FormatUtils.getCurrentDateTime());

        // For example, prefix "KT_FILE" and extension "pdf" give KT_FILE_<date-time>.pdf. An empty
        // extension drops the dot, so no name ends in a bare period.
        name =  namePrefix + "_" + nameFormatted + (fileExtension.length() > 0 ? "." : "") + fileExtension;

        downloadFileFromUrl(fileId, url, name, Environment.DIRECTORY_DOWNLOADS);
    }

    public static void downloadVideoFileFromUrl(String fileId, String url){

        String extension;

        String name = URLUtil.guessFileName(url, null, null);
        extension = FileUtils.getExtension(name);
        String nameFormatted = FormatUtils.printDateTimeFilename(FormatUtils.getCurrentDateTime());

        // Videos are saved under Movies, photos under Pictures and generic files under Downloads,
        // each with its own prefix.
        name = "KT_VIDEO_" + nameFormatted + (extension.length() > 0 ? "." : "") + extension;

        downloadFileFromUrl(fileId, url, name, Environment.DIRECTORY_MOVIES);
    }

    public static void downloadPhotoFileFromUrl(String fileId, String url){

        String extension;

        String name = URLUtil.guessFileName(url, null, null);
        extension = FileUtils.getExtension(name);
        String nameFormatted = FormatUtils.printDateTimeFilename(FormatUtils.getCurrentDateTime());

        name = "KT_PHOTO_" + nameFormatted + (extension.length() > 0 ? "." : "") + extension;

        downloadFileFromUrl(fileId, url, name, Environment.DIRECTORY_PICTURES);
    }

    private static void downloadFileFromUrl(String fileId, String url, String name, String folder){

        DownloadManager downloadManager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        String title = name;
        String description = name;

        request.setTitle("Kindertap - " + title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // DownloadManager makes its own HTTP request, so the cookie from App.getCookie() must be
        // attached here to be sent.
        request.addRequestHeader("Cookie", App.getCookie());
        request.setDestinationInExternalPublicDir(folder, name);

        // enqueue returns an id at once while the transfer runs in the system service, so
        // completion is checked later through the saved id.
        long downloadId = downloadManager.enqueue(request);

        // Deleting before inserting means a repeated download of the same file replaces its
        // earlier id instead of adding a second row beside it.
        deleteDownloadManagerId(fileId);
        saveDownloadManagerId(fileId, downloadId);
    }

    public static boolean isDownloadManagerStatusCompletedSuccessful(String fileId){
        return getDownloadManagerStatus(fileId) == DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * Pending, running and paused all count as still active.
     */
    public static boolean isDownloadManagerStatusInProgress(String fileId){
        int status = getDownloadManagerStatus(fileId);
        return
                status == DownloadManager.STATUS_PENDING
                || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }

    /**
     * True for both success and failure, meaning the download is no longer active. An unknown file
     * gives -1 and so false.
     */
    public static boolean isDownloadManagerStatusCompleted(String fileId){
        int status = getDownloadManagerStatus(fileId);
        return
                status == DownloadManager.STATUS_SUCCESSFUL
                || status == DownloadManager.STATUS_FAILED;
    }

    // Returns one of the DownloadManager.STATUS_* values, or -1 when the download is unknown
    private static int getDownloadManagerStatus(String fileId){

        long downloadId = getDownloadManagerId(fileId);

        int status = -1;

        // No stored id for this file under the current customer, so DownloadManager is not
        // queried.
        if (downloadId < 0){
            return -1;
        }

        Cursor cursor = null;
        DownloadManager downloadManager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        cursor = downloadManager.query(q);
        // An id that is no longer in DownloadManager's records gives an empty cursor, and status
        // stays -1.
        if(cursor.moveToFirst()){
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        cursor.close();

        return status;
    }

    private static void saveDownloadManagerId(String fileId, long downloadId){

        String customerCode = App.getCurrentCustomerCode();

        ContentValues values = new ContentValues();

        // A null customer code is stored as an empty string, the same value the lookups below
        // bind. SQLite's = never matches NULL, so this lets those lookups find the row.
        values.put("customerCode",  customerCode == null ? "" : customerCode);
        values.put("fileId",  fileId);
        values.put("downloadId",  downloadId);

        try {
            InternalDBHelper.sInternalDBHelper.getWritableDatabase().insert("downloadManagerIds", null, values);
        }catch (SQLiteException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no row matches or the read fails. If several rows match, the first one
     * returned is used.
     */
    public static long getDownloadManagerId(String fileId){

        Cursor cursor = null;
        long downloadId = -1;

        try {
            String customerCode = App.getCurrentCustomerCode();

            cursor = InternalDBHelper.sInternalDBHelper.getReadableDatabase().rawQuery("SELECT downloadId FROM downloadManagerIds WHERE customerCode = ? AND fileId = ?", new String[]{customerCode == null ? "" : customerCode, fileId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The value is read as text and parsed. A non-numeric value throws
                // NumberFormatException, which is caught below and leaves -1.
                downloadId = Long.parseLong(cursor.getString(0));
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadId;
    }

    /**
     * Reverse lookup from a DownloadManager id to the file id. Returns an empty string, not null,
     * when nothing matches.
     */
    public static String getDownloadedFileId(long downloadId){

        Cursor cursor = null;
        String fileId = "";

        try {
            String customerCode = App.getCurrentCustomerCode();

            // rawQuery takes only string arguments, so the numeric id is converted with
            // String.valueOf.
            cursor = InternalDBHelper.sInternalDBHelper.getReadableDatabase().rawQuery("SELECT fileId FROM downloadManagerIds WHERE customerCode = ? AND downloadId = ?", new String[]{customerCode == null ? "" : customerCode, String.valueOf(downloadId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                fileId = cursor.getString(0);
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileId;
    }

    /**
     * Scoped to the current customer, so another customer's mapping for the same file id is kept.
     */
    public static void deleteDownloadManagerId(String fileId){

        String customerCode = App.getCurrentCustomerCode();

        try {
            InternalDBHelper.sInternalDBHelper.getWritableDatabase().delete("downloadManagerIds", "customerCode = ? AND fileId = ?", new String[]{customerCode == null ? "" : customerCode, fileId});
        }catch (SQLiteException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
