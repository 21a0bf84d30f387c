/*
 * Reads one media entry of an observation from its map: type, date, duration, file locations and
 * pixel size. When the map has no photo or thumbnail file, the URL getters fall back to a
 * MediaInfo looked up by the entry's "key", but only when that media belongs to the current
 * device. getUpdatePhotoFile copies a missing photo file from MediaInfo into the map so later
 * reads find it.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.FormatUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ObsMediasValInfo {
    /**
     * Must not be null when passed in, because the constructor reads "key" from it straight away.
     */
    private HashMap<String, Object> valMap;
    private String id;


    public ObsMediasValInfo(HashMap<String, Object> valMap) {
        this.valMap = valMap;
        this.id = (String) valMap.get("key");
    }

    public String getId() {
        return id;
    }
    public HashMap<String, Object> getValMap() {
        return valMap;
    }

    public Date getDate() {
        if(valMap != null && valMap.containsKey("date")) {
            return FormatUtils.getDateTimeFromString_dbFormat((String)valMap.get("date"));
        }else{
            return null;
        }
    }

    /**
     * Maps "photo" and "video" to their types. Any other string, or a missing key, gives ND.
     */
    public MediaInfo.MediaType getMediaType() {
        if(valMap != null && valMap.containsKey("mediaType")) {
            String mediaTypeName = (String)valMap.get("mediaType");

            switch(mediaTypeName) {
                case "photo":
                    return MediaInfo.MediaType.PHOTO;
                case "video":
                    return MediaInfo.MediaType.VIDEO;
                default:
                    return MediaInfo.MediaType.ND;
            }
        }
        return MediaInfo.MediaType.ND;
    }

    /**
     * Parses the value through its toString and rounds it with FormatUtils.round at 0 places
     * before casting to int. A missing or null value gives 0.
     */
    public int getDuration() {
        if(valMap != null && valMap.containsKey("duration")) {
            Object val = valMap.get("duration");
            if(val == null) return 0;
            return (int) FormatUtils.round(Double.valueOf(val.toString()), 0);
        }
        return 0;
    }

    /**
     * Returns an empty string for anything that isn't a video, so callers can show it without a
     * type check.
     */
    public String printVideoDuration() {
        if(getMediaType() == MediaInfo.MediaType.VIDEO) {
            return FormatUtils.printVideoDuration(getDuration());
        } else {
            return "";
        }
    }


    /**
     * ND media gives null, and a video gives its HLS file rather than a thumbnail.
     */
    public String getDefaultFileUrl() {
        if (getMediaType() == MediaInfo.MediaType.PHOTO) {
            return getPhotoFileUrl();
        } else if (getMediaType() == MediaInfo.MediaType.VIDEO) {
            return getVideoFileUrl();
        } else {
            return null;
        }
    }

    /**
     * Prefers the file stored in the map. Otherwise it asks MediaInfo, and only when
     * isCurrentDevice is true, so media from another device yields null.
     */
    public String getPhotoFileUrl() {
        if(getPhotoFile() != null) {
            return getPhotoFile();
        }

        if (id != null) {
            MediaInfo mediaInfo = new MediaInfo(id);
            if(mediaInfo.isCurrentDevice()) {
                return mediaInfo.getPhotoFileUrl();
            }
        }
        return null;
    }

    /**
     * Writes a fetched file name into valMap through setPhotoFile, which changes the shared map.
     * An empty result removes the "file" key instead of storing it.
     */
    public String getUpdatePhotoFile() {
        String file = getPhotoFile();
        if(file==null || file.isEmpty()) {
            if (id != null) {
                MediaInfo mediaInfo = new MediaInfo(id);
                setPhotoFile(mediaInfo.getPhotoFile());
            }
        }
        if(getPhotoFile() != null) { //puede que aun no se haya actualizado bien
            return getPhotoFile();
        }else{
            return null;
        }
    }

    /**
     * Only a non-empty String counts, so an empty string or a value of another type gives null.
     */
    public String getPhotoFile() {
        if(valMap != null && valMap.containsKey("file") && valMap.get("file") != null &&
                valMap.get("file") instanceof String && !((String)valMap.get("file")).isEmpty()) {
            return (String) valMap.get("file");
        }
        return null;
    }

    public void setPhotoFile(String filePhoto) {
        if(valMap == null) {
            return;
        }

        if(filePhoto != null && !filePhoto.isEmpty()) {
            valMap.put("file", filePhoto);
        }else{
            valMap.remove("file");
        }
    }


    /**
     * Walks video, then hls, then file, and returns null as soon as any level is missing or not a
     * Map.
     */
    public String getVideoFileUrl() {
        if(valMap != null && valMap.containsKey("video") && valMap.get("video") instanceof Map) {
            Map videoMap = (Map) valMap.get("video");
            if(videoMap != null && videoMap.containsKey("hls") && videoMap.get("hls") instanceof Map) {
                Map hlsMap = (Map) videoMap.get("hls");
                if(hlsMap != null && hlsMap.containsKey("file")) {
                    return (String) hlsMap.get("file");
                }
            }
        }
        return null;
    }



    /**
     * Uses the same fallback order as getPhotoFileUrl, applied to the video thumbnail.
     */
    public String getVideoThumbnailFileUrl() {
        if(getVideoThumbnailFile() != null) {
            return getVideoThumbnailFile();
        }

        if (id != null) {
            MediaInfo mediaInfo = new MediaInfo(id);
            if(mediaInfo.isCurrentDevice()) {
                return mediaInfo.getVideoThumbnailFileUrl();
            }
        }
        return null;
    }

    public String getVideoThumbnailFile() {
        if(valMap != null && valMap.containsKey("video") && valMap.get("video") instanceof Map) {
            Map videoMap = (Map) valMap.get("video");
            if(videoMap != null && videoMap.containsKey("thumbnail") && videoMap.get("thumbnail") instanceof Map) {
                Map thumbnailMap = (Map) videoMap.get("thumbnail");
                if(thumbnailMap != null && thumbnailMap.containsKey("file")) {
                    return (String) thumbnailMap.get("file");
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the media's own width when there is no thumbnail file. Any Number is truncated
     * by intValue, so 640.7 becomes 640, and a value that isn't a number gives 0.
     */
    public int getVideoThumbnailWidth() {
        if(getVideoThumbnailFile() == null) {
            return getWidth();
        }
        if(valMap != null && valMap.containsKey("video") && valMap.get("video") instanceof Map) {
            Map videoMap = (Map) valMap.get("video");
            if(videoMap != null && videoMap.containsKey("thumbnail") && videoMap.get("thumbnail") instanceof Map) {
                Map thumbnailMap = (Map) videoMap.get("thumbnail");
                if(thumbnailMap != null && thumbnailMap.containsKey("width")) {
                    Object val = thumbnailMap.get("width");
                    if (val instanceof Integer) {
                        return (int) val;
                    } else if (val instanceof Number) {
                        return ((Number) val).intValue();
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Works like getVideoThumbnailWidth, using the "height" keys and getHeight as the fallback.
     */
    public int getVideoThumbnailHeight() {
        if(getVideoThumbnailFile() == null) {
            return getHeight();
        }
        if(valMap != null && valMap.containsKey("video") && valMap.get("video") instanceof Map) {
            Map videoMap = (Map) valMap.get("video");
            if(videoMap != null && videoMap.containsKey("thumbnail") && videoMap.get("thumbnail") instanceof Map) {
                Map thumbnailMap = (Map) videoMap.get("thumbnail");
                if(thumbnailMap != null && thumbnailMap.containsKey("height")) {
                    Object val = thumbnailMap.get("height");
                    if (val instanceof Integer) {
                        return (int) val;
                    } else if (val instanceof Number) {
                        return ((Number) val).intValue();
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Accepts any Number and truncates it to int. A missing or non-numeric value gives 0, and
     * getHeight follows the same rule.
     */
    public int getWidth() {
        if(valMap != null && valMap.containsKey("width")) {
            Object val = valMap.get("width");
            if(val instanceof Integer) {
                return (int) val;
            }else if (val instanceof Number) {
                return ((Number) val).intValue();
            }else{
                return 0;
            }
        }
        return 0;
    }


    public int getHeight() {
        if(valMap != null && valMap.containsKey("height")) {
            Object val = valMap.get("height");
            if(val instanceof Integer) {
                return (int) val;
            }else if (val instanceof Number) {
                return ((Number) val).intValue();
            }else{
                return 0;
            }
        }
        return 0;
    }


}
