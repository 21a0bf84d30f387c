/*
 * MediaInfo wraps one media document, a photo or a video held as a key/value map, and exposes
 * typed, defaulted accessors over it. The map either comes from DatabaseUtils.readDocument by id
 * or is handed in ready-made, and every getter reads from that single shared map. Absent keys
 * generally yield null, 0, false, an empty list or MediaType.ND. File URLs prefer remote entries
 * and fall back to the "fileLocal" entry. The policy checks feed the filtered kid list into
 * KidUtils, and compareTo lets collections of items be sorted by their stored date string.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Natural ordering is by the raw "date" string, not by the parsed Date returned from getDate.
 */
public class MediaInfo implements Comparable<MediaInfo> {
    /**
     * Set from the document's own "id" entry, never from a constructor argument, so it stays null
     * when no document is available.
     */
    private String id;

    /**
     * Backing document shared by every accessor; each accessor guards against it being null before
     * reading keys.
     */
    private Map<String, Object> mapAllData = null;

    /**
     * ND stands for a missing, null or unrecognised type value.
     */
    public static enum MediaType {
        ND,
        PHOTO,
        VIDEO
    }

    /**
     * The id argument is only used for the lookup; if readDocument gives null, both the map and
     * getId() remain null.
     */
    public MediaInfo(String id){
        this.mapAllData = DatabaseUtils.readDocument(id);
        if(this.mapAllData != null) this.id = (String)this.mapAllData.get("id");
    }


    /**
     * The map is stored by reference, so later changes to it are seen by every getter here.
     */
    public MediaInfo(Map<String, Object> mapAllData){
        this.mapAllData = mapAllData;
        if(this.mapAllData != null) this.id = (String)this.mapAllData.get("id");
    }

    public Map<String, Object> getMapAllData(){
        return this.mapAllData;
    }

    @Override
    public int compareTo(MediaInfo mediaInfo) {
        String otherDateStr = null;
        String thisDateStr = null;

        if(this.mapAllData!=null && this.mapAllData.containsKey("date")) thisDateStr = (String)this.mapAllData.get("date");
        if(mediaInfo.getMapAllData()!=null && mediaInfo.getMapAllData().containsKey("date")) otherDateStr = (String)mediaInfo.getMapAllData().get("date");
        if(thisDateStr == null && otherDateStr == null) return 0;
        if(thisDateStr == null) return -1;
        if(otherDateStr == null) return 1;

        return thisDateStr.compareTo(otherDateStr);
    }

    public String getId(){
        return this.id;
    }

