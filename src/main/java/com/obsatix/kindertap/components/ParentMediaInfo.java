/*
 * Gives a read-only view over one media record held as a JSON object, exposing its id, date, size,
 * type, video duration and file URLs. Each getter reads the JSON on demand and falls back to a
 * neutral value (null, 0, false or ND) when a key is missing or has the wrong type. Date text is
 * formatted through FormatUtils, and the media type decides which URL getDefaultFileUrl returns.
 * Instances sort by their raw date string.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.FormatUtils;

import java.util.Date;

import org.json.JSONObject;

public class ParentMediaInfo implements Comparable<ParentMediaInfo> {

    /**
     * Every getter reads from this object on each call; only id is copied out.
     */
    private JSONObject mediaJson;
    private String id;

    public ParentMediaInfo(JSONObject mediaJson) {
        this.mediaJson = mediaJson;
        // mediaJson must be non-null, because the constructor reads "id" from it directly.
        this.id = mediaJson.optString("id");
    }

    public enum MediaType {ND, PHOTO, VIDEO}

    /**
     * Records without a date sort before dated ones, and two undated records compare equal.
     * Otherwise the date strings are compared as plain text, character by character, without being
     * parsed.
     */
    @Override
    public int compareTo(ParentMediaInfo media) {
        String mediaDate1 = this.getDateString();
        String mediaDate2 = media.getDateString();

        if (mediaDate1 == null && mediaDate2 == null) {
            return 0;
        }
        else if (mediaDate1 == null) {
            return -1;
        }
        else if (mediaDate2 == null) {
            return 1;
        }
        else {
            return mediaDate1.compareTo(mediaDate2);
        }
    }

    public String getId() {
        return id;
    }

    public JSONObject getMediaJSON() {
        return mediaJson;
    }

    public String getDateString() {
        // The null default lets compareTo tell a missing date apart from a present one.
        return mediaJson.optString("date", null);
    }

    /**
     * Returns null when the key is absent; otherwise the string is parsed by
     * FormatUtils.getDateTimeFromString.
     */
    public Date getDate() {
        Date date = null;
        if (mediaJson != null && mediaJson.has("date")) {
            date = FormatUtils.getDateTimeFromString(mediaJson.optString("date"));
        }
        return date;
    }

    public String printDate() {
        return FormatUtils.printDate(getDate());
    }

    public String printDateFriendly() {
        return FormatUtils.printDateFriendly(getDate());
    }

    public String printDateAndTimeFriendly() {
        return FormatUtils.printDateAndTimeFriendly(getDate());
    }

    /**
     * optInt returns -1 when the value is missing or not numeric, so that case and a stored -1
     * both give 0. A stored 1080 is returned as 1080.
     */
    public int getWidth() {
        int width = 0;
        if (mediaJson != null && mediaJson.has("width") && mediaJson.optInt("width", -1) != -1) {
            width = mediaJson.optInt("width", -1);
        }
        return width;
    }

    public int getHeight() {
        int height = 0;
        if (mediaJson != null && mediaJson.has("height") && mediaJson.optInt("height", -1) != -1) {
            height = mediaJson.optInt("height", -1);
        }
        return height;
    }

    public String getSectionTitle() {
        return printDateFriendly();
    }

    public boolean getMediaDownload() {
        boolean mediaDownload = false;
        if (mediaJson != null && mediaJson.optBoolean("mediaDownload", false)) {
            mediaDownload = true;
        }
        return mediaDownload;
    }

    /**
     * Only the exact strings "video" and "photo" map to a type; any other value, or no key, gives
     * ND.
     */
    public MediaType getMediaType() {
        MediaType mediaType = MediaType.ND; // Not defined
        if (mediaJson != null && mediaJson.has("mediaType")) {
            String mediaTypeStr = mediaJson.optString("mediaType");
            switch (mediaTypeStr) {
                case "video":
                    mediaType = MediaType.VIDEO;
                    break;
                case "photo":
                    mediaType = MediaType.PHOTO;
                    break;
                default:
                    mediaType = MediaType.ND; // Not defined
                    break;
            }
        }
        return mediaType;
    }

    /**
     * Reads the value as a double first. optDouble returns -1 for a missing or non-numeric value,
     * and the optInt retry then gives 0 for such input. A stored 12.6 goes through
     * FormatUtils.round with 0 places and is then cast to int.
     */
    public int getDuration() {
        int duration = 0;
        if (mediaJson != null && mediaJson.has("duration")) {
            double durationInSeconds_double = mediaJson.optDouble("duration", -1);
            if (durationInSeconds_double == -1) {
                durationInSeconds_double = mediaJson.optInt("duration", -1);
                if (durationInSeconds_double == -1) {
                    return 0;
                }
            }
            int durationInSeconds = (int) FormatUtils.round(durationInSeconds_double, 0);
            duration = durationInSeconds;
        }
        return duration;
    }

    /**
     * Gives an empty string for anything that is not a video, so a photo gets no duration text.
     */
    public String printVideoDuration() {
        String videoDuration = "";
        if (this.getMediaType() == MediaType.VIDEO) {
            videoDuration = FormatUtils.printVideoDuration(this.getDuration());
        }
        return videoDuration;
    }

    /**
     * Photos use the top-level "file" and videos the HLS "file"; ND records give null.
     */
    public String getDefaultFileUrl() {
        String url = null;
        if (this.getMediaType() == MediaType.PHOTO) {
            url = getPhotoFileUrl();
        } else if (this.getMediaType() == MediaType.VIDEO) {
            url = getVideoFileUrl();
        }
        return url;
    }

    public String getPhotoFileUrl() {
        String fileUrl = null;
        if (mediaJson != null && mediaJson.has("file")) {
            fileUrl = mediaJson.optString("file");
        }
        return fileUrl;
    }

    /**
     * Walks video, then hls, then file; any missing or non-object level yields null.
     */
    public String getVideoFileUrl() {
        String videoJson_hls_fileUrl = null;
        if (mediaJson != null && mediaJson.has("video")) {
            JSONObject videoJson = mediaJson.optJSONObject("video");
            if (videoJson != null && videoJson.has("hls")) {
                JSONObject videoJson_hls = videoJson.optJSONObject("hls");
                if (videoJson_hls != null && videoJson_hls.has("file")) {
                    videoJson_hls_fileUrl = videoJson_hls.optString("file");
                }
            }
        }
        return videoJson_hls_fileUrl;
    }

    /**
     * Same walk as getVideoFileUrl, but under the "download" object.
     */
    public String getVideoDownloadFileUrl() {
        String videoJson_download_fileUrl = null;
        if (mediaJson != null && mediaJson.has("video")) {
            JSONObject videoJson = mediaJson.optJSONObject("video");
            if (videoJson != null && videoJson.has("download")) {
                JSONObject videoJson_download = videoJson.optJSONObject("download");
                if (videoJson_download != null && videoJson_download.has("file")) {
                    videoJson_download_fileUrl = videoJson_download.optString("file");
                }
            }
        }
        return videoJson_download_fileUrl;
    }

    public String getVideoThumbnailFileUrl() {
        String videoJson_thumbnail_fileUrl = null;
        if (mediaJson != null && mediaJson.has("video")) {
            JSONObject videoJson = mediaJson.optJSONObject("video");
            if (videoJson != null && videoJson.has("thumbnail")) {
                JSONObject videoJson_thumbnail = videoJson.optJSONObject("thumbnail");
                if (videoJson_thumbnail != null && videoJson_thumbnail.has("file")) {
                    videoJson_thumbnail_fileUrl = videoJson_thumbnail.optString("file");
                }
            }
        }
        return videoJson_thumbnail_fileUrl;
    }

    /**
     * Returns 0 when any level is missing, but -1 when the width key exists under thumbnail
     * without being numeric, unlike getWidth, which maps that case to 0.
     */
    public int getVideoThumbnailWidth() {
        int videoJson_thumbnail_width = 0;
        if (mediaJson != null && mediaJson.has("video")) {
            JSONObject videoJson = mediaJson.optJSONObject("video");
            if (videoJson != null && videoJson.has("thumbnail")) {
                JSONObject videoJson_thumbnail = videoJson.optJSONObject("thumbnail");
                if (videoJson_thumbnail != null && videoJson_thumbnail.has("width")) {
                    videoJson_thumbnail_width = videoJson_thumbnail.optInt("width", -1);
                }
            }
        }
        return videoJson_thumbnail_width;
    }

    public int getVideoThumbnailHeight() {
        int videoJson_thumbnail_height = 0;
        if (mediaJson != null && mediaJson.has("video")) {
            JSONObject videoJson = mediaJson.optJSONObject("video");
            if (videoJson != null && videoJson.has("thumbnail")) {
                JSONObject videoJson_thumbnail = videoJson.optJSONObject("thumbnail");
                if (videoJson_thumbnail != null && videoJson_thumbnail.has("height")) {
                    videoJson_thumbnail_height = videoJson_thumbnail.optInt("height", -1);
                }
            }
        }
        return videoJson_thumbnail_height;
    }

}
