/*
 * Loads remote or local images into views with Glide and saves downloaded media to the device. For
 * http URLs, loadMedia appends a query built by encodeMediaParams, which packs the file name and
 * size parameters into a scrambled Base64 string. It also sends the session cookie from
 * App.getCookie() as a header, and treats any other string as a file path. The loadMedia overloads
 * fill in the resize mode and rounding, and the getMediaSize helpers return the parameter strings
 * held in MediaSize. saveParentMedia and saveCustomerMedia send photos to saveMedia, which writes
 * the bitmap into the device image store, and send videos to DownloadUtils.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and no fields exist, so nothing carries state between calls.
 */
public class MediaUtils {

    /**
     * Chooses centerCrop or fitCenter in loadMedia. A null mode matches neither branch, so the
     * request runs with default options and no placeholder.
     */
    public enum ResizeMode {
        CENTER_CROP, FIT_CENTER
    }

    /**
     * Holds query-string constants, and the private constructor keeps it from being created. Each
     * string uses the key=value&key=value form that encodeMediaParams appends after the filename
     * pair.
     */
    public final class MediaSize {
        private MediaSize() {
        }

        /**
         * The BY_WIDTH and BY_HEIGHT variants use thumbnail mode and fix only one side. The SQUARE
         * variants set both width and height with no mode, and ktsize tags the class as l, s or
         * xs.
         */
        static final String LARGE_BY_WIDTH = "mode=thumbnail&width=1000&quality=80&ktsize=l";
        static final String LARGE_BY_HEIGHT = "mode=thumbnail&height=1000&quality=80&ktsize=l";
        static final String LARGE_SQUARE = "width=1000&height=1000&quality=80&ktsize=l";
        static final String STANDARD_BY_WIDTH = "mode=thumbnail&width=400&quality=80&ktsize=s";
        static final String STANDARD_BY_HEIGHT = "mode=thumbnail&height=400&quality=80&ktsize=s";
        static final String STANDARD_SQUARE = "width=400&height=400&quality=80&ktsize=s";
        static final String SMALL_SQUARE = "width=100&height=100&quality=80&ktsize=xs";
    }