    /**
     * Parses the "date" string with the database format from FormatUtils; returns null when the
     * map or the key is absent.
     */
    public Date getDate(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("date")){
            String dateStr = (String)this.mapAllData.get("date");
            Date dateTime = FormatUtils.getDateTimeFromString_dbFormat(dateStr);
            return dateTime;
        }
        return null;
    }

    public String printDate(){
        return FormatUtils.printDate(getDate());
    }

    public String printDateFriendly(){
        return FormatUtils.printDateFriendly(getDate());
    }

    public String printDateAndTimeFriendly(){
        return FormatUtils.printDateAndTimeFriendly(getDate());
    }

    /**
     * The section heading is the friendly date, so items whose dates print the same share a
     * heading.
     */
    public String getSectionTitle(){
        return printDateFriendly();
    }

    public MediaType getMediaType(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("mediaType")){
            String mediaTypeStr = (String)this.mapAllData.get("mediaType");
            return parseMediaType(mediaTypeStr);
        }
        return MediaType.ND;
    }

    /**
     * Matching is exact and case-sensitive: only "photo" and "video" map to a type, so "Photo", ""
     * or null all give ND.
     */
    public static MediaType parseMediaType(String mediaTypeStr){
        MediaType mediaType = MediaType.ND;
        if(mediaTypeStr == null) mediaType = MediaType.ND;
        else {
            switch (mediaTypeStr) {
                case "photo":
                    mediaType = MediaType.PHOTO;
                    break;

                case "video":
                    mediaType = MediaType.VIDEO;
                    break;
            }
        }
        return mediaType;
    }

    /**
     * Inverse of parseMediaType; ND or null gives a null string rather than a label.
     */
    public static String printMediaType(MediaType mediaType){
        String mediaTypeStr = null;
        if(mediaType == MediaType.PHOTO) mediaTypeStr = "photo";
        else if(mediaType == MediaType.VIDEO) mediaTypeStr = "video";
        return mediaTypeStr;
    }

    /**
     * Any value whose toString parses as a double is accepted, e.g. a stored 12.6 is passed to
     * FormatUtils.round(12.6, 0) and the result cast to int. A non-numeric string makes
     * Double.valueOf throw NumberFormatException.
     */
    public int getDuration(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("duration")){
            Object durationObj = this.mapAllData.get("duration");
            if(durationObj == null) return 0;
            double duration = Double.valueOf(durationObj.toString());
            return (int)FormatUtils.round(duration, 0);
        }
        return 0;
    }

    /**
     * Non-video items yield an empty string instead of a formatted zero duration.
     */
    public String printVideoDuration(){
        if(this.getMediaType() == MediaType.VIDEO){
            return FormatUtils.printVideoDuration(this.getDuration());
        }
        return "";
    }

    /**
     * Chooses by media type: photos use the "file"/"fileLocal" pair and videos the HLS/"fileLocal"
     * pair. ND gives null.
     */
    public String getDefaultFileUrl(){
        if(getMediaType() == MediaType.PHOTO){
            return getPhotoFileUrl();
        }
        else if(getMediaType() == MediaType.VIDEO){
            return getVideoFileUrl();
        }
        return null;
    }

    /**
     * A "file" key with a null value counts as missing here and falls through to "fileLocal".
     */
    public String getPhotoFileUrl(){
        if(getPhotoFile()!=null) return getPhotoFile();
        else return getPhotoFileLocal();
    }

    public String getPhotoFile(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("file")){
            return (String)this.mapAllData.get("file");
        }
        return null;
    }

    private String getPhotoFileLocal(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("fileLocal")){
            return (String)this.mapAllData.get("fileLocal");
        }
        return null;
    }

    private String getVideoFileLocal(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("fileLocal")){
            return (String)this.mapAllData.get("fileLocal");
        }
        return null;
    }

    /**
     * Video and photo lookups share the same "fileLocal" fallback key.
     */
    private String getVideoFileUrl(){
        if(getVideoFile()!=null) return getVideoFile();
        else return getVideoFileLocal();
    }

    /**
     * Walks video → hls → file; the instanceof tests make any level that is absent or not a map
     * return null instead of failing a cast.
     */
    private String getVideoFile(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("video")){
            Object videoObj = this.mapAllData.get("video");
            if(videoObj instanceof Map) {
                Map<String, Object> videoMap = (Map<String, Object>)videoObj;
                if(videoMap!=null && videoMap.containsKey("hls")){
                    Object hlsObj = videoMap.get("hls");
                    if(hlsObj instanceof Map) {
                        Map<String, Object> hlsMap = (Map<String, Object>)hlsObj;
                        if(hlsMap!=null && hlsMap.containsKey("file")){
                            return (String)hlsMap.get("file");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same nested walk through the "download" branch, but with no local fallback, so it returns
     * null when no remote download exists.
     */
    public String getVideoDownloadFileUrl(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("video")){
            Object videoObj = this.mapAllData.get("video");
            if(videoObj instanceof Map) {
                Map<String, Object> videoMap = (Map<String, Object>)videoObj;
                if(videoMap!=null && videoMap.containsKey("download")){
                    Object downloadObj = videoMap.get("download");
                    if(downloadObj instanceof Map) {
                        Map<String, Object> downloadMap = (Map<String, Object>)downloadObj;
                        if(downloadMap!=null && downloadMap.containsKey("file")){
                            return (String)downloadMap.get("file");
                        }
                    }
                }

            }
        }
        return null;
    }


    /**
     * With no remote thumbnail, the local file itself stands in as the thumbnail source.
     */
    public String getVideoThumbnailFileUrl(){
        if(getVideoThumbnailFile()!=null) return getVideoThumbnailFile();
        else return getVideoFileLocal();
    }

    private String getVideoThumbnailFile(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("video")){
            Object videoObj = this.mapAllData.get("video");
            if(videoObj instanceof Map) {
                Map<String, Object> videoMap = (Map<String, Object>)videoObj;
                if(videoMap!=null && videoMap.containsKey("thumbnail")){
                    Object thumbnailObj = videoMap.get("thumbnail");
                    if(thumbnailObj instanceof Map) {
                        Map<String, Object> thumbnailMap = (Map<String, Object>)thumbnailObj;
                        if(thumbnailMap!=null && thumbnailMap.containsKey("file")){
                            return (String)thumbnailMap.get("file");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirrors the thumbnail URL fallback: without a remote thumbnail the media's own width is
     * used. Otherwise any Number is truncated by intValue (640.9 gives 640), and a missing or
     * non-numeric width gives 0.
     */
    public int getVideoThumbnailWidth(){
        if(getVideoThumbnailFile()==null) return getWidth();
        if(this.mapAllData!=null && this.mapAllData.containsKey("video")){
            Object videoObj = this.mapAllData.get("video");
            if(videoObj instanceof Map) {
                Map<String, Object> videoMap = (Map<String, Object>)videoObj;
                if(videoMap!=null && videoMap.containsKey("thumbnail")){
                    Object thumbnailObj = videoMap.get("thumbnail");
                    if(thumbnailObj instanceof Map) {
                        Map<String, Object> thumbnailMap = (Map<String, Object>)thumbnailObj;
                        if(thumbnailMap!=null && thumbnailMap.containsKey("width")){
                            Object widthObj = thumbnailMap.get("width");
                            if(widthObj instanceof Integer){
                                return (int)widthObj;
                            }
                            if(widthObj instanceof Number){
                                return ((Number)widthObj).intValue();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same rules as the width getter, applied to the thumbnail's "height" entry or to getHeight().
     */
    public int getVideoThumbnailHeight(){
        if(getVideoThumbnailFile()==null) return getHeight();
        if(this.mapAllData!=null && this.mapAllData.containsKey("video")){
            Object videoObj = this.mapAllData.get("video");
            if(videoObj instanceof Map) {
                Map<String, Object> videoMap = (Map<String, Object>)videoObj;
                if(videoMap!=null && videoMap.containsKey("thumbnail")){
                    Object thumbnailObj = videoMap.get("thumbnail");
                    if(thumbnailObj instanceof Map) {
                        Map<String, Object> thumbnailMap = (Map<String, Object>)thumbnailObj;
                        if(thumbnailMap!=null && thumbnailMap.containsKey("height")){
                            Object heightObj = thumbnailMap.get("height");
                            if(heightObj instanceof Integer){
                                return (int)heightObj;
                            }
                            if(heightObj instanceof Number){
                                return ((Number)heightObj).intValue();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Only a non-empty "originalMedia" string counts; otherwise the item is treated as its own
     * original and its id is returned.
     */
    public String getOriginalMediaId(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("originalMedia") && this.mapAllData.get("originalMedia")!= null && ((String)this.mapAllData.get("originalMedia")).length()>0){
            return (String)this.mapAllData.get("originalMedia");
        }

        return getId();
    }

    /**
     * Keeps kids whose "key" is non-empty and whose "hidden" flag is absent or false, then sorts
     * the keys. Example: b; a (hidden true); c (hidden false) gives [b, c]. Returns an empty list,
     * not null, when there are no kids.
     */
    public ArrayList<String> getKidList(){
        ArrayList<String> kidList = new ArrayList<String>();
        if(this.mapAllData!=null && this.mapAllData.containsKey("kids")){
            List<Map<String, Object>> kidMapList = (List<Map<String, Object>>)this.mapAllData.get("kids");
            for (Map<String, Object> kidMap:kidMapList
                 ) {
                String key = (String)kidMap.get("key");
                if(key != null && !key.isEmpty() && (!kidMap.containsKey("hidden") || (Boolean)kidMap.get("hidden") == false))
                    kidList.add(key);
            }

            Collections.sort(kidList);
        }
        return kidList;
    }

    /**
     * Unshared media short-circuits to a negative result with white color and an empty message,
     * without consulting KidUtils.
     */
    public KidUtils.MediaPolicyCheck checkMediaPolicyToShare() {
        if(!isShared()) return new KidUtils.MediaPolicyCheck(false, R.color.colorWhite, "");
        LogUtils.e("MEDIA_ID", this.getId());
        return KidUtils.checkMediaPolicy(getKidList());
    }

    /**
     * An empty kid list blocks adding to a post with the gray tag color and the no-kid message
     * from app resources.
     */
    public KidUtils.MediaPolicyCheck checkMediaPolicyToAddToAPost(){
        if(getKidList()==null || getKidList().size() <= 0) {
            return new KidUtils.MediaPolicyCheck(false, R.color.colorGrayMediaTag, App.getContext().getString(R.string.media_policy_no_kid_post_message));
        }
        else {
            return KidUtils.checkMediaPolicy(getKidList());
        }
    }

    /**
     * Only a real Boolean counts, so a string such as "true" reads as not shared.
     */
    public boolean isShared(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("share") && this.mapAllData.get("share") instanceof Boolean){
            Boolean value = (Boolean)this.mapAllData.get("share");
            return value;
        }
        return false;
    }

    /**
     * As with isShared, a non-Boolean "hidden" value reads as false.
     */
    public boolean isHidden(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("hidden") && this.mapAllData.get("hidden") instanceof Boolean){
            Boolean value = (Boolean)this.mapAllData.get("hidden");
            return value;
        }
        return false;
    }

    /**
     * Synchronised means a remote URL exists: the "file" entry for photos, but the remote
     * thumbnail rather than the HLS file for videos. ND media is never synchronised.
     */
    public boolean isSynchronized(){
        if(getMediaType() == MediaType.PHOTO){
            return getPhotoFile() != null && !getPhotoFile().isEmpty();
        }
        else if(getMediaType() == MediaType.VIDEO){
            return getVideoThumbnailFile() !=null && !getVideoThumbnailFile().isEmpty();
        }
        return false;
    }

    /**
     * True when the device "sn" is non-empty and equals either the device serial number or the app
     * GUID.
     */
    public boolean isCurrentDevice(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("device")){
            Map<String, Object> deviceMap = (Map<String, Object>)this.mapAllData.get("device");
            if(deviceMap.containsKey("sn") && deviceMap.get("sn")!=null && !((String)deviceMap.get("sn")).isEmpty() && (((String)deviceMap.get("sn")).equals(App.getDeviceSerialNumber()) || ((String)deviceMap.get("sn")).equals(App.getGUID())) ){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when "activity" is absent or not a map; a map without "key" also gives null.
     */
    public String getActivityKey(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("activity") && this.mapAllData.get("activity") instanceof Map){
            Map<String, Object> activityMap = (Map<String, Object>)this.mapAllData.get("activity");
            return (String)activityMap.get("key");
        }
        return null;
    }

    /**
     * Reads the same activity map as getActivityKey, taking "name".
     */
    public String getActivityName(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("activity") && this.mapAllData.get("activity") instanceof Map){
            Map<String, Object> activityMap = (Map<String, Object>)this.mapAllData.get("activity");
            return (String)activityMap.get("name");
        }
        return null;
    }

    /**
     * Place lookups follow the same pattern as the activity ones.
     */
    public String getPlaceKey(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("place") && this.mapAllData.get("place") instanceof Map){
            Map<String, Object> placeMap = (Map<String, Object>)this.mapAllData.get("place");
            return (String)placeMap.get("key");
        }
        return null;
    }

    public String getPlaceName(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("place") && this.mapAllData.get("place") instanceof Map){
            Map<String, Object> placeMap = (Map<String, Object>)this.mapAllData.get("place");
            return (String)placeMap.get("name");
        }
        return null;
    }

    /**
     * Integer values are returned directly; other Number types are truncated by intValue; anything
     * else gives 0.
     */
    public int getVote(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("vote") ){
            Object valueObj = this.mapAllData.get("vote");
            if(valueObj instanceof Integer){
                return (int)valueObj;
            }
            if(valueObj instanceof Number){
                return ((Number)valueObj).intValue();
            }
        }
        return 0;
    }

    public int getWidth(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("width")){
            Object valueObj = this.mapAllData.get("width");
            if(valueObj instanceof Integer){
                return (int)valueObj;
            }
            if(valueObj instanceof Number){
                return ((Number)valueObj).intValue();
            }
        }
        return 0;
    }

    public int getHeight(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("height")){
            Object valueObj = this.mapAllData.get("height");
            if(valueObj instanceof Integer){
                return (int)valueObj;
            }
            if(valueObj instanceof Number){
                return ((Number)valueObj).intValue();
            }
        }
        return 0;
    }

    /**
     * A Long size beyond int range is narrowed by intValue and does not keep its value.
     */
    public int getFileSize(){
        if(this.mapAllData!=null && this.mapAllData.containsKey("size")){
            Object valueObj = this.mapAllData.get("size");
            if(valueObj instanceof Integer){
                return (int)valueObj;
            }
            if(valueObj instanceof Number){
                return ((Number)valueObj).intValue();
            }
        }
        return 0;
    }

    /**
     * True if any class entry's "key" equals studentClass; a null argument or an absent "classes"
     * key gives false.
     */
    public boolean containsClass(String studentClass){
        if(this.mapAllData!=null && this.mapAllData.containsKey("classes") && studentClass!=null){
            List<Map<String, Object>> classList = (List<Map<String, Object>>)this.mapAllData.get("classes");
            for (Map<String, Object> classData:classList
            ) {
                if(studentClass.equals(classData.get("key"))) return true;
            }
        }
        return false;
    }
}
