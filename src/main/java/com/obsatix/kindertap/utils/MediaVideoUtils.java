/*
 * Starts video re-encoding through one of two libraries and keeps a per-customer queue of videos
 * in the local videoProcessing SQLite table. saveVideoToBeProcess inserts a row with transcoded,
 * failed and uploaded all false. getVideoToTranscode hands out rows still waiting to be encoded,
 * and the two saveVideoTranscoded methods close that stage. getVideoToUpload then hands out rows
 * whose encoding ended either way, until saveVideoUploadedSuccessful marks them and
 * deleteOldUploadedVideoProcessing later prunes them. Each database method catches its exceptions
 * and falls back to false, null, zero or no change, while buildMediaSourceForExoplayer2 separately
 * builds a playback source for a URL.
 */
package com.obsatix.kindertap.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import com.obsatix.kindertap.components.video.SourceMedia;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.helpers.InternalDBHelper;
import com.obsatix.kindertap.helpers.internalBD.VideoProcessingRow;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TransformationListener;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.resize.AtMostResizer;
import com.otaliastudios.transcoder.validator.WriteAlwaysValidator;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONObject;

public class MediaVideoUtils {

    //
    // TRANSFORMATION
    //

    public static boolean startVideoTranscodingWithTranscoder(final String tag, String logPrefix, String sourcePath, String destinationPath, TranscoderListener transcodeListener) {
        boolean transformStarted = false;
        try {
            DefaultVideoStrategy strategy = new DefaultVideoStrategy.Builder()
                    .addResizer(new AtMostResizer(App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE))
                    .bitRate(App.MEDIA_VIDEO_TRANSCODING_MAX_BITRATE)
                    .frameRate(App.MEDIA_VIDEO_TRANSCODING_MAX_FRAME_RATE)
                    .keyFrameInterval(5.0F)
                    .build();

            Transcoder.into(destinationPath)
                    .addDataSource(sourcePath)
                    .setVideoTrackStrategy(strategy)
                    .setValidator(new WriteAlwaysValidator())
                    .setListener(transcodeListener)
                    .transcode();

            transformStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, "Failed to start transcoding with Transcoder (Exception)");
        }

