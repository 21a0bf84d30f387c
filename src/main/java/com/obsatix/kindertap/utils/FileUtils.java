/*
 * Static helpers for the app's file storage on Android. They resolve and create per-feature
 * folders, query sizes and names of paths and content Uris, and delete temporary attachment and
 * profile files. They also read photo dimensions and Exif orientation, shrink large photos in
 * place as JPEG, and map extensions to icons, MIME types and viewer intents. Every folder getter
 * builds on getDirBase, and both delete-temporary methods go through those getters and then
 * delete(File[]). compressImage relies on getPhotoSizeFromFile for size, dimensions and
 * orientation, then hands the bitmap to writeImageToJpegFile, which overwrites the same path and
 * writes the orientation tag back.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;

public final class FileUtils {

    /**
     * Throwing here makes any instantiation fail, including a reflective one, so the class is only
     * reached through its static members.
     */
    private FileUtils() {
        throw new AssertionError();
    }

    /**
     * Free bytes on the volume that holds the app-specific external files directory, or 0 when
     * getExternalFilesDir returns null because shared storage is unavailable.
     */
    public static long getAvailableMemorySize() {
        File path = App.getContext().getExternalFilesDir(null);
        return (path == null) ? 0 : path.getFreeSpace();
    }

    /**
     * Total capacity of that same volume, with the same 0 result when the directory is
     * unavailable.
     */
    public static long getTotalMemorySize() {
        File path = App.getContext().getExternalFilesDir(null);
        return (path == null) ? 0 : path.getTotalSpace();
    }

    /**
     * Parent of every folder getter below. The external files directory is preferred and created
     * if missing; when it is null or mkdirs fails, the internal files directory is used, so
     * callers always get a non-null base.
     */
    private static File getDirBase() {
        File dirBase = App.getContext().getExternalFilesDir(null);

        if (dirBase != null && (dirBase.exists() || dirBase.mkdirs()))
            return dirBase;
        else
            return App.getContext().getFilesDir();
    }

    /*
     * Get Folders
     */

    public static String getDirMediaPhoto() {
        // Photo media is split per current location id, so a change of location in App changes the
        // returned folder; for location 7 the path is base/kt_medias_photo/7. mkdirs also creates
        // kt_medias_photo itself on first use.
        File dirMediaPhoto = new File(getDirBase(), "kt_medias_photo" + File.separator + App.getCurrentLocationId());
        if (!dirMediaPhoto.exists()) {
            dirMediaPhoto.mkdirs();
        }
        return dirMediaPhoto.getAbsolutePath();
    }

    public static String getDirMediaVideo() {
        // Same per-location layout as the photo folder, under kt_medias_video.
        File dirMediaVideo = new File(getDirBase(), "kt_medias_video" + File.separator + App.getCurrentLocationId());
        if (!dirMediaVideo.exists()) {
            dirMediaVideo.mkdirs();
        }
        return dirMediaVideo.getAbsolutePath();
    }

    public static String getDirMessagingAttachmentPhoto() {
        // Messaging attachment folders carry no location id, so all locations share them;
        // deleteTemporaryFilesOfMessagingAttachments empties this one together with its video and
        // other siblings.
        File dirMessagingAttachment = new File(getDirBase(), "kt_messaging" + File.separator + "attachment" + File.separator + "photo");
        if (!dirMessagingAttachment.exists()) {
            dirMessagingAttachment.mkdirs();
        }
        return dirMessagingAttachment.getAbsolutePath();
    }

    public static String getDirMessagingAttachmentVideo() {
        // Sibling of the attachment photo folder, emptied by the same cleanup.
        File dirMessagingAttachment = new File(getDirBase(), "kt_messaging" + File.separator + "attachment" + File.separator + "video");
        if (!dirMessagingAttachment.exists()) {
            dirMessagingAttachment.mkdirs();
        }
        return dirMessagingAttachment.getAbsolutePath();
    }

    public static String getDirMessagingAttachmentOther() {
        // Catch-all attachment folder for files that are neither photo nor video, emptied by the
        // same cleanup.
        File dirMessagingAttachment = new File(getDirBase(), "kt_messaging" + File.separator + "attachment" + File.separator + "other");
        if (!dirMessagingAttachment.exists()) {
            dirMessagingAttachment.mkdirs();
        }
        return dirMessagingAttachment.getAbsolutePath();
    }

    public static String getDirProfilePicturePhoto() {
        // Holds profile picture files; deleteTemporaryFilesOfProfilePhoto empties it.
        File dirProfilePicture = new File(getDirBase(), "kt_profile_picture" + File.separator + "photo");
        if (!dirProfilePicture.exists()) {
            dirProfilePicture.mkdirs();
        }
        return dirProfilePicture.getAbsolutePath();
    }

    /**
     * Returns -1 only for a null path or when length() throws. File.length returns 0 for a missing
     * file, so 0 can mean either missing or empty.
     */
    public static long getSize(String path) {
        if (path == null)
            return -1;

        try {
            return new File(path).length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same rules as the String overload: -1 for null or on an exception, and 0 for a missing or
     * empty file.
     */
    public static long getSize(File file) {
        if (file == null)
            return -1;

        try {
            return file.length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Extension is taken first from the provider's display name. If that yields nothing, it falls
     * back to the MIME type for five known types, and otherwise returns an empty string. For
     * example, display name IMG.JPG gives jpg, while no name with MIME image/x-ms-bmp gives bmp.
     */
    public static String getExtension(Uri uri) {
        String filename = getFileInformation(uri, OpenableColumns.DISPLAY_NAME);
        String extension = FilenameUtils.getExtension(filename);

        // FilenameUtils.getExtension returns null for a null name and an empty string for a name
        // without a dot, so both cases fall through to the MIME lookup.
        if (extension != null && !extension.isEmpty()) {
            return extension.replace(".", "").toLowerCase();
        }

        // A second single-column query against the same Uri, reached only when the display name
        // carried no extension.
        String mimeType = getFileInformation(uri, MediaStore.MediaColumns.MIME_TYPE);

        if (mimeType != null) {
            if (mimeType.equalsIgnoreCase("image/jpeg"))
                extension = "jpg";
            else if (mimeType.equalsIgnoreCase("image/gif"))
                extension = "gif";
            else if (mimeType.equalsIgnoreCase("image/png"))
                extension = "png";
            else if (mimeType.equalsIgnoreCase("image/bmp") || mimeType.equalsIgnoreCase("image/x-ms-bmp"))
                extension = "bmp";
            else if (mimeType.equalsIgnoreCase("video/mp4"))
                extension = "mp4";
        }

        // When no MIME type matched, extension is still the null or empty value from the first
        // step, so the result is an empty string.
        return (extension != null) ? extension.replace(".", "").toLowerCase(): "";
    }

    /**
     * For example, /a/b/clip.MP4 gives mp4; a null path gives an empty string, because
     * FilenameUtils returns null.
     */
    public static String getExtension(String path) {
        String extension = FilenameUtils.getExtension(path);

        return (extension == null) ? "" : extension.replace(".", "").toLowerCase();
    }

    /**
     * Case-insensitive, and dots are removed first, so .PNG counts. The set covers every image
     * extension that getExtension(Uri) can derive from a MIME type, plus jpeg.
     */
    public static boolean isExtensionOfImage(String extension) {
        if (extension != null) {
            extension = extension.replace(".", "");

            if (extension.equalsIgnoreCase("jpg"))
                return true;
            else if (extension.equalsIgnoreCase("jpeg"))
                return true;
            else if (extension.equalsIgnoreCase("gif"))
                return true;
            else if (extension.equalsIgnoreCase("png"))
                return true;
            else
                return extension.equalsIgnoreCase("bmp");
        }
        return false;
    }

    /**
     * mp4 is the only extension treated as video, matching the single video MIME type handled in
     * getExtension(Uri).
     */
    public static boolean isExtensionOfVideo(String extension) {
        if (extension != null) {
            extension = extension.replace(".", "");

            return extension.equalsIgnoreCase("mp4");
        }
        return false;
    }

    /**
     * Reports false instead of throwing, for a null path and for any exception from the file
     * check.
     */
    public static boolean exists(String path) {
        if (path == null)
            return false;

        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * There is no null check here: a null path makes the File constructor throw
     * NullPointerException, which is caught and yields false. File.delete also returns false for a
     * non-empty directory.
     */
    public static boolean delete(String path) {
        try {
            return new File(path).delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null file throws NullPointerException on delete, which is caught and reported as false.
     */
    public static boolean delete(File file) {
        try {
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null and already missing entries are skipped without affecting the result, so an empty array
     * returns true. Because &= evaluates delete(file) on every pass, one failure does not stop the
     * later deletions.
     */
    public static boolean delete(File[] files) {
        boolean all_deleted = true;

        for (File file : files) {
            if (file != null && file.exists()) {
                all_deleted &= delete(file);
            }
        }

        return all_deleted;
    }

    /**
     * Collects the direct children of the three attachment folders into one array and deletes
     * them. Subfolders are not walked, so a non-empty nested directory fails to delete and makes
     * the result false. The getters recreate the folders if they are missing.
     */
    public static boolean deleteTemporaryFilesOfMessagingAttachments() {
        File[] files = new File[0];

        File dirPhoto = new File(getDirMessagingAttachmentPhoto());
        if (dirPhoto.exists() && dirPhoto.isDirectory()) {
            // ArrayUtils.addAll builds a new combined array. listFiles returns null on an I/O
            // error, and addAll then returns a copy of the first array, so that folder is simply
            // skipped.
            files = ArrayUtils.addAll(files, dirPhoto.listFiles());
        }

        File dirVideo = new File(getDirMessagingAttachmentVideo());
        if (dirVideo.exists() && dirVideo.isDirectory()) {
            files = ArrayUtils.addAll(files, dirVideo.listFiles());
        }

        File dirOther = new File(getDirMessagingAttachmentOther());
        if (dirOther.exists() && dirOther.isDirectory()) {
            files = ArrayUtils.addAll(files, dirOther.listFiles());
        }

        return delete(files);
    }

    /**
     * Same pattern as the attachment cleanup, applied to the single profile picture folder.
     */
    public static boolean deleteTemporaryFilesOfProfilePhoto() {
        File[] files = new File[0];

        File dirPhoto = new File(getDirProfilePicturePhoto());
        if (dirPhoto.exists() && dirPhoto.isDirectory()) {
            files = ArrayUtils.addAll(files, dirPhoto.listFiles());
        }

        return delete(files);
    }

    /**
     * Queries one column of the Uri through the App context's resolver and returns its value from
     * the first row. The result is null when there is no cursor, no row, or the column is absent,
     * because getColumnIndex returns -1 and getString then throws, which is caught.
     */
    public static String getFileInformation(Uri uri, String typeInformation) {
        String string = null;

        Cursor cursor = App.getContext()
                .getContentResolver()
                .query(uri, new String[] { typeInformation }, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            try {
                string = cursor.getString(cursor.getColumnIndex(typeInformation));
            } catch (Exception e) {
                string = null;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return string;
    }

    public static String getTranscodedVideoPath(String cameraFilePath, String filePath, int newSize) {
        // Places the output beside the source file; filePath /d/clip.mp4 with newSize 480 gives
        // /d/clip.transcoded.480.mp4.
        return FilenameUtils.concat(getFullPath(filePath), getFilenameWithoutExtension(filePath) + ".transcoded." + newSize + ".mp4");
    }

    /**
     * Returns the directory with a trailing separator; /a/b/c.jpg gives /a/b/.
     */
    public static String getFullPath(File file) {
        return FilenameUtils.getFullPath(file.getAbsolutePath());
    }
    public static String getFullPath(String path) {
        return FilenameUtils.getFullPath(path);
    }

    /**
     * Only the last extension is removed, so /a/b/c.tar.gz gives c.tar.
     */
    public static String getFilenameWithoutExtension(File file) {
        return FilenameUtils.getBaseName(file.getAbsolutePath());
    }
    public static String getFilenameWithoutExtension(String path) {
        return FilenameUtils.getBaseName(path);
    }

    /**
     * Last path segment with its extension; /a/b/c.jpg gives c.jpg.
     */
    public static String getFilenameWithExtension(File file) {
        return FilenameUtils.getName(file.getAbsolutePath());
    }
    public static String getFilenameWithExtension(String path) {
        return FilenameUtils.getName(path);
    }

    /**
     * Taken from the provider's display name, so it is null whenever getFileInformation finds
     * nothing.
     */
    public static String getFilenameWithExtension(Uri uri) {
        return getFileInformation(uri, OpenableColumns.DISPLAY_NAME);
    }

    /**
     * commons-io creates the destination's parent directory when needed and overwrites an existing
     * destination; any IOException is printed and reported as false.
     */
    public static boolean copyFile(File sourceFile, File destinationFile) {
        try {
            org.apache.commons.io.FileUtils.copyFile(sourceFile, destinationFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parent directories of the destination are created by commons-io; an IOException is printed
     * and reported as false.
     */
    public static boolean copyFile(InputStream inputStream, File destinationFile) {
        try {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, destinationFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Treats the trailing digits of the Uri string as a MediaStore image id, then reads that
     * image's DATA column. For example, a Uri ending in image%3A42 or /media/42 gives id 42. An
     * empty string comes back when there are no trailing digits, no cursor or no matching row.
     */
    public static String getRealPathFromDocumentUri(Context context, Uri imageUri){
        String id = "";

        // The $ anchor accepts only a digit run that ends the string, so a Uri ending in a letter
        // or a slash produces no id.
        Pattern pattern = Pattern.compile("(\\d+)$");
        Matcher matcher = pattern.matcher(imageUri.toString());
        if(matcher.find()) {
            id = matcher.group();
        }
        else {
            LogUtils.e("REAL_PATH_2", "ID for requested image not found: " + imageUri.toString());
            return "";
        }

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media._ID + "=?",
                new String[]{id},
                null);

        if (cursor == null)
            return "";

        // Resolved before moveToFirst; the projection has a single column, so this is that
        // column's index.
        int columnIndex = cursor.getColumnIndex(projection[0]);

        String filePath = "";
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();

        return filePath;
    }

    /**
     * Result of getPhotoSizeFromFile. The normalized dimensions are swapped for 90 and 270 degree
     * angles, giving the size as displayed, so 4000x3000 with angle 90 becomes 3000x4000. error is
     * true for an empty path or when Exif reading failed.
     */
    public static class PhotoSize {
        public int width_original;
        public int height_original;

        public int width_normalized;
        public int height_normalized;

        /**
         * Raw Exif orientation tag value; angle holds the rotation in degrees derived from it.
         */
        public int exif_orientation;
        public int angle;

        public long fileSize;

        public boolean error;

        public PhotoSize(int widthOriginal, int heightOriginal, int exifOrientation, int rotateAngle, long fileSize, boolean error) {
            this.width_original = widthOriginal;
            this.height_original = heightOriginal;

            this.width_normalized = widthOriginal;
            this.height_normalized = heightOriginal;

            if (rotateAngle == 90 || rotateAngle == 270) {
                this.width_normalized = heightOriginal;
                this.height_normalized = widthOriginal;
            }

            this.exif_orientation = exifOrientation;
            this.angle = rotateAngle;

            this.fileSize = fileSize;

            this.error = error;
        }
    }

    /**
     * Reads width, height and orientation from Exif, and falls back to decoding only the bounds
     * when either Exif size is 0. If Exif reading throws, the bounds are decoded with orientation
     * 0 and error set. An OutOfMemoryError gives zero dimensions. A null or empty path gives all
     * zeros and error true.
     */
    public static PhotoSize getPhotoSizeFromFile(String path) {
        if (path == null || path.isEmpty()) {
            return new PhotoSize(0, 0, 0, 0,0, true);
        }

        try {
            ExifInterface exif = new ExifInterface(path);

            // Size read from the Exif tags (0 when missing)
            int photo_width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int photo_height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            // Orientation of the photo
            int photo_exif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Mirrored orientations such as flip, transpose and transverse match no branch below
            // and keep angle 0, while photo_exif keeps their raw value.
            int photo_angle = 0;

            if (photo_exif == ExifInterface.ORIENTATION_UNDEFINED) {
                LogUtils.e("EXIF", "Rotation undefined (Exif " + photo_exif+")");
                photo_angle = 0;
            } else if (photo_exif == ExifInterface.ORIENTATION_NORMAL) {
                LogUtils.e("EXIF", "Rotate of 0° (Exif " + photo_exif+")");
                photo_angle = 0;
            } else if (photo_exif == ExifInterface.ORIENTATION_ROTATE_90) {
                LogUtils.e("EXIF", "Rotate of 90° (Exif " + photo_exif+")");
                photo_angle = 90;
            } else if (photo_exif == ExifInterface.ORIENTATION_ROTATE_180) {
                LogUtils.e("EXIF", "Rotate of 180° (Exif " + photo_exif+")");
                photo_angle = 180;
            } else if (photo_exif == ExifInterface.ORIENTATION_ROTATE_270) {
                LogUtils.e("EXIF", "Rotate of 270° (Exif " + photo_exif+")");
                photo_angle = 270;
            }

            LogUtils.e("MEDIA_PATH", "Path: " + path + " width/height/angle: " + photo_width + "/" + photo_height + "/" + photo_angle + " by ExifInterface");

            // Fall back to decoding the bounds when the Exif size is missing
            if (photo_width == 0 || photo_height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth
                // and outHeight; when decoding fails, these are set to -1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                photo_width = options.outWidth;
                photo_height = options.outHeight;

                LogUtils.e("MEDIA_PATH", "Path1: " + path + " w/h: " + photo_width + "/" + photo_height + " by BitmapFactory Options");
            }

            // File.length gives 0 for a missing file; compressImage reads this value to decide
            // whether to shrink.
            return new PhotoSize(photo_width, photo_height, photo_exif, photo_angle, new File(path).length(), false);
        }
        catch (Exception e) {
            e.printStackTrace();

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int width = options.outWidth;
                int height = options.outHeight;

                LogUtils.e("MEDIA_PATH", "Path2: " + path + " w/h: " + width + "/" + height + " by BitmapFactory Options");

                // Dimensions may be valid here, yet error stays true and orientation is 0, because
                // the Exif data could not be read.
                return new PhotoSize(width, height, 0, 0, new File(path).length(), true);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                return new PhotoSize(0, 0, 0, 0, new File(path).length(), true);
            }
        }
        catch (OutOfMemoryError e) {
            LogUtils.e("MEDIA_PATH", "Catch an OutOfMemoryError during getPhotoSizeFromFile function!!!");
            return new PhotoSize(0, 0, 0, 0, new File(path).length(), true);
        }
    }

    /**
     * Shrinks a photo in place when its file is larger than 1.5 MiB. If either original side
     * exceeds 2500, the longer side is scaled to 2500 keeping the aspect; otherwise the image is
     * re-encoded at full size. Both paths write JPEG at quality 90 over imagePath, whatever its
     * extension, and restore the Exif orientation. It always returns null; the result is the
     * rewritten file.
     */
    public static String compressImage(String imagePath) {
        final double MAX_KT_COLLECT_PICTURE_SIZE = 1.5;
        final int MAX_PICTURE_DIMENSION = 2500;

        PhotoSize imageSize = getPhotoSizeFromFile(imagePath);
        LogUtils.e("COMPRESS_IMAGE", "Original file size: " + imageSize.fileSize + " (WxH: " + imageSize.width_original + "x" + imageSize.height_original + ")");

        // The limit is 1.5 * 1024 * 1024 = 1,572,864 bytes. A fileSize of 0 from a failed size
        // read never triggers compression.
        if (imageSize.fileSize > MAX_KT_COLLECT_PICTURE_SIZE*1024*1024) {
            LogUtils.e("COMPRESS_IMAGE", "Reduce file size needed (size > 1,5MB)...");

            try {
                Bitmap new_bm;
                //(1) Decode the bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This is a full decode into memory, and at default options a 4000x3000 photo
                // needs about 48 MB; an OutOfMemoryError is caught below and leaves the file
                // untouched.
                Bitmap bm = BitmapFactory.decodeFile(imagePath, options);

                //(2) If the bitmap is not null
                if (bm != null) {

                    // a) we really need to resize it
                    if ((imageSize.width_original > MAX_PICTURE_DIMENSION) || (imageSize.height_original > MAX_PICTURE_DIMENSION)) {
                        int newWidth, newHeight;
                        int originalWidth = imageSize.width_original;
                        int originalHeight = imageSize.height_original;

                        if (imageSize.width_original > imageSize.height_original) {
                            // fix the width, reduce the height
                            newWidth = MAX_PICTURE_DIMENSION;
                            // Example: 4000x3000 gives newWidth 2500 and newHeight 2500 / 4000 *
                            // 3000 = 1875. A square 3000x3000 takes the else branch and becomes
                            // 2500x2500.
                            newHeight = (int) ((float) MAX_PICTURE_DIMENSION / (float) originalWidth * (float) originalHeight);
                        }
                        else {
                            // fix the height, reduce the width
                            newHeight = MAX_PICTURE_DIMENSION;
                            newWidth = (int) ((float) MAX_PICTURE_DIMENSION / (float) originalHeight * (float) originalWidth);
                        }

                        LogUtils.e("COMPRESS_IMAGE", "Resize image from WxH " + imageSize.width_original + "x" + imageSize.height_original + " to " + newWidth + "x" + newHeight + "...");
                        new_bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                        // createScaledBitmap can return the same instance when the size is
                        // unchanged, so the source is recycled only when a new bitmap was made,
                        // freeing its memory before encoding.
                        if (bm != new_bm)
                            if (!bm.isRecycled()) bm.recycle();

                        // Check write to file
                        if (writeImageToJpegFile(new_bm, imagePath, 90, imageSize.exif_orientation)) {
                            if (App.isDebug())
                                LogUtils.e("COMPRESS_IMAGE", "File size after resize: " + new File(imagePath).length());
                            else
                                LogUtils.e("COMPRESS_IMAGE", "File successfully saved after resize");
                        }
                        else
                            LogUtils.e("COMPRESS_IMAGE", "Error during file saving after resize");

                        // The scaled bitmap is released right after writing, since nothing else
                        // holds it.
                        if (new_bm != null)
                            if (!new_bm.isRecycled()) new_bm.recycle();
                    } else {
                        // Check write to file
                        if (writeImageToJpegFile(bm, imagePath, 90, imageSize.exif_orientation)) {
                            if (App.isDebug())
                                LogUtils.e("COMPRESS_IMAGE", "File size after compression: " + new File(imagePath).length());
                            else
                                LogUtils.e("COMPRESS_IMAGE", "File successfully saved after compression");
                        }
                        else
                            LogUtils.e("COMPRESS_IMAGE", "Error during file saving after compression");

                        // Unscaled path: the decoded bitmap is released after its single write.
                        if (!bm.isRecycled()) bm.recycle();
                    }
                } else {
                    // b) Image cannot be decoded into a bitmap
                    LogUtils.e("COMPRESS_IMAGE", "Image cannot be decoded into a bitmap");
                }
            } catch (OutOfMemoryError e) {
                LogUtils.e("COMPRESS_IMAGE", "Catch an OutOfMemoryError during resize or compression process!!!");
                e.printStackTrace();
            }
        }
        else {
            LogUtils.e("COMPRESS_IMAGE", "No reduce file size needed");
        }
        return null;
    }

    /**
     * Encodes the whole JPEG into memory first and only then opens the file, which truncates it,
     * so an encoding failure does not empty the target first. It returns false for a null bitmap
     * or any write failure; Exif problems are only printed and still return true.
     */
    private static boolean writeImageToJpegFile(Bitmap bitmapImage, String imagePath, int quality, int orientation) {
        File sourceFile;
        FileOutputStream fos;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        // 1. Check if the passed bitmap is not null
        if (bitmapImage == null)
            return false;

        // 2. Compress the bitmap into the file
        try {
            sourceFile = new File(imagePath);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmapImage.compress(compressFormat, quality, bos);
            fos = new FileOutputStream(sourceFile);
            try {
                fos.write(bos.toByteArray());
            } finally {
                fos.close();
            }
            bos.close();

        } catch (FileNotFoundException e) {
            LogUtils.e("WHITE_IMAGE_TO_JPEG_FILE", "Throws exception FileNotFoundException");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            LogUtils.e("WHITE_IMAGE_TO_JPEG_FILE", "Throws exception IOException");
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            LogUtils.e("WHITE_IMAGE_TO_JPEG_FILE", "Throws exception OutOfMemoryError");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            LogUtils.e("WHITE_IMAGE_TO_JPEG_FILE", "Throws exception "+e.getMessage());
            e.printStackTrace();
            return false;
        }

        // 3. Set exif orientation
        if(orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it starts from the smaller of the rounded
     * height and width ratios and increments until the subsampled pixel count is at most twice the
     * requested one. Example: 4000x3000 for 1000x1000 gives ratios 3 and 4, so 3, and 12,000,000 /
     * 9 ≈ 1,333,333 ≤ 2,000,000 keeps 3. BitmapFactory rounds non-power-of-two values down.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight){

        int inSampleSize;

        if ((height <= reqHeight) && (width <= reqWidth)) {
            inSampleSize = 1;
        } else {
            inSampleSize = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    // Icon Functions
    public static int getFileThumbnailDrawable(String fileExt) {
        if (fileExt == null)
            return R.drawable.ic_ext_generic;

        switch (fileExt.replace(".", "")) {
            case "pdf":
                return R.drawable.ic_ext_pdf;
            case "doc":
            case "docx":
                return R.drawable.ic_ext_doc;
            case "ppt":
            case "pptx":
                return R.drawable.ic_ext_ppt;
            case "xls":
            case "xlsx":
                return R.drawable.ic_ext_xls;
            case "jpg":
            case "jpeg":
                return R.drawable.ic_ext_jpg;
            case "png":
                return R.drawable.ic_ext_png;
            case "gif":
                return R.drawable.ic_ext_gif;
            case "bmp":
                return R.drawable.ic_ext_bmp;
            case "tif":
            case "tiff":
                return R.drawable.ic_ext_tif;
            case "txt":
                return R.drawable.ic_ext_txt;
            case "zip":
                return R.drawable.ic_ext_zip;
            case "avi":
                return R.drawable.ic_ext_avi;
            case "mp3":
                return R.drawable.ic_ext_mp3;
            case "mp4":
            case "mpg":
            case "mpeg":
                return R.drawable.ic_ext_mpg;
            case "mov":
                return R.drawable.ic_ext_mov;
            default:
                return R.drawable.ic_ext_generic;
        }
    }

    public static String getFileMimeType(String fileExt) {
        if (fileExt == null)
            return "";

        // Lowercased before the lookup; an unknown extension gives an empty string instead of
        // null.
        String ret = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
        if (ret == null) ret = "";

        return ret;
    }

    public static void openRemoteDocument(final String url, String fileExt, String title) {
        // Despite its name, fileName holds an extension. When none is given, it is guessed from
        // the URL, so a URL ending in report.pdf yields pdf and then application/pdf.
        String fileName = ((fileExt == null) || (fileExt.isEmpty()))? getExtension(URLUtil.guessFileName(url, null, null)): fileExt;
        String mime = getFileMimeType(fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mime);

        Intent intentChooser = Intent.createChooser(intent, title);
        // App.getContext() is not an Activity context, and starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intentChooser);
    }

    public static String printFileSize(String path) {
        // getSize returns 0 for a missing file, which shows as 0 bytes. byteCountToDisplaySize
        // truncates to whole binary units, so 1536 bytes shows as 1 KB.
        return org.apache.commons.io.FileUtils.byteCountToDisplaySize(FileUtils.getSize(path));
    }
    public static String printFileSize(long size) {
        return org.apache.commons.io.FileUtils.byteCountToDisplaySize(size);
    }
}
