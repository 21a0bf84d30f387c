/*
 * Reads a local media file's tracks once, at construction, using MediaExtractor. Each track's
 * MediaFormat becomes a VideoTrackFormat, AudioTrackFormat or GenericTrackFormat according to its
 * MIME prefix. The file's URI and size are recorded at the same time. Later getters rescan the
 * tracks list on each call. They return either the largest value across tracks of the requested
 * kind or the first MIME type found. Format keys that are absent are stored as -1, except
 * rotation, which defaults to 0.
 */
package com.obsatix.kindertap.components.video;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SourceMedia {
    private static final String TAG = "SourceMedia";

    /**
     * MediaFormat.KEY_ROTATION exists only from API 23, so older devices use the literal key.
     */
    private static final String KEY_ROTATION = Build.VERSION.SDK_INT >= 23
            ? MediaFormat.KEY_ROTATION
            : "rotation-degrees";

    private String filePath;
    private Uri uri;
    private long size;

    /**
     * The list is public and mutable. Each entry keeps its extractor index, so indices can have
     * gaps where tracks were skipped.
     */
    public List<MediaTrackFormat> tracks;


    public SourceMedia(String filePath) throws IOException {
        this.filePath = filePath;

        File file = new File(filePath);
        uri = Uri.fromFile(file);
        size = FileUtils.getSize(file);

        MediaExtractor extractor = new MediaExtractor();
        // The finally block releases the extractor even when setDataSource or a format read
        // throws; the IOException still propagates to the caller.
        try {
        extractor.setDataSource(App.getContext(), uri,  null);

        this.tracks = new ArrayList<MediaTrackFormat>(extractor.getTrackCount());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);
            // A track without a MIME string is skipped entirely, and its index is not reused.
            if (mime == null) {
                continue;
            }
            // The check is on the prefix only: "video/avc" makes a video track, "audio/mp4a-latm"
            // an audio track, and anything else a generic track.
            if (mime.startsWith("video")) {
                VideoTrackFormat vTrack = new VideoTrackFormat(i, mime);
                vTrack.width = getInt(format, MediaFormat.KEY_WIDTH);
                vTrack.height = getInt(format, MediaFormat.KEY_HEIGHT);
                vTrack.duration = getLong(format,  MediaFormat.KEY_DURATION);
                vTrack.frameRate = getInt(format, MediaFormat.KEY_FRAME_RATE);
                vTrack.keyFrameInterval = getInt(format, MediaFormat.KEY_I_FRAME_INTERVAL);
                // Rotation defaults to 0 instead of -1, so a missing key reads as no rotation.
                vTrack.rotation = getInt(format, KEY_ROTATION, 0);
                vTrack.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE);
                tracks.add(vTrack);
            } else if (mime.startsWith("audio")) {
                AudioTrackFormat aTrack = new AudioTrackFormat(i, mime);
                aTrack.channelCount = getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
                aTrack.samplingRate = getInt(format, MediaFormat.KEY_SAMPLE_RATE);
                aTrack.duration = getLong(format, MediaFormat.KEY_DURATION);
                aTrack.bitrate = getInt(format, MediaFormat.KEY_BIT_RATE);
                tracks.add(aTrack);
            } else {
                GenericTrackFormat track = new GenericTrackFormat(i, mime);
                tracks.add(track);
            }
        }
        } finally {
            extractor.release();
        }
    }

    /**
     * -1 marks a key absent from the format.
     */
    private int getInt(MediaFormat format, String key) {
        return getInt(format, key, -1);
    }

    private int getInt(MediaFormat format, String key, int defaultValue) {
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }

    private long getLong(MediaFormat format, String key) {
        return format.containsKey(key) ? format.getLong(key) : -1L;
    }

    /**
     * Starting at 0 means a file with no video track gives 0, and a -1 width is lost to the max.
     */
    public int getVideoWidth() {
        int width = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                width = Math.max(width, ((VideoTrackFormat)format).width);
            }
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                height = Math.max(height, ((VideoTrackFormat)format).height);
            }
        }
        return height;
    }

    /**
     * Microseconds are rounded to milliseconds: 1,500,600 µs gives 1500.6, which rounds to 1501. A
     * missing duration (-1) ends as 0.
     */
    public long getVideoDurationMs() {
        long durationUS = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                durationUS = Math.max(durationUS, ((VideoTrackFormat)format).duration);
            }
        }
        return Math.round(durationUS / 1000.0);
    }

    /**
     * No rounding is applied here: 1,500,600 µs gives 1.5006 seconds.
     */
    public double getVideoDurationSeconds() {
        long durationUS = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                durationUS = Math.max(durationUS, ((VideoTrackFormat)format).duration);
            }
        }
        return durationUS / 1000.0 / 1000.0;
    }

    /**
     * Returns the first video track in extractor order, or an empty string when there is none.
     */
    public String getVideoMimeType() {
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                return format.mimeType;
            }
        }
        return "";
    }

    /**
     * Starting at -1 makes -1 mean either no video track or no bitrate key on any of them.
     */
    public int getVideoBitrate() {
        int bitrate = -1;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                bitrate = Math.max(bitrate, ((VideoTrackFormat)format).bitrate);
            }
        }
        return bitrate;
    }

    public int getVideoFrameRate() {
        int rate = -1;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof VideoTrackFormat) {
                rate = Math.max(rate, ((VideoTrackFormat)format).frameRate);
            }
        }
        return rate;
    }

    public String getAudioMimeType() {
        for (MediaTrackFormat format : tracks) {
            if (format instanceof AudioTrackFormat) {
                return format.mimeType;
            }
        }
        return "";
    }

    /**
     * Unlike the video bitrate, the audio getters start at 0, so missing data reads as 0.
     */
    public int getAudioBitrate() {
        int bitrate = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof AudioTrackFormat) {
                bitrate = Math.max(bitrate, ((AudioTrackFormat)format).bitrate);
            }
        }
        return bitrate;
    }

    public int getAudioSampleRate() {
        int rate = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof AudioTrackFormat) {
                rate = Math.max(rate, ((AudioTrackFormat)format).samplingRate);
            }
        }
        return rate;
    }

    public int getAudioChannelCount() {
        int count = 0;
        for (MediaTrackFormat format : tracks) {
            if (format instanceof AudioTrackFormat) {
                count = Math.max(count, ((AudioTrackFormat)format).channelCount);
            }
        }
        return count;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The size is read once in the constructor and is not refreshed afterwards.
     */
    public long getFileSize() {
        return size;
    }
}