        return transformStarted;
    }

    /**
     * Returns the started LiTr MediaTransformer so the caller can hold on to the running job. It
     * returns null when the device is below API 18, when the source cannot be probed or has no
     * tracks, or when transform throws. Results arrive through transformListener.
     */
    public static MediaTransformer startVideoTranscodingWithLiTr(final String tag, String logPrefix, String sourcePath, String destinationPath, TransformationListener transformListener) {
        MediaTransformer mediaTransformer;
        SourceMedia sourceMedia;

        if (Build.VERSION.SDK_INT < 18) {
            LogUtils.e(tag, "Failed to start transformer (API < 18)");
            return null;
        }

        try {
            // Probing the source first lets the method stop early on unreadable files, and it
            // supplies the dimensions, bitrate and frame rate that createVideoFormat needs.
            sourceMedia = new SourceMedia(sourcePath);
            // A null or empty track list leaves nothing to transform, so null is returned without
            // logging.
            if (sourceMedia.tracks == null) {
                return null;
            } else if (sourceMedia.tracks.size() == 0) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(tag, "Failed to extract sourceMedia (IOException)");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, "Failed to extract sourceMedia (Exception)");
            return null;
        }

        try {
            mediaTransformer = new MediaTransformer(App.getContext());
            // logPrefix serves as the request id reported back in listener callbacks. A null audio
            // format leaves the audio tracks as they are, and 100 sets how finely progress is
            // reported.
            mediaTransformer.transform(
                    logPrefix,
                    sourceMedia.getUri(),
                    destinationPath,
                    createVideoFormat(sourceMedia),
                    null,
                    transformListener,
                    100, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, "Failed to start media transformer");
            return null;
        }

        return mediaTransformer;
    }

    /**
     * Derives the H.264 target from the probed source without ever upscaling: a dimension or rate
     * already under its App limit is kept as it is.
     */
    private static MediaFormat createVideoFormat(SourceMedia source) {
        int width = source.getVideoWidth();
        int height = source.getVideoHeight();

        // Scale the longer side down to at most 1280, keeping the aspect ratio
        if (width >= height && width > App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE) {
            // For example, with a limit of 1280, a 1920x1080 source gives height
            // round(1280*1080/1920) = 720 and width 1280. A square source also takes this branch
            // because of the >= test.
            height = (int) Math.round((double) App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE * height / width);
            width = App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE;
        } else if (height > width && height > App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE) {
            width = (int) Math.round((double) App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE * width / height);
            height = App.MEDIA_VIDEO_TRANSCODING_MAX_SIZE;
        }

        // Dropping any odd pixel keeps both sides even, since H.264 with 4:2:0 chroma works on 2x2
        // pixel blocks; a computed height of 721 becomes 720.
        width = width - (width % 2);
        height = height - (height % 2);
        // An unknown, zero or negative source bitrate would give a non-positive value, so the
        // limit itself is used instead; the frame rate below follows the same rule.
        int videoBitrate = Math.min(source.getVideoBitrate(), App.MEDIA_VIDEO_TRANSCODING_MAX_BITRATE);
        if (videoBitrate <= 0) videoBitrate = App.MEDIA_VIDEO_TRANSCODING_MAX_BITRATE;
        int videoFrameRate = Math.min(source.getVideoFrameRate(), App.MEDIA_VIDEO_TRANSCODING_MAX_FRAME_RATE);
        if (videoFrameRate <= 0) videoFrameRate = App.MEDIA_VIDEO_TRANSCODING_MAX_FRAME_RATE;

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, App.MEDIA_VIDEO_TRANSCODING_KEY_I_FRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate);
        // Sets the largest input buffer, in bytes, that the codec should expect.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4800000);
        
        return format;
    }

    /**
     * Builds an AAC target that clamps the sample rate to 48000 and the bitrate to 128000, and
     * uses those caps when the probed value is missing or non-positive. For example, 44100 Hz
     * stays and 96000 Hz becomes 48000. The channel count is copied unchanged.
     */
    private static MediaFormat createAudioFormat(SourceMedia source) {
        int audioSampleRate = source.getAudioSampleRate();
        int audioBitrate = source.getAudioBitrate();
        if (audioSampleRate > 48000) audioSampleRate = 48000;
        if (audioSampleRate <= 0) audioSampleRate = 48000;
        if (audioBitrate > 128000)
            audioBitrate = 128000;
        if (audioBitrate <= 0)
            audioBitrate = 128000;

        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, source.getAudioChannelCount());
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioSampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 655360);

        return mediaFormat;
    }

    /**
     * Picks an ExoPlayer source from the stream type inferred from the URL, or from
     * overrideExtension when one is given. Only HLS and plain progressive files are handled; any
     * other type, such as DASH, throws IllegalStateException.
     */
    public static MediaSource buildMediaSourceForExoplayer2(Context context, String mediaUrl, String overrideExtension) {
        String userAgent = Util.getUserAgent(context, "kindertap");
        Uri uri = Uri.parse(mediaUrl);
        int type = Util.inferContentType(uri, overrideExtension);

        switch (type) {
            case C.TYPE_HLS:
                // The lambda runs for each data source ExoPlayer asks for, so every playlist and
                // segment request carries the Cookie value App returns at that moment. The
                // progressive branch below sends no cookie.
                return new HlsMediaSource.Factory(dataType -> {
                    HttpDataSource defaultHttpDataSource = new DefaultHttpDataSource(userAgent);
                    defaultHttpDataSource.setRequestProperty("Cookie", App.getCookie());
                    return defaultHttpDataSource;
                })
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, userAgent))
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Queues a local video for encoding under the current customer. It returns false when any of
     * the three keys is null or empty, when insert reports -1, or when the database throws.
     */
    static boolean saveVideoToBeProcess(String mediaId, String fileLocal) {
        boolean done = false;

        String customerCode = App.getCurrentCustomerCode();

        if (mediaId == null || mediaId.isEmpty() ||
                fileLocal == null || fileLocal.isEmpty() ||
                customerCode == null || customerCode.isEmpty()) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("mediaId", mediaId);
        contentValues.put("customerCode", customerCode);
        contentValues.put("dateTime", SQLiteUtils.getDateTime(FormatUtils.getCurrentDateTime()));
        contentValues.put("fileLocal", fileLocal);
        // SQLite stores booleans as 1 and 0, which is why the queries below bind String.valueOf(0)
        // and String.valueOf(1).
        contentValues.put("fileLocalTranscoded", "");
        contentValues.put("transcoded", false);
        contentValues.put("transcodedFailed", false);
        contentValues.put("transcodeAttempts", 0);
        contentValues.put("transcodeDateTime", (String) null);
        contentValues.put("uploaded", false);
        contentValues.put("uploadAttempts", 0);
        contentValues.put("uploadDateTime", (String) null);
        contentValues.put("uploadMultipart", (String) null);

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            long result = db.insert("videoProcessing", null, contentValues);
            if (result >= 0) done = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return done;
    }

    /**
     * Returns the waiting row with the fewest transcode attempts, or null when none is queued or
     * the query fails. A null customer code makes the bind throw, and that exception is caught, so
     * the result is also null.
     */
    public static VideoProcessingRow getVideoToTranscode() {
        VideoProcessingRow videoProcessingRow = null;

        Cursor cursor = null;

        SQLiteDatabase db;
        try {
            String customerCode = App.getCurrentCustomerCode();

            db = InternalDBHelper.sInternalDBHelper.getReadableDatabase();
            // Ordering by transcodeAttempts ASC means a file that keeps failing does not block one
            // that has never been tried; rows with equal counts come back in no fixed order.
            cursor = db.rawQuery("SELECT * FROM videoProcessing WHERE customerCode = ? AND transcoded = ? AND transcodedFailed = ? ORDER BY transcodeAttempts ASC LIMIT 1", new String[]{customerCode, String.valueOf(0), String.valueOf(0)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // VideoProcessingRow reads the cursor's current row, so it must be built before
                // the finally block closes the cursor.
                videoProcessingRow = new VideoProcessingRow(cursor);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return videoProcessingRow;
    }

    /**
     * The transcoded = 0 guard limits the update to rows still waiting, so a repeated call leaves
     * a finished row alone. It matches by mediaId across all customers.
     */
    public static void saveVideoTranscodedSuccessful(String mediaId, String fileLocalTranscoded) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("transcoded", true);
        contentValues.put("fileLocalTranscoded", fileLocalTranscoded);

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ? AND transcoded = ?", new String[]{mediaId, String.valueOf(0)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marking the encode as failed removes the row from getVideoToTranscode. Because the upload
     * query accepts transcodedFailed, the row becomes eligible for upload.
     */
    public static void saveVideoTranscodedFailed(String mediaId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("transcodedFailed", true);

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ? AND transcoded = ?", new String[]{mediaId, String.valueOf(0)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's attempt count as given rather than adding to it, and stamps
     * transcodeDateTime with the current time; the state flags are left untouched.
     */
    public static void saveVideoTranscodeAttempts(String mediaId, int attempts) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("transcodeAttempts", attempts);
        contentValues.put("transcodeDateTime", SQLiteUtils.getDateTime(FormatUtils.getCurrentDateTime()));

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ?", new String[]{mediaId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this mediaId, whatever its customer or stage.
     */
    public static void deleteVideoProcessing(String mediaId) {
        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.delete("videoProcessing", "mediaId = ?", new String[]{mediaId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prunes uploaded rows whose uploadDateTime is more than three months before now. A row with a
     * null uploadDateTime never satisfies the comparison in SQL, so it stays.
     */
    public static void deleteOldUploadedVideoProcessing() {
        Date olderDate;

        SQLiteDatabase db;
        try {
            olderDate = DateUtils.addMonths(FormatUtils.getCurrentDateTime(), -3);

            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            // uploadDateTime is written by saveVideoUploadAttempts, not by
            // saveVideoUploadedSuccessful, so a row's age counts from its last recorded upload
            // attempt.
            db.delete("videoProcessing", "uploaded = ? AND uploadDateTime < ?", new String[]{String.valueOf((1)), SQLiteUtils.getDateTime(olderDate)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // UPLOAD
    //

    public static VideoProcessingRow getVideoToUpload() {
        VideoProcessingRow videoProcessingRow = null;

        Cursor cursor = null;

        SQLiteDatabase db;
        try {
            String customerCode = App.getCurrentCustomerCode();

            db = InternalDBHelper.sInternalDBHelper.getReadableDatabase();
            // Picks the least-attempted row of the current customer whose encoding ended in
            // success or failure and that is not yet uploaded. Rows still waiting for encoding
            // never match here.
            cursor = db.rawQuery("SELECT * FROM videoProcessing WHERE customerCode = ? AND (transcoded = ? OR transcodedFailed = ?)  AND uploaded = ? ORDER BY uploadAttempts ASC LIMIT 1", new String[]{customerCode, String.valueOf(1), String.valueOf(1), String.valueOf(0)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                videoProcessingRow = new VideoProcessingRow(cursor);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return videoProcessingRow;
    }

    /**
     * Sets uploaded without touching uploadDateTime. It matches on mediaId alone, so a row that is
     * already uploaded is simply set again.
     */
    public static void saveVideoUploadedSuccessful(String mediaId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uploaded", true);

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ?", new String[]{mediaId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with the transcode counterpart, the count is stored as passed in. The timestamp taken
     * here is the one the three-month cleanup compares against.
     */
    public static void saveVideoUploadAttempts(String mediaId, int attempts) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uploadAttempts", attempts);
        contentValues.put("uploadDateTime", SQLiteUtils.getDateTime(FormatUtils.getCurrentDateTime()));

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ?", new String[]{mediaId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON text of the multipart upload state, or writes SQL NULL when null is passed,
     * which clears any stored state.
     */
    public static void saveVideoUploadMultipart(String mediaId, JSONObject jsonUploadMultipart) {
        ContentValues contentValues = new ContentValues();

        if (jsonUploadMultipart == null) {
            contentValues.put("uploadMultipart", (String) null);
        } else {
            contentValues.put("uploadMultipart", jsonUploadMultipart.toString());
        }

        SQLiteDatabase db;
        try {
            db = InternalDBHelper.sInternalDBHelper.getWritableDatabase();
            db.update("videoProcessing", contentValues, "mediaId = ?", new String[]{mediaId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts uploaded rows for the current customer. COUNT(*) always yields one row, so zero comes
     * back only when none match or the query throws.
     */
    public static int getVideoUploadedCount() {
        int numVideoUploaded = 0;

        Cursor cursor = null;

        SQLiteDatabase db;
        try {
            String customerCode = App.getCurrentCustomerCode();

            db = InternalDBHelper.sInternalDBHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM videoProcessing WHERE customerCode = ? AND uploaded = ? ", new String[]{customerCode, String.valueOf(1)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                numVideoUploaded = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return numVideoUploaded;
    }
}
