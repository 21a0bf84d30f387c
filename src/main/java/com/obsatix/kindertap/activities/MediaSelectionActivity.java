/*
 * Lets the user choose media keys, either from a MediaFragment list or by importing photos and
 * videos from the device, and hands the chosen keys back to the caller as an activity result.
 * onCreate reads the options and the caller's pass-through params from the launching intent and
 * installs the fragment. Selection changes arrive through the public callbacks, and imports append
 * new keys after copying the file into app storage and inserting a media record.
 * mMediaSelectedList is the shared state: it drives the toolbar title, whether the confirm action
 * is enabled, and the list returned on confirm or on up navigation.
 */
package com.obsatix.kindertap.activities;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.video.SourceMedia;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.MediaFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PermissionUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaSelectionActivity extends AppCompatActivity {
    /**
     * Keys the caller may set on the launching intent; the three EXTRA_PARAM values are never read
     * here, only echoed back under the matching RETURN_PARAM keys.
     */
    public static final String EXTRA_MEDIA_LIST = "EXTRA_MEDIA_LIST";
    public static final String EXTRA_MEDIA_SELECTED_LIST = "EXTRA_MEDIA_SELECTED_LIST";
    public static final String EXTRA_OPT_MULTIPLE_CHOICE = "EXTRA_OPT_MULTIPLE_CHOICE";
    public static final String EXTRA_OPT_HIDE_NOT_UPLOADED_VIDEOS = "EXTRA_OPT_HIDE_NOT_UPLOADED_VIDEOS";
    public static final String EXTRA_OPT_ALLOW_EMPTY_SELECTION = "EXTRA_OPT_ALLOW_EMPTY_SELECTION";
    public static final String EXTRA_PARAM_1 = "EXTRA_PARAM_1";
    public static final String EXTRA_PARAM_2 = "EXTRA_PARAM_2";
    public static final String EXTRA_PARAM_PARCELABLE_1 = "EXTRA_PARAM_PARCELABLE_1";
    public static final String EXTRA_SET_ACTION_FORWARD = "EXTRA_SET_ACTION_FORWARD";
    public static final String EXTRA_SET_ACTION_SAVE = "EXTRA_SET_ACTION_SAVE";
    public static final String EXTRA_SET_ACTION_APPLY = "EXTRA_SET_ACTION_APPLY";
    /**
     * Keys placed on the result intent; RETURN_MEDIA_SELECTED_LIST always holds an ArrayList of
     * media keys when present.
     */
    public static final String RETURN_MEDIA_SELECTED_LIST = "RETURN_MEDIA_SELECTED_LIST";
    public static final String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";
    public static final String RETURN_PARAM_1 = "RETURN_PARAM_1";
    public static final String RETURN_PARAM_2 = "RETURN_PARAM_2";
    public static final String RETURN_PARAM_PARCELABLE_1 = "RETURN_PARAM_PARCELABLE_1";

    /**
     * Request codes that tell onActivityResult which picker, image or video, is returning.
     */
    private static final int REQUEST_PICK_IMAGE_REQUEST = 1;
    private static final int REQUEST_PICK_VIDEO_REQUEST = 2;

    /**
     * Current selection of media keys; null means nothing selected, and the title, menu state and
     * result all treat null and empty alike except where mAllowEmptySelection applies.
     */
    private ArrayList<String> mMediaSelectedList;
    private boolean mMultipleChoice;
    private boolean mHideNotUploadedVideos;
    private boolean mAllowEmptySelection;
    /**
     * Opaque caller values copied into every result, OK or canceled, so the caller can match the
     * result to its request.
     */
    private Serializable mParam1;
    private Serializable mParam2;
    private Parcelable mParamParcelable1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_selection);

        ArrayList<String> mediaList = null;

        // When the key is absent, mediaList stays null and is passed to the fragment unchanged.
        if (getIntent().getExtras().containsKey(EXTRA_MEDIA_LIST))
        {
            mediaList = getIntent().getStringArrayListExtra(EXTRA_MEDIA_LIST);
        }

        // Without a preselected list the selection starts null, so the title shows the
        // no-selection text, or a count of 0 when empty selection is allowed.
        if (getIntent().getExtras().containsKey(EXTRA_MEDIA_SELECTED_LIST))
        {
            mMediaSelectedList = getIntent().getStringArrayListExtra(EXTRA_MEDIA_SELECTED_LIST);
        }
        else
        {
            mMediaSelectedList = null;
        }

        // All three options default to false when the caller omits them.
        mMultipleChoice = getIntent().getBooleanExtra(EXTRA_OPT_MULTIPLE_CHOICE, false);
        mHideNotUploadedVideos = getIntent().getBooleanExtra(EXTRA_OPT_HIDE_NOT_UPLOADED_VIDEOS, false);
        mAllowEmptySelection = getIntent().getBooleanExtra(EXTRA_OPT_ALLOW_EMPTY_SELECTION, false);

        mParam1 = getIntent().getSerializableExtra(EXTRA_PARAM_1);
        mParam2 = getIntent().getSerializableExtra(EXTRA_PARAM_2);
        mParamParcelable1 = getIntent().getParcelableExtra(EXTRA_PARAM_PARCELABLE_1);

        // The up arrow ends in onSupportNavigateUp, which cancels rather than confirms.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle();

        // The fragment is only created on first launch; after recreation the fragment manager
        // restores the existing one, so replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.media_fragment_container, MediaFragment.newInstance(MainActivity.getCurrentClassId(),mediaList,mMediaSelectedList, mMultipleChoice, mHideNotUploadedVideos))
                    .commit();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.e("MEDIA_SELECTION", "onPause");
        // Pausing without finishing only logs; no result is set here.
        if (!isFinishing())
        {
            LogUtils.e("MEDIA_SELECTION", "Canceled onPause");
        }
    }


    /**
     * Up navigation returns RESULT_CANCELED but still carries the params and, in multiple-choice
     * mode, the current selection, which may be null or include keys imported in this session.
     */
    @Override
    public boolean onSupportNavigateUp() {

         Intent returnIntent = new Intent();
        if (mMultipleChoice) {
            returnIntent.putStringArrayListExtra(RETURN_MEDIA_SELECTED_LIST, mMediaSelectedList);
        }
        returnIntent.putExtra(RETURN_PARAM_1, mParam1);
        returnIntent.putExtra(RETURN_PARAM_2, mParam2);
        returnIntent.putExtra(RETURN_PARAM_PARCELABLE_1, mParamParcelable1);
         setResult(RESULT_CANCELED, returnIntent);
         finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only in multiple-choice mode; in single-choice mode nothing is
        // inflated but true is still returned.
        if (mMultipleChoice) {

            getMenuInflater().inflate(R.menu.media_selection, menu);

            MenuItem itemSingle = menu.findItem(R.id.single_action);

            // Confirm is enabled when empty selection is allowed, or otherwise only when at least
            // one key is selected; for example a null list with mAllowEmptySelection false gives a
            // disabled item.
            boolean enabled = false;
            if (!mAllowEmptySelection)
            {
                if (mMediaSelectedList != null && mMediaSelectedList.size() > 0)
                {
                    enabled = true;
                }
            }
            else
            {
                enabled = true;
            }

            itemSingle.setEnabled(enabled);

            // Label precedence is save, then apply, then forward, with save as the fallback when
            // no flag is set.
            if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_SAVE, false))
            {
                menu.findItem(R.id.single_action).setTitle(R.string.action_save);
            }
            else if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_APPLY, false))
            {
                menu.findItem(R.id.single_action).setTitle(R.string.action_apply);
            }
            else if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_FORWARD, false))
            {
                menu.findItem(R.id.single_action).setTitle(R.string.action_forward);
            }
            else
            {
                menu.findItem(R.id.single_action).setTitle(R.string.action_save);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        LogUtils.e("MEDIA_SELECTION", "onOptionsItemSelected!! " + item.getItemId());

        // The confirm item consumes the event; the gallery item starts the import popup and then
        // still falls through to the superclass result.
        if (id == R.id.single_action) {
            onConfirmMultipleSelection();
            return true;
        }
        else if (id == R.id.action_select_from_gallery)
        {
            // The toolbar view carrying this item's id serves as the popup's anchor.
            importPhotoOrVideo(findViewById(R.id.action_select_from_gallery));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks one of three title forms: size 1 gives the single-selection text, size 3 gives the
     * n-selection text with {{value}} replaced by "3", and a null or empty list gives either the
     * n-selection text with 0 or the no-selection text depending on mAllowEmptySelection.
     */
    private void setToolbarTitle() {

        if (mMediaSelectedList != null && mMediaSelectedList.size() > 0) {
            if (mMediaSelectedList.size() == 1) {
                setTitle(getString(R.string.media_selection_one_selection_title_activity));
            } else {
                setTitle(getString(R.string.media_selection_n_selection_title_activity).replace("{{value}}", String.valueOf(mMediaSelectedList.size())));
            }
        } else if (mAllowEmptySelection){
            setTitle(getString(R.string.media_selection_n_selection_title_activity).replace("{{value}}", String.valueOf(0)));
        }
        else
        {
            setTitle(getString(R.string.media_selection_no_selection_title_activity));
        }
    }

    /**
     * Offers photo or video import; the listener returns true for every item, so clicks never
     * propagate further.
     */
    private void importPhotoOrVideo(View v) {

        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.media_import_start_options, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_import_photo) {

                    startSelectionFromGallery(MediaInfo.MediaType.PHOTO);

                } else if (item.getItemId() == R.id.action_import_video) {
                    startSelectionFromGallery(MediaInfo.MediaType.VIDEO);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void startSelectionFromGallery(MediaInfo.MediaType mediaType) {

        // Stops without further action when the storage permission check fails.
        if (!PermissionUtils.checkExternalStoragePermission(this))
        {
            return;
        }

        MetricsInfo.ModuleMetricsInfo moduleMetricsInfo = MainActivity.sMetricsInfo.getStorageInfo();

        // When the subscription flags apply and the storage module is disabled, an alert shows the
        // current and maximum storage values instead of opening the picker.
        if ((MainActivity.sSubscriptionInfo.canManageSubscriptions() || MainActivity.sSubscriptionInfo.storageIA()) && moduleMetricsInfo.isDisable()) {

            AppUtils.showAlertDialog(this,
                    getString(R.string.dashboard_notification_metrics_storage_disable_message_text)
                            .replace("{{value}}", FormatUtils.printDoubleFriendly(moduleMetricsInfo.getValue()))
                            .replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMetricsInfo.getMaxValue())),
                    getString(R.string.dashboard_notification_metrics_storage_disable_message_title),
                    R.drawable.ic_metrics_disable);
        } else {

            if (mediaType == MediaInfo.MediaType.PHOTO) {
                // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the picker return one or
                // several items; the chooser lets the user pick which app supplies them.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE_REQUEST);

            } else if (mediaType == MediaInfo.MediaType.VIDEO) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_PICK_VIDEO_REQUEST);
            }
        }
    }

    /**
     * Replaces the selection with the caller's list object itself, then refreshes the title and
     * invalidates the menu so onCreateOptionsMenu recomputes the confirm item's enabled state.
     */
    public void onClickMediaMultipleSelection(ArrayList<String> selection) {

        mMediaSelectedList = selection;
        setToolbarTitle();
        invalidateOptionsMenu();
    }


    /**
     * Wraps the single key in a one-element list so the result has the same shape as a multiple
     * selection.
     */
    public void onConfirmSingleSelection(String mediaKey) {

        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra(RETURN_MEDIA_SELECTED_LIST, new ArrayList<>(Arrays.asList(mediaKey)));
        returnIntent.putExtra(RETURN_PARAM_1, mParam1);
        returnIntent.putExtra(RETURN_PARAM_2, mParam2);
        returnIntent.putExtra(RETURN_PARAM_PARCELABLE_1, mParamParcelable1);

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Returns mMediaSelectedList as it stands, which can be null or empty when empty selection is
     * allowed.
     */
    public void onConfirmMultipleSelection() {

        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra(RETURN_MEDIA_SELECTED_LIST, mMediaSelectedList);
        returnIntent.putExtra(RETURN_PARAM_1, mParam1);
        returnIntent.putExtra(RETURN_PARAM_2, mParam2);
        returnIntent.putExtra(RETURN_PARAM_PARCELABLE_1, mParamParcelable1);

        setResult(RESULT_OK, returnIntent);

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK results are imported; a canceled picker still reaches the title and menu
        // refresh below.
        if (requestCode == REQUEST_PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // una sola selección llega en getData(), varias en getClipData()

            if (intent.getData() != null) {
                importImageFromUri(intent.getData());
            } else {

                ClipData clipData = intent.getClipData();
                // The null check inside the loop condition makes a missing ClipData import
                // nothing.
                for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    importImageFromUri(item.getUri());
                }
            }
        } else if (requestCode == REQUEST_PICK_VIDEO_REQUEST && resultCode == RESULT_OK) {

            if (intent.getData() != null) {
                importVideoFromUri(intent.getData());
            } else {

                ClipData clipData = intent.getClipData();
                for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    importVideoFromUri(item.getUri());
                }
            }
        }
        // Imports may have appended keys, so the title count and the confirm item's state are
        // refreshed.
        setToolbarTitle();
        invalidateOptionsMenu();
    }

    /**
     * Validates the extension, copies the content into the photo directory under a fresh key,
     * compresses it, reads its size, then appends the key and inserts the media record; any
     * failure before the append shows a toast and leaves the selection untouched.
     */
    private void importImageFromUri(Uri uri) {

        String fileAbsolutePath;
        String mediaKey;
        try {
            String ext = FileUtils.getExtension(uri);

            if (!FileUtils.isExtensionOfImage(ext)) {
                AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
                return;
            }

            mediaKey = DatabaseUtils.getNewKey("media", FormatUtils.getCurrentDateTime());
            // The file is named after the key with the source extension, for example key K and
            // extension jpg give K.jpg.
            String fileName = TextUtils.join(".", new String[]{mediaKey, ext});

            File mediaFile = new File(FileUtils.getDirMediaPhoto(), fileName);

            fileAbsolutePath = mediaFile.getAbsolutePath();

            if (!FileUtils.copyFile(getContentResolver().openInputStream(uri), mediaFile)) {
                AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
            return;
        }

        // Compression runs before measuring so the stored dimensions and file size describe the
        // compressed file.
        FileUtils.compressImage(fileAbsolutePath);

        FileUtils.PhotoSize photoSize = FileUtils.getPhotoSizeFromFile(fileAbsolutePath);

        if (photoSize.error) {

            AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
            return;
        } else {
            if (mMediaSelectedList == null) {
                mMediaSelectedList = new ArrayList<String>();
            }

            // The key is appended before the insert so a failed insert can roll it back by
            // removal.
            mMediaSelectedList.add(mediaKey);

            try {
                // Photos are recorded with a duration of 0 and the normalized width and height.
                PostUtils.insertMedia(mediaKey,
                        MediaInfo.MediaType.PHOTO,
                        fileAbsolutePath,
                        photoSize.width_normalized,
                        photoSize.height_normalized,
                        0,
                        photoSize.fileSize,
                        MainActivity.getCurrentClassId(),
                        MainActivity.getAdultEdit(),
                        null,
                        null,
                        null,
                        false,
                        0);
            } catch (Exception e) {

                // The key is freshly generated, so removal drops exactly the entry just added.
                mMediaSelectedList.remove(mediaKey);
                AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
                return;
            }
        }
    }

    /**
     * Unlike images there is no extension check; instead the source size is limited, and the
     * copied file must be readable by SourceMedia before a record is inserted.
     */
    private void importVideoFromUri(Uri uri) {

        String mediaKey;
        String fileAbsolutePath;
        try {
            String ext = FileUtils.getExtension(uri);

            mediaKey = DatabaseUtils.getNewKey("media", FormatUtils.getCurrentDateTime());
            String fileName = TextUtils.join(".", new String[]{mediaKey, ext});
            File mediaFile = new File(FileUtils.getDirMediaVideo(), fileName);
            fileAbsolutePath = mediaFile.getAbsolutePath();

            if (uri == null) {
                throw new NullPointerException("Captured data is NULL");
            }

            String size = FileUtils.getFileInformation(uri, OpenableColumns.SIZE);
            // A null size skips the limit and proceeds to the copy; a non-numeric size throws and
            // ends in the generic error toast. The message shows the limit in whole mebibytes, for
            // example 104857600 bytes becomes 100.
            if (size != null && Long.parseLong(size) > App.getMediaVideoMaxFileSize()) {
                long maxSize = App.getMediaVideoMaxFileSize() / 1024 / 1024;
                AppUtils.showToast(this, getString(R.string.media_file_video_size_error).replace("{{value}}", String.valueOf(maxSize)));
                return;

            } else if (!FileUtils.copyFile(getContentResolver().openInputStream(uri), mediaFile)) {
                AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
            return;
        }

        SourceMedia sourceMedia;

        try {
            // SourceMedia supplies the width, height, duration and size for the record; if it
            // cannot be built, nothing is selected or inserted.
            sourceMedia = new SourceMedia(fileAbsolutePath);

        } catch (Exception e) {

            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
            return;
        }

        // With mHideNotUploadedVideos set, the video record is still inserted but its key is not
        // added to the selection.
        if (!mHideNotUploadedVideos) {
            if (mMediaSelectedList == null) {
                mMediaSelectedList = new ArrayList<String>();
            }

            mMediaSelectedList.add(mediaKey);
        }

        try {
            PostUtils.insertMedia(mediaKey,
                    MediaInfo.MediaType.VIDEO,
                    fileAbsolutePath,
                    sourceMedia.getVideoWidth(),
                    sourceMedia.getVideoHeight(),
                    sourceMedia.getVideoDurationSeconds(),
                    sourceMedia.getFileSize(),
                    MainActivity.getCurrentClassId(),
                    MainActivity.getAdultEdit(),
                    null,
                    null,
                    null,
                    false,
                    0);
        } catch (Exception e) {

            // The list can still be null here when the hide option skipped the append and nothing
            // was selected before.
            if (mMediaSelectedList != null) {
                mMediaSelectedList.remove(mediaKey);
            }
            AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
            return;
        }
    }



}
