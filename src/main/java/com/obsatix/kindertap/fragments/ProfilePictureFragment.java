/*
 * Shows a circular profile picture with an optional badge, and lets the user replace it by camera
 * capture or device import, remove it, restore the original, or retry a failed upload. The host
 * seeds state with setData (an existing image) or setNewData (a locally chosen image). After that,
 * mNoImage, mNewImagePath and mEdited decide in updateUI which image loads and whether the spinner
 * or the warning shows. Each new local image is compressed and handed to UploadService under the
 * PROFILE_PICTURE scope, keyed by its file path. Upload callbacks whose id matches that path
 * refresh the view. The host reads the outcome through isEdited, isRemoved, isNewImage and
 * getUploadItem.
 */
package com.obsatix.kindertap.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PermissionUtils;
import com.obsatix.kindertap.utils.RequestUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class ProfilePictureFragment extends Fragment
    implements View.OnClickListener, UploadService.OnUploadChangeListener
{
    /**
     * Request codes: 1 and 3 are matched in onActivityResult, and 2 is passed with the camera
     * permission request.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_PICK_IMAGE_REQUEST = 3;

    private ConstraintLayout mContentLayout;
    private ImageView mImage;
    private ImageView mBadge;
    private View mEditLayout;
    private View mWarningLayout;
    private View mUploadLoading;
    /**
     * Shows or hides edit_layout, so it controls whether the popup menu can be reached at all.
     */
    private boolean mEditable;
    /**
     * Relative endpoint that may contain "$CUSTOMER"; attemptUpload resolves it into the full
     * upload URL.
     */
    private String mUploadRequestPath;
    /**
     * True when the shown picture differs from the original: a new local image, or the removal of
     * a non-empty original.
     */
    private boolean mEdited;
    /**
     * When true the placeholder is shown, and this case outranks both paths in updateUI.
     */
    private boolean mNoImage;
    /**
     * The image that action_restore returns to; null after setNewData, which hides the restore
     * item.
     */
    private String mOriginalImagePath;
    /**
     * Local file of the new picture, also used as the UploadService item id, so it must be set
     * before uploading and cleared only after cancelling.
     */
    private String mNewImagePath;
    /**
     * Target file the camera writes into; it is kept in saved state because the capture result
     * arrives later through onActivityResult.
     */
    private String mRequestImagePath;
    /**
     * Drawable resource ids; a badge value of 0 or less hides the badge.
     */
    private int mImagePlaceholder;
    private int mBadgePlaceholder;

    public static ProfilePictureFragment newInstance() {
        ProfilePictureFragment fragment = new ProfilePictureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keys mirror the field names and must match the reads in onCreateView.
        outState.putBoolean("mEditable", mEditable);
        outState.putString("mUploadRequestPath", mUploadRequestPath);
        outState.putBoolean("mEdited", mEdited);
        outState.putBoolean("mNoImage", mNoImage);
        outState.putString("mOriginalImagePath", mOriginalImagePath);
        outState.putInt("mImagePlaceholder", mImagePlaceholder);
        outState.putInt("mBadgePlaceholder", mBadgePlaceholder);
        outState.putString("mNewImagePath", mNewImagePath);
        outState.putString("mRequestImagePath", mRequestImagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_profile_picture, container, false);

        mContentLayout = root.findViewById(R.id.content_layout);
        mImage = root.findViewById(R.id.profile_image);
        mBadge = root.findViewById(R.id.profile_badge);
        mEditLayout = root.findViewById(R.id.edit_layout);
        mUploadLoading = root.findViewById(R.id.loading_layout);
        mWarningLayout = root.findViewById(R.id.warning_layout);

        mEditLayout.setOnClickListener(this);
        mWarningLayout.setOnClickListener(this);

        // Registered for each created view and removed in onDestroyView, so upload callbacks only
        // reach this fragment while its views exist.
        UploadService.addOnUploadChangeListener(this, UploadService.Scope.PROFILE_PICTURE);

        // Restores only on recreation; on first creation the fields hold whatever setData or
        // setNewData stored, even if called before the view existed.
        if (savedInstanceState != null) {

            mEditable = savedInstanceState.getBoolean("mEditable");
            mUploadRequestPath = savedInstanceState.getString("mUploadRequestPath");
            mEdited = savedInstanceState.getBoolean("mEdited");
            mNoImage = savedInstanceState.getBoolean("mNoImage");
            mOriginalImagePath = savedInstanceState.getString("mOriginalImagePath");
            mImagePlaceholder = savedInstanceState.getInt("mImagePlaceholder");
            mBadgePlaceholder = savedInstanceState.getInt("mBadgePlaceholder");
            mNewImagePath = savedInstanceState.getString("mNewImagePath");
            mRequestImagePath = savedInstanceState.getString("mRequestImagePath");
        }

        // Needed because setData or setNewData may have run while mContentLayout was null, when
        // updateUI returned without drawing.
        updateUI();

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        UploadService.removeOnUploadChangeListener(this);
    }

    public void setData(String imagePath, int imagePlaceholder, int badgePlaceholder,
                        boolean editable, String uploadRequestPath)
    {
        // Switches to an existing image and discards any pending edit.
        mOriginalImagePath = imagePath;
        mImagePlaceholder = imagePlaceholder;
        mBadgePlaceholder = badgePlaceholder;
        mNoImage = (imagePath == null || imagePath.length() == 0);
        // Must run before mNewImagePath is nulled, since the path is the only key to the running
        // upload.
        UploadService.cancelUpload(mNewImagePath, true);
        mNewImagePath = null;
        mEdited = false;
        mEditable = editable;
        mUploadRequestPath = uploadRequestPath;
        updateUI();
    }

    public void setNewData(String imagePath, int imagePlaceholder, int badgePlaceholder,
                           boolean editable, String uploadRequestPath)
    {
        // Treats imagePath as a freshly chosen local image with no original, so mEdited is true
        // whenever the path is non-empty. No upload is started here, so updateUI shows the warning
        // unless UploadService already has an item for that path.
        mOriginalImagePath = null;
        mImagePlaceholder = imagePlaceholder;
        mBadgePlaceholder = badgePlaceholder;
        mNoImage = (imagePath == null || imagePath.length() == 0);
        mNewImagePath = imagePath;
        mEdited = (imagePath != null && imagePath.length() > 0);
        mEditable = editable;
        mUploadRequestPath = uploadRequestPath;
        updateUI();
    }

    public boolean isEdited() {
        return mEdited;
    }
    /**
     * True only when an existing original was removed; removing when no original exists leaves
     * mEdited false.
     */
    public boolean isRemoved() {
        return isEdited() && mNoImage;
    }
    public boolean isNewImage() {
        return (isEdited() && mNewImagePath != null && mNewImagePath.length() > 0);
    }
    /**
     * May be null when mNewImagePath is null or no upload item exists for it.
     */
    public UploadService.Item getUploadItem() {
        return UploadService.getUploadItem(mNewImagePath);
    }

    private void updateUI()
    {
        // Skips drawing until onCreateView has bound the views.
        if (mContentLayout == null) {
            return;
        }

        mEditLayout.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        mBadge.setVisibility(mBadgePlaceholder > 0 ? View.VISIBLE : View.GONE);

        // Bias 0 pins edit_layout to the start and top of its constraints when a badge is shown,
        // and bias 1 pins it to the end and bottom otherwise.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mContentLayout);
        constraintSet.setHorizontalBias(
                R.id.edit_layout, mBadgePlaceholder > 0 ? 0 : 1);
        constraintSet.setVerticalBias(
                R.id.edit_layout, mBadgePlaceholder > 0 ? 0 : 1);
        constraintSet.applyTo(mContentLayout);

        // The three cases run in order of precedence: no image, then a new local image with its
        // upload state, then the original. For example, after removing a new image whose original
        // exists, mNoImage is true and the placeholder wins.
        if (mNoImage){

            MediaUtils.loadMediaCircle(
                    getContext(), mImage, null, null, mImagePlaceholder);

            mUploadLoading.setVisibility(View.GONE);
            mWarningLayout.setVisibility(View.GONE);
        }
        else if (mNewImagePath != null) {

            MediaUtils.loadMediaCircle(
                    getContext(), mImage, null, mNewImagePath, mImagePlaceholder);

            @Nullable
            UploadService.Item uploadItem = UploadService.getUploadItem(mNewImagePath);

            // No upload item means nothing is queued for this path, such as after setNewData, so
            // the warning offers a retry by tap.
            if (uploadItem == null) {
                mUploadLoading.setVisibility(View.GONE);
                mWarningLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (uploadItem.getUploadStatus() == UploadService.UploadStatus.COMPLETED) {
                    mUploadLoading.setVisibility(View.GONE);
                    mWarningLayout.setVisibility(View.GONE);
                } else if (uploadItem.getUploadStatus() == UploadService.UploadStatus.UPLOADING) {
                    mUploadLoading.setVisibility(View.VISIBLE);
                    mWarningLayout.setVisibility(View.GONE);
                } else {
                    mUploadLoading.setVisibility(View.GONE);
                    mWarningLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            MediaUtils.loadMediaCircle(
                    getContext(), mImage, null, mOriginalImagePath, mImagePlaceholder);

            mUploadLoading.setVisibility(View.GONE);
            mWarningLayout.setVisibility(View.GONE);
        }

        // The badge never has a path, so only its placeholder drawable is shown.
        MediaUtils.loadMediaCircle(
                getContext(), mBadge, null, null, mBadgePlaceholder);
    }

    //region | OnClick Methods |

    @Override
    public void onClick(View v)
    {
        // The edit button opens a popup menu whose items depend on the current state.
        if (v == mEditLayout) {

            Context context = getContext();
            if (context == null) {
                return;
            }

            PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.profile_picture, popup.getMenu());

            @Nullable
            UploadService.Item uploadItem = UploadService.getUploadItem(mNewImagePath);

            // Retry appears only for an upload in ERROR. Remove appears whenever an image is
            // shown. Restore appears only when edited and a non-empty original exists.
            popup.getMenu().findItem(R.id.action_retry).setVisible(
                    uploadItem != null && uploadItem.getUploadStatus() == UploadService.UploadStatus.ERROR);
            popup.getMenu().findItem(R.id.action_remove).setVisible(!mNoImage);
            popup.getMenu().findItem(R.id.action_restore).setVisible(
                    mEdited && mOriginalImagePath != null && mOriginalImagePath.length() != 0);

            popup.setOnMenuItemClickListener(item -> {

                if (item.getItemId() == R.id.action_take_photo) {
                    startLiveCamera();
                }
                else if (item.getItemId() == R.id.action_import_photo) {
                    startSelectionFromDevice();
                }
                else if (item.getItemId() == R.id.action_remove) {
                    // The upload is cancelled before its key is dropped. mEdited stays true only
                    // if there was an original to remove: original "a.jpg" gives mEdited true and
                    // isRemoved true, while a null original gives mEdited false.
                    UploadService.cancelUpload(mNewImagePath, true);
                    mNewImagePath = null;
                    mNoImage = true;
                    mEdited = (mOriginalImagePath != null && mOriginalImagePath.length() != 0);
                    updateUI();
                }
                else if (item.getItemId() == R.id.action_restore) {
                    // Returns to the original; mNoImage is recomputed so an empty original still
                    // shows the placeholder.
                    UploadService.cancelUpload(mNewImagePath, true);
                    mNewImagePath = null;
                    mNoImage = (mOriginalImagePath == null || mOriginalImagePath.length() == 0);
                    mEdited = false;
                    updateUI();
                }
                else if (item.getItemId() == R.id.action_retry) {
                    // Starts a fresh upload item for the same path, replacing the failed one in
                    // the UI.
                    attemptUpload(mNewImagePath);
                    updateUI();
                }
                return true;
            });

            popup.show();
        }
        else if (v == mWarningLayout) {
            // Tapping the warning retries exactly like the retry menu item, and also covers the
            // case where no upload item exists yet.
            attemptUpload(mNewImagePath);
            updateUI();
        }
    }

    //endregion

    //region | Media Picker |

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera wrote the photo to mRequestImagePath through EXTRA_OUTPUT, so data is not
        // read. The file is compressed in place before becoming the new image and being uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            FileUtils.compressImage(mRequestImagePath);

            mNewImagePath = mRequestImagePath;
            mNoImage = false;
            mEdited = true;

            attemptUpload(mNewImagePath);
            updateUI();
        }
        else if (requestCode == REQUEST_PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                importImageFromUri(data.getData());
            }
        }
    }

    /**
     * When the system asks for a rationale, a dialog explains it first and the request runs only
     * on OK; Cancel does nothing.
     */
    private void requestCameraPermission()
    {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

            AlertDialog.Builder dialog = AppUtils.createAlertDialog(
                    getContext(),
                    getString(R.string.permission_camera_request),
                    null, -1);

            dialog.setPositiveButton(
                    R.string.action_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                        }
                    });
            dialog.setNegativeButton(
                    R.string.action_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.create().show();
        }
        else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }


    /**
     * Steps run in order: permission check, then the storage quota check outside the parent state,
     * then the capture intent. Any failing step returns without starting the camera.
     */
    private void startLiveCamera()
    {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Below Android M no runtime request is possible, so the user only sees a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            } else {
                AppUtils.showToast(getContext(), getString(R.string.permission_camera_denied));
            }
            return;
        }

        // Outside the parent state, capture is blocked when the storage metric is disabled and the
        // subscription can be managed or has storageIA. The dialog fills {{value}} and
        // {{maxValue}} with the current and maximum storage figures.
        if (App.getAppState() != App.AppState.PARENT) {

            MetricsInfo.ModuleMetricsInfo metricsStorage = MainActivity.sMetricsInfo.getStorageInfo();
            if ((MainActivity.sSubscriptionInfo.canManageSubscriptions()
                    || MainActivity.sSubscriptionInfo.storageIA())
                    && metricsStorage.isDisable()) {

                AppUtils.showAlertDialog(
                        getContext(),
                        getString(R.string.dashboard_notification_metrics_storage_disable_message_text)
                                .replace("{{value}}", FormatUtils.printDoubleFriendly(metricsStorage.getValue()))
                                .replace("{{maxValue}}", FormatUtils.printDoubleFriendly(metricsStorage.getMaxValue())),
                        getString(R.string.dashboard_notification_metrics_storage_disable_message_title),
                        R.drawable.ic_metrics_disable);

                return;
            }
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Proceeds only if some activity can handle the capture intent; otherwise nothing happens.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {

            File photoFile = null;

            try {
                // The path is stored before launch so onActivityResult knows where the photo
                // landed.
                photoFile = new File(FileUtils.getDirProfilePicturePhoto(),
                        getNewPhotoKey() + ".jpg");
                mRequestImagePath = photoFile.getAbsolutePath();
            }
            catch (Exception e) {
                AppUtils.showToast(
                        getContext(),
                        getString(R.string.media_file_creation_error_error));
                return;
            }

            Uri photoURI;
            // From Lollipop on, a FileProvider content URI is passed instead of a file URI. The
            // authority string must match the provider declared for FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                photoURI = FileProvider.getUriForFile(getContext(),
                        "com.obsatix.kindertap.provider", photoFile);
            }
            else {
                photoURI = Uri.fromFile(photoFile);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    //region | Helper Functions |

    public static String getNewPhotoKey() {
        // Builds a unique file key: customer code, ".profile.", a zero-padded date, four random
        // alphanumerics, then "." and the current milliseconds in base 36. For example, month 3
        // pads to "03", and 1000 ms becomes "rs".
        String customerCode = App.getCurrentCustomerCode();
        if (customerCode == null) {
            // Falls back to a fixed prefix when no customer is current.
            customerCode = "Profile";
        }
        Date currentDate = FormatUtils.getCurrentDateTime();
        String key = customerCode + ".profile";
        key += "." + StringUtils.leftPad(String.valueOf(FormatUtils.getYear(currentDate)), 4, "0");
        key += StringUtils.leftPad(String.valueOf(FormatUtils.getMonth(currentDate)), 2, "0");
        key += StringUtils.leftPad(String.valueOf(FormatUtils.getDay(currentDate)), 2, "0");
        key += RandomStringUtils.randomAlphanumeric(4);
        key += "." + Long.toString(FormatUtils.getCurrentDateTime().getTime(), 36);
        return key;
    }

    //endregion

    //region | Media Selection |

    private void startSelectionFromDevice() {

        // Stops when the storage permission helper reports the permission as not granted.
        if (!PermissionUtils.checkExternalStoragePermission(this)) {
            return;
        }

        // Asks for a single image of any type through a chooser; the result returns with code 3.
        Intent intentPickImage = new Intent(Intent.ACTION_GET_CONTENT);
        intentPickImage.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intentPickImage.setType("image/*");

        startActivityForResult(
                Intent.createChooser(
                        intentPickImage, getString(R.string.action_import_photo)),
                        REQUEST_PICK_IMAGE_REQUEST);
    }

    /**
     * Copies the picked content into the profile photo directory under a fresh key with its
     * original extension. It then compresses the copy and follows the same upload path as a camera
     * capture.
     */
    private void importImageFromUri(Uri uri) {

        try {
            if (getContext() == null || uri == null) {
                return;
            }

            String mediaExtension = FileUtils.getExtension(uri);

            // Rejects non-image extensions with a toast before any file is created.
            if (!FileUtils.isExtensionOfImage(mediaExtension)) {
                AppUtils.showToast(
                        getContext(),
                        getString(R.string.media_file_creation_error_error));
                return;
            }

            File newFile = new File(FileUtils.getDirProfilePicturePhoto(),
                    TextUtils.join(".", new String[]{getNewPhotoKey(), mediaExtension}));

            // A failed copy leaves the current state untouched and only shows a toast.
            if (FileUtils.copyFile(getContext().getContentResolver().openInputStream(uri), newFile)) {

                FileUtils.compressImage(newFile.getAbsolutePath());

                mNewImagePath = newFile.getAbsolutePath();
                mNoImage = false;
                mEdited = true;

                attemptUpload(mNewImagePath);
                updateUI();
            }
            else {
                AppUtils.showToast(
                        getContext(),
                        getString(R.string.media_file_creation_error_error));
            }
        }
        catch (Exception e) {
            // Any exception, such as a failure to open the URI stream, ends in the same error
            // toast.
            e.printStackTrace();
            AppUtils.showToast(getContext(),
                    getString(R.string.media_file_creation_error_error));
        }
    }

    //endregion

    //region | Upload Service |

    private void attemptUpload(String newImagePath) {

        // Resolves the URL by replacing "$CUSTOMER" with the customer code (empty if none) and
        // prefixing the API base. For example, "/c/$CUSTOMER/pic" with code "K1" becomes base +
        // "/c/K1/pic".
        String customerCode = App.getCurrentCustomerCode();
        if (customerCode == null) {
            customerCode = "";
        }

        String requestPath = mUploadRequestPath;
        if (requestPath == null) {
            requestPath = "";
        }
        requestPath = requestPath.replace("$CUSTOMER", customerCode);
        requestPath = RequestUtils.REQUEST_URL_API_BASE + requestPath;

        HashMap<String, Object> paramsHashMap = new HashMap<>();
        // Tells the server whether the upload comes from the parent or the customer app state.
        paramsHashMap.put("device",
                App.getAppState() == App.AppState.PARENT
                        ? "android-parent" : "android-customer");

        // Id and file are both the path, which is what lets the callbacks match it against
        // mNewImagePath.
        UploadService.Item uploadItem = new UploadService.Item(newImagePath, newImagePath)
                .setRequestUrl(requestPath)
                .setRequestUrlParameters(paramsHashMap)
                .setScope(UploadService.Scope.PROFILE_PICTURE);

        UploadService.startUpload(uploadItem, true);
    }

    //endregion

    //region | Upload Callbacks |

    @Override
    public void onUploadEnqueued(UploadService.Item item) {
        // Callbacks compare ids case-insensitively and ignore other items in the scope; a null
        // mNewImagePath never matches.
        if (item.getId().equalsIgnoreCase(mNewImagePath)) updateUI();
    }

    @Override
    public void onUploadCompleted(UploadService.Item item) {

        if (item.getId().equalsIgnoreCase(mNewImagePath)) {
            updateUI();
        }
    }

    @Override
    public void onUploadStarted(UploadService.Item item) {

        if (item.getId().equalsIgnoreCase(mNewImagePath)) {
            updateUI();
        }
    }

    @Override
    public void onUploadError(UploadService.Item item) {

        // Refreshes the view, which shows the warning, then alerts the user to check the
        // connection.
        if (item.getId().equalsIgnoreCase(mNewImagePath)) {
            updateUI();
            AppUtils.showAlertDialog(getContext(),
                    App.getContext().getString(R.string.msg_check_connection_and_try_again),
                    App.getContext().getString(R.string.upload_general_error),
                    R.drawable.ic_warning);
        }
    }

    //endregion
}