    /**
     * Builds the "q=" query value for a remote URL. It returns an empty string when either
     * argument is null, and loadMedia then still appends a bare "?". The last path segment becomes
     * the filename, the size parameters follow it, and the whole string is Base64 encoded and then
     * scrambled.
     */
    private static String encodeMediaParams(String mediaUrlParams, String mediaUrl) {
        if (mediaUrlParams != null && mediaUrl != null) {
            String fileName;
            // split drops trailing empty strings, so a URL ending in "/" yields its last non-empty
            // segment. For "media/photos/photo.jpg" the name is "photo.jpg".
            if (mediaUrl.contains("/")) {
                String[] urlArr = mediaUrl.split("/");
                fileName = urlArr[urlArr.length - 1];
            } else {
                fileName = mediaUrl;
            }
            // Matches ten characters, ".media.", eight digits plus four characters, an
            // eight-character block, and a final eight-character block captured as group 1. It
            // runs on the full URL, not only on the file name.
            String fileStartDateStringPattern = "[\\d\\w]{10}\\.media\\.\\d{8}[\\d\\w]{4}\\.[\\d\\w]{8}\\.([\\d\\w]{8})";
            Pattern fileStartDatePattern = Pattern.compile(fileStartDateStringPattern);
            Matcher m = fileStartDatePattern.matcher(mediaUrl);
            String fileNameString = "filename=" + fileName;
            String paramsString = mediaUrlParams;
            if (m.find()) {
                // Group 1 is read as a base-36 number and compared with getTime() of a fixed
                // cutoff from FormatUtils, and media at or before the cutoff get
                // "&norotation=true". The character class also admits underscores, which parseLong
                // rejects with NumberFormatException. That is an IllegalArgumentException, so the
                // catch in loadMedia absorbs it.
                long fileStartDateTimestamp = Long.parseLong(m.group(1), 36);
                if (fileStartDateTimestamp <= FormatUtils.getDateTime(2017, 11, 24, 0, 0).getTime()) {
                    paramsString += "&norotation=true";
                }
            }
            // Example: file "photo.jpg" with STANDARD_SQUARE gives
            // "filename=photo.jpg&width=400&height=400&quality=80&ktsize=s" before encoding.
            fileNameString = fileNameString + "&" + paramsString;
            // Base64.DEFAULT wraps long output with newlines, so those are removed first. Each
            // later group of three replacements swaps two characters by parking one as ",", which
            // Base64 output never contains. The groups run in order, so a later swap can move a
            // character an earlier swap produced. Trailing "=" padding is stripped and "AF" is put
            // in front.
            String encryptedText = "AF" + Base64.encodeToString(fileNameString.getBytes(), Base64.DEFAULT).replaceAll("\\n", "").replaceAll("a", ",")
                    .replaceAll("b", "a").replaceAll(",", "b").replaceAll("C", ",").replaceAll("D", "C")
                    .replaceAll(",", "D").replaceAll("e", ",").replaceAll("f", "e").replaceAll(",", "f")
                    .replaceAll("G", ",").replaceAll("H", "G").replaceAll(",", "H").replaceAll("x", ",")
                    .replaceAll("y", "x").replaceAll(",", "y").replaceAll("X", ",").replaceAll("Y", "X")
                    .replaceAll(",", "Y").replaceAll("j", ",").replaceAll("L", "j").replaceAll(",", "L")
                    .replaceAll("2", ",").replaceAll("b", "2").replaceAll(",", "b").replaceAll("H", ",")
                    .replaceAll("7", "H").replaceAll(",", "7").replaceAll("9", ",").replaceAll("3", "9")
                    .replaceAll(",", "3").replaceAll("=+$", "");
            return "q=" + encryptedText;
        }
        return "";
    }

    /**
     * Starts an asynchronous Glide load into v and returns at once. http URLs get the encoded
     * query and a Cookie header, and any other non-null string is loaded as a File.
     * SubsamplingScaleImageView is checked first and fed a bitmap, a plain ImageView is loaded
     * directly, and any other view gets no request at all.
     */
    public static void loadMedia(Context context, View v, String mediaParams, ResizeMode resizeMode, boolean rounded, String imageUrl, int placeholderId) {

        // Only context is checked here; the requests themselves are bound to v through
        // Glide.with(v).
        if (context == null) return;

        try {
            if (imageUrl != null) {

                Object source;
                if (imageUrl.startsWith("http")) {
                    String encryptedParams = encodeMediaParams(mediaParams, imageUrl);
                    LogUtils.e("MEDIA_URL_GLIDE", imageUrl + "?" + encryptedParams);
                    // App.getCookie() is read once while the GlideUrl is built. A later change to
                    // the cookie therefore needs a new loadMedia call.
                    source = new GlideUrl(imageUrl + "?" + encryptedParams, new LazyHeaders.Builder().addHeader("Cookie", App.getCookie()).build());
                } else {
                    LogUtils.e("MEDIA_URL_GLIDE", imageUrl);
                    source = new File(imageUrl);
                }

                // circleCrop runs after the crop or fit, so the result is clipped to a circle.
                // DiskCacheStrategy.DATA keeps the fetched source bytes on disk, not the
                // transformed result.
                if (rounded) {
                    // Stays the plain default when resizeMode matches neither value.
                    RequestOptions options = new RequestOptions();

                    if (resizeMode == ResizeMode.CENTER_CROP) {
                        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().circleCrop().placeholder(placeholderId);
                    } else if (resizeMode == ResizeMode.FIT_CENTER) {
                        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).fitCenter().circleCrop().placeholder(placeholderId);
                    }
                    // The scale view receives a bitmap through SimpleTarget, wrapped as an
                    // ImageSource. SimpleTarget ignores placeholders, so this view shows nothing
                    // until the bitmap arrives, and a failed load leaves it unchanged.
                    if (v instanceof SubsamplingScaleImageView) {
                        Glide.with(v)
                                .asBitmap()
                                .load(source)
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // Errors from setImage are printed and dropped so that the
                                        // Glide callback does not throw.
                                        try {
                                            ImageSource imageSource = ImageSource.bitmap(resource);
                                            ((SubsamplingScaleImageView) v).setImage(imageSource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else if (v instanceof ImageView) {
                        Glide.with(v)
                                .load(source)
                                .apply(options)
                                .into((ImageView) v);
                    }
                } else {
                    // Same choices as the rounded branch, without circleCrop.
                    RequestOptions options = new RequestOptions();
                    if (resizeMode == ResizeMode.CENTER_CROP) {
                        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().placeholder(placeholderId);
                    } else if (resizeMode == ResizeMode.FIT_CENTER) {
                        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).fitCenter().placeholder(placeholderId);
                    }
                    if (v instanceof SubsamplingScaleImageView) {
                        Glide.with(v)
                                .asBitmap()
                                .load(source)
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            LogUtils.e("MEDIA_URL_GLIDE", "SET IMAGE");
                                            ImageSource imageSource = ImageSource.bitmap(resource);
                                            ((SubsamplingScaleImageView) v).setImage(imageSource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else if (v instanceof ImageView) {
                        Glide.with(v)
                                .load(source)
                                .apply(options)
                                .into((ImageView) v);
                    }
                }
            } else {

                // With no URL, an empty string is loaded, so the request fails and an ImageView
                // keeps showing placeholderId. fitCenter is always used here, resizeMode is
                // ignored, and no disk cache strategy is set.
                if (rounded) {
                    RequestOptions options = new RequestOptions().fitCenter().circleCrop().placeholder(placeholderId);
                    if (v instanceof SubsamplingScaleImageView) {
                        Glide.with(v)
                                .asBitmap()
                                .load("")
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            ImageSource imageSource = ImageSource.bitmap(resource);
                                            ((SubsamplingScaleImageView) v).setImage(imageSource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else if (v instanceof ImageView) {
                        Glide.with(v)
                                .load("")
                                .apply(options)
                                .into((ImageView) v);
                    }
                } else {
                    RequestOptions options = new RequestOptions().fitCenter().placeholder(placeholderId);
                    // A failed empty load never calls onResourceReady, so the scale view is left
                    // as it was.
                    if (v instanceof SubsamplingScaleImageView) {
                        Glide.with(v)
                                .asBitmap()
                                .load("")
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            ImageSource imageSource = ImageSource.bitmap(resource);
                                            ((SubsamplingScaleImageView) v).setImage(imageSource);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else if (v instanceof ImageView) {
                        Glide.with(v)
                                .load("")
                                .apply(options)
                                .into((ImageView) v);
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Setup errors, including a NumberFormatException from encodeMediaParams, are printed
            // and the view is left as it is.
            e.printStackTrace();
        }
    }

    /**
     * Defaults the resize mode to CENTER_CROP.
     */
    public static void loadMedia(Context context, View v, String mediaParams, boolean rounded, String imageUrl, int placeholderId) {
        loadMedia(context, v, mediaParams, ResizeMode.CENTER_CROP, rounded, imageUrl, placeholderId);
    }

    /**
     * Circular, center-cropped load into an ImageView.
     */
    public static void loadMediaCircle(Context context, ImageView iv, String mediaParams, String imageUrl, int placeholderId) {
        loadMedia(context, iv, mediaParams, true, imageUrl, placeholderId);
    }

    /**
     * Center-cropped load without rounding.
     */
    public static void loadMediaSquare(Context context, ImageView iv, String mediaParams, String imageUrl, int placeholderId) {
        loadMedia(context, iv, mediaParams, false, imageUrl, placeholderId);
    }

    /**
     * Photos go through saveMedia with the photo URL, and videos go to DownloadUtils by id and
     * download URL. The running toast and the analytics event fire after either branch, and also
     * for a type that is neither, before any download has finished. saveMedia later shows its own
     * result toast.
     */
    public static void saveParentMedia(Context context, ParentMediaInfo mediaInfo) {
        if (mediaInfo.getMediaType() == ParentMediaInfo.MediaType.PHOTO) {
            saveMedia(context, mediaInfo.getPhotoFileUrl());
        } else if (mediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO) {
            DownloadUtils.downloadVideoFileFromUrl(mediaInfo.getId(), mediaInfo.getVideoDownloadFileUrl());
        }
        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_running));
        GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.MEDIA_DOWNLOAD, GoogleAnalyticsUtils.Action.GET);
    }

    /**
     * Same flow as saveParentMedia for MediaInfo, but the event is reported under the customer
     * category.
     */
    public static void saveCustomerMedia(Context context, MediaInfo mediaInfo) {
        if (mediaInfo.getMediaType() == MediaInfo.MediaType.PHOTO) {
            saveMedia(context, mediaInfo.getPhotoFileUrl());
        } else if (mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO) {
            DownloadUtils.downloadVideoFileFromUrl(mediaInfo.getId(), mediaInfo.getVideoDownloadFileUrl());
        }
        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_running));
        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.MEDIA_DOWNLOAD, GoogleAnalyticsUtils.Action.GET);
    }

    /**
     * Fetches the image from the URL as given, with no encoded size query, and writes the bitmap
     * into MediaStore. Unlike loadMedia, the request is bound to context rather than to a view.
     */
    private static void saveMedia(Context context, String imageUrl) {

        // A null context returns silently, and the caller still shows its running toast.
        if (context == null) return;

        try {
            if (imageUrl != null) {

                Object source;
                if (imageUrl.startsWith("http")) {
                    LogUtils.e("MEDIA_URL_GLIDE", imageUrl);
                    source = new GlideUrl(imageUrl, new LazyHeaders.Builder().addHeader("Cookie", App.getCookie()).build());
                } else {
                    LogUtils.e("MEDIA_URL_GLIDE", imageUrl);
                    source = new File(imageUrl);
                }

                // Caching is the only option set. The no-argument SimpleTarget constructor asks
                // for the original size, so the saved bitmap is not scaled down.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(context)
                        .asBitmap()
                        .load(source)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                try {
                                    // The title is "IMG_" plus the current millisecond time. A
                                    // null result or any exception from the insert is reported to
                                    // Crashlytics and shown as the error toast.
                                    if (MediaStore.Images.Media.insertImage(App.getContext().getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), "Kindertap") == null) {
                                        throw new IllegalStateException("Gallery insert returned null");
                                    }
                                    AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_ok));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_error));
                                }
                            }
                        });
            } else {
                // A null URL shows the path error toast instead of starting a load.
                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_path_error));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }



    /**
     * Orientation picks the fixed side: h greater than w bounds the height, otherwise the width,
     * so equal sides count as width. Example: w=300, h=500 gives height=1000.
     */
    public static String getMediaSizeLarge(int w, int h) {
        if (h > w) {
            return MediaSize.LARGE_BY_HEIGHT;
        } else {
            return MediaSize.LARGE_BY_WIDTH;
        }
    }

    /**
     * The square forms ignore orientation and set both sides.
     */
    public static String getMediaSizeLargeSquare() {
        return MediaSize.LARGE_SQUARE;
    }

    /**
     * Same rule at 400 pixels: w=800, h=600 gives width=400.
     */
    public static String getMediaSizeStandard(int w, int h) {
        if (h > w) {
            return MediaSize.STANDARD_BY_HEIGHT;
        } else {
            return MediaSize.STANDARD_BY_WIDTH;
        }
    }

    public static String getMediaSizeStandardSquare() {
        return MediaSize.STANDARD_SQUARE;
    }

    public static String getMediaSizeSmallSquare() {
        return MediaSize.SMALL_SQUARE;
    }
}
