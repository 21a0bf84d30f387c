/*
 * Runs a camera2 photo camera inside a fragment: onResume starts a background HandlerThread and
 * opens the camera, and onPause closes it and stops the thread. Opening checks the permission,
 * then setUpCameraOutputs picks the camera, the JPEG ImageReader and the preview size, and
 * mStateCallback starts a repeating preview once the device is open. A shot runs as a state
 * machine in mState: takePicture reserves a media key and file, lockFocus starts it, and
 * mCaptureCallback steps through focus and exposure on the background thread until
 * captureStillPicture fires. The ImageReader listener writes the JPEG and posts back to the UI
 * thread, where the shot is either stored at once or held in a preview for confirm or cancel.
 */
package com.obsatix.kindertap.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.CameraActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.AutoFitTextureView;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Integrated photo camera hosted by CameraActivity, built on android.hardware.camera2. Each shot
 * is written under the media photo folder and stored as a media document of the current class,
 * tagged with the kids, activity, place, share and vote of the MediaTagState shown below the
 * preview. In single-capture mode the first confirmed shot is returned to the caller under
 * CameraActivity.RETURN_CAPTURED_MEDIA_ID.
 */
public class Camera2Fragment extends Fragment implements View.OnClickListener {

    //-----------------------------------------------------------------------------------
    private static final String TAG = "Camera2Fragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_MEDIA_TAG_STATE = "ARG_MEDIA_TAG_STATE";
    private static final String ARG_SINGLE_CAPTURE = "ARG_SINGLE_CAPTURE";

    /**
     * Only this code is handled in onRequestPermissionsResult; any other code goes to the
     * superclass.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Display rotation to JPEG orientation for a sensor mounted at 90 degrees, the usual case.
     * getOrientation corrects it for other sensor orientations.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        // Worked through getOrientation: ROTATION_0 on a 90 degree sensor gives (90 + 90 + 270) %
        // 360 = 90.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        // Landscape with the device turned left: (0 + 90 + 270) % 360 = 0 on a 90 degree sensor,
        // so the JPEG needs no turn.
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Capture states: showing the preview, waiting for the focus lock, waiting for the exposure
     * precapture to start and to end, and picture taken.
     */
    private static final int STATE_PREVIEW = 0;
    /**
     * Set by lockFocus; process leaves it once the autofocus reports a locked or inactive state.
     */
    private static final int STATE_WAITING_LOCK = 1;
    /**
     * Set by runPrecaptureSequence; left once the exposure reports that the precapture has
     * started.
     */
    private static final int STATE_WAITING_PRECAPTURE = 2;
    /**
     * Left once the exposure no longer reports PRECAPTURE, which fires the still capture.
     */
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    /**
     * process ignores results in this state, so the partial and complete results that still arrive
     * cannot fire a second capture; unlockFocus moves back to STATE_PREVIEW.
     */
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * The largest preview the camera2 API guarantees on every device.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    /**
     * Both caps are applied in setUpCameraOutputs after the display size has been turned to the
     * sensor orientation.
     */
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    //-----------------------------------------------------------------------------------
    private MediaTagFragment.MediaTagState mMediaTagState;
    /**
     * Read from the arguments only; a single capture finishes the activity at the first stored
     * shot.
     */
    private boolean mSingleCapture;
    /**
     * Read only by onPictureSaved, and ignored there in single-capture mode; kept across rotation
     * by onSaveInstanceState.
     */
    private boolean mContinuousShooting = false;
    /**
     * Applied to requests through setAutoFlash; has no effect when mFlashSupported is false.
     */
    private boolean mFlashEnabled = false;

    /**
     * The shot waiting in the preview for confirm or cancel. Both stay null while no preview is
     * shown.
     */
    private String mCapturedMediaKey = null;
    /**
     * A non-null path blocks takePicture and, after a rotation, makes onViewCreated show the
     * preview again.
     */
    private String mCapturedFilePath = null;

    /**
     * The shot being written by the ImageReader. Set on the UI thread before the capture starts
     * and read on the background thread when the image arrives.
     */
    private volatile String mPendingMediaKey = null;
    /**
     * Each image consumes the pending pair: the listener takes both and sets them back to null, so
     * an image arriving with no pending file is closed unwritten and the error toast is shown.
     */
    private volatile File mPendingFile = null;

    private AutoFitTextureView mTextureView;
    private ImageButton mCameraButton;
    private ImageButton mFlashButton;
    private ImageButton mContinuousShootingButton;
    private ImageButton mConfirmButton;
    private ImageButton mCancelButton;
    private ImageButton mObsButton;
    private ImageView mPhotoPreviewImage;
    private ImageView mFocusTarget;
    private View mPreviewButtonLayout;
    private View mShutterLayout;
    private View mCameraPropertyLayout;

    /**
     * Set only at the end of a successful setUpCameraOutputs and passed to
     * CameraManager.openCamera.
     */
    private String mCameraId;
    /**
     * Null until the session is configured and again after closeCamera; takePicture and
     * updatePreviewFlash do nothing while it is null.
     */
    private CameraCaptureSession mCaptureSession;
    /**
     * Set in onOpened and cleared by closeCamera, onDisconnected and onError; onConfigured checks
     * it to detect a camera closed meanwhile.
     */
    private CameraDevice mCameraDevice;
    /**
     * Chosen by chooseOptimalSize in sensor orientation (width usually the longer side); used by
     * configureTransform and as the SurfaceTexture buffer size.
     */
    private Size mPreviewSize;
    private HandlerThread mBackgroundThread;
    /**
     * Camera callbacks, capture results and the image listener run on this handler; it is null
     * between onPause and the next onResume.
     */
    private Handler mBackgroundHandler;
    /**
     * Holds at most two images at once; recreated on each setUpCameraOutputs and closed in
     * closeCamera.
     */
    private ImageReader mImageReader;
    /**
     * Shared by the preview, lockFocus, runPrecaptureSequence, unlockFocus and updatePreviewFlash,
     * so trigger values set by one step stay on it for the next build.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * The repeating preview request; unlockFocus restarts the preview with it and
     * updatePreviewFlash rebuilds it when the flash toggle changes.
     */
    private CaptureRequest mPreviewRequest;
    /**
     * Written on the UI thread by takePicture (through lockFocus) and on the background thread by
     * the capture callbacks.
     */
    private int mState = STATE_PREVIEW;
    /**
     * From FLASH_INFO_AVAILABLE of the chosen camera; also hides the flash button when false.
     */
    private boolean mFlashSupported;
    /**
     * Zero when the characteristics report none; added to the table value in getOrientation.
     */
    private int mSensorOrientation;

    /**
     * Held while the camera is opening or closing, so the activity cannot exit before the camera
     * is released.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    //-----------------------------------------------------------------------------------
    public Camera2Fragment() {
        // Required empty public constructor
    }

    /**
     * The tag state is shared with CameraActivity.mediaTagStateMap, so tags chosen here are kept
     * for the next session of the same class.
     */
    public static Camera2Fragment newInstance(MediaTagFragment.MediaTagState mediaTagState, boolean singleCapture) {
        // The only way the arguments get set; a fragment built with the empty constructor gets an
        // empty tag state and no single capture.
        Camera2Fragment fragment = new Camera2Fragment();
        Bundle args = new Bundle();
        // The state travels as a Serializable in the arguments and is read back in onCreate.
        args.putSerializable(ARG_MEDIA_TAG_STATE, mediaTagState);
        args.putBoolean(ARG_SINGLE_CAPTURE, singleCapture);
        fragment.setArguments(args);
        return fragment;
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before any saved state, so a restored fragment keeps its tag state
        // and mode from the arguments.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key gives null here, which the next check replaces with an empty state.
            mMediaTagState = (MediaTagFragment.MediaTagState) getArguments().getSerializable(ARG_MEDIA_TAG_STATE);
            // False when the key is absent, so the camera then allows continuous shooting.
            mSingleCapture = getArguments().getBoolean(ARG_SINGLE_CAPTURE, false);
        }
        if (mMediaTagState == null) {
            mMediaTagState = new MediaTagFragment.MediaTagState();
        }

        // These key strings must match the ones in onSaveInstanceState; a renamed key would
        // silently restore defaults.
        if (savedInstanceState != null) {
            mContinuousShooting = savedInstanceState.getBoolean("mContinuousShooting", false);
            mFlashEnabled = savedInstanceState.getBoolean("mFlashEnabled", false);
            mCapturedMediaKey = savedInstanceState.getString("mCapturedMediaKey");
            mCapturedFilePath = savedInstanceState.getString("mCapturedFilePath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The pending shot fields are not saved; a shot in progress across a rotation is lost with
        // the closed camera.
        super.onSaveInstanceState(outState);

        // The shot waiting for confirm survives a rotation, so it is not lost or left on disk.
        outState.putBoolean("mContinuousShooting", mContinuousShooting);
        // Restored in onCreate under the same names.
        outState.putBoolean("mFlashEnabled", mFlashEnabled);
        outState.putString("mCapturedMediaKey", mCapturedMediaKey);
        outState.putString("mCapturedFilePath", mCapturedFilePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up by id in fragment_camera2; a missing id gives null and the
        // listener calls below would throw.
        mTextureView = view.findViewById(R.id.texture);
        mCameraButton = view.findViewById(R.id.camera_button);
        mFlashButton = view.findViewById(R.id.flash_button);
        mContinuousShootingButton = view.findViewById(R.id.continuous_shooting_button);
        mConfirmButton = view.findViewById(R.id.confirm_button);
        mCancelButton = view.findViewById(R.id.cancel_button);
        mObsButton = view.findViewById(R.id.obs_button);
        mPhotoPreviewImage = view.findViewById(R.id.photo_preview_image);
        mFocusTarget = view.findViewById(R.id.focus_target);
        mPreviewButtonLayout = view.findViewById(R.id.preview_button_layout);
        mShutterLayout = view.findViewById(R.id.shutter_layout);
        mCameraPropertyLayout = view.findViewById(R.id.camera_property_layout);

        // onClick dispatches these five buttons by id; the observation button gets no listener.
        mCameraButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mContinuousShootingButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Observations are started from the tag bar of a stored media, not from a live shot.
        mObsButton.setVisibility(View.GONE);
        mFocusTarget.setVisibility(View.GONE);
        // A single capture ends at the first confirmed shot, so a series makes no sense there.
        mContinuousShootingButton.setVisibility(mSingleCapture ? View.GONE : View.VISIBLE);

        // The tag bar edits the state only; with no media id yet nothing is written until a shot
        // is stored.
        if (savedInstanceState == null) {
            // Only on a first creation; after a rotation the child fragment manager restores the
            // existing tag bar with its own state, which getCurrentMediaTagState then reads.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.media_tag_fragment_container, MediaTagFragment.newInstance(mMediaTagState))
                    .commit();
        }

        // Sets the toggle opacities from the flags restored in onCreate.
        updateButtons();
        // A shot restored from the saved state is shown again for confirm or cancel; otherwise the
        // shutter is shown.
        showPreview(mCapturedFilePath != null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Started first so mBackgroundHandler exists when openCamera passes it to the ImageReader
        // and the camera manager.
        startBackgroundThread();

        // When the screen is turned off and on, the SurfaceTexture is already available and
        // onSurfaceTextureAvailable is not called again, so the camera is opened from here.
        if (mTextureView.isAvailable()) {
            // Same path as onSurfaceTextureAvailable, with the current view size.
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            // The listener opens the camera once the texture is ready and keeps the transform in
            // step with size changes.
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is released while the background thread still runs, so its close work and
        // queued callbacks can finish before the thread is stopped.
        closeCamera();
        stopBackgroundThread();

        // Called last so the camera and thread are released before the fragment is paused.
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result of requestPermissions in openCamera arrives here; on a grant nothing is done,
        // so opening is left to the next call of openCamera.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Without the permission there is nothing to show; the caller gets a cancelled
            // result.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Shown before finishing so the user sees why the camera closed.
                AppUtils.showToast(getContext(), getString(R.string.permission_camera_denied));
                // Finishes with no data; finishActivity skips this when the activity is already
                // finishing.
                finishActivity(Activity.RESULT_CANCELED, null);
            }
        } else {
            // Other request codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // The ids match the five buttons given this listener in onViewCreated.
        int id = view.getId();

        if (id == R.id.camera_button) {
            // Same entry point as the volume keys, with the same guards.
            takePicture();
        } else if (id == R.id.flash_button) {
            // The new flag is used by updateButtons for the opacity and by updatePreviewFlash for
            // the running preview.
            mFlashEnabled = !mFlashEnabled;
            updateButtons();
            // Rebuilds the repeating preview request so the flash mode takes effect before the
            // next shot.
            updatePreviewFlash();
        } else if (id == R.id.continuous_shooting_button) {
            // Only changes the opacity here; the flag is read when a picture is saved.
            mContinuousShooting = !mContinuousShooting;
            updateButtons();
        } else if (id == R.id.confirm_button) {
            // Stores the held shot and, in single-capture mode, returns it to the caller.
            onConfirmCapturedPhoto();
        } else if (id == R.id.cancel_button) {
            // Deletes the held shot's file and returns to the shutter.
            onCancelCapturedPhoto();
        }
    }

    /**
     * Also called by CameraActivity for the volume keys. It does nothing while a shot is waiting
     * in the preview, while another shot is running or while the camera is not open.
     */
    public void takePicture() {
        // Each guard stops a second run of the state machine: a held shot, a capture already past
        // STATE_PREVIEW, or a camera not yet open or already closed.
        if (mCapturedFilePath != null || mState != STATE_PREVIEW || mCaptureSession == null || mCameraDevice == null) {
            return;
        }

        // The key and the file are chosen before the shot, so the image listener only writes.
        try {
            // The key comes from DatabaseUtils.getNewKey for the media collection with the current
            // date-time, and the file name reuses it, so file and media document share the key.
            mPendingMediaKey = DatabaseUtils.getNewKey("media", FormatUtils.getCurrentDateTime());
            mPendingFile = new File(FileUtils.getDirMediaPhoto(), mPendingMediaKey + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            // mState is still STATE_PREVIEW here, so the next tap can try again.
            AppUtils.showToast(getContext(), getString(R.string.media_file_creation_error_error));
            return;
        }

        // The rest runs asynchronously: capture results drive mCaptureCallback on the background
        // thread until captureStillPicture fires.
        lockFocus();
    }

    //-----------------------------------------------------------------------------------
    private void updateButtons() {
        // The toggles show their state through opacity only.
        mFlashButton.setAlpha(mFlashEnabled ? 1.0f : 0.5f);
        // Same opacity rule as the flash button.
        mContinuousShootingButton.setAlpha(mContinuousShooting ? 1.0f : 0.5f);
    }

    /**
     * The preview of the last shot, with confirm and cancel, replaces the shutter and the camera
     * properties until it is confirmed or cancelled. The tag bar stays, so the shot can still be tagged before it is stored.
     */
    private void showPreview(boolean show) {
        // show with no held path falls to the else branch, so the shutter is never hidden without
        // an image to review.
        if (show && mCapturedFilePath != null) {
            mPhotoPreviewImage.setVisibility(View.VISIBLE);
            // Loads the file from disk into the large square size, fit to center, with a
            // transparent placeholder while loading.
            MediaUtils.loadMedia(getContext(), mPhotoPreviewImage, MediaUtils.getMediaSizeLargeSquare(), MediaUtils.ResizeMode.FIT_CENTER, false, mCapturedFilePath, R.drawable.ic_placeholder_transparent);
            mPreviewButtonLayout.setVisibility(View.VISIBLE);
            mShutterLayout.setVisibility(View.GONE);
            mCameraPropertyLayout.setVisibility(View.GONE);
        } else {
            mPhotoPreviewImage.setVisibility(View.GONE);
            // The old image is dropped from the view so a deleted or stored file is not kept on
            // screen.
            mPhotoPreviewImage.setImageDrawable(null);
            mPreviewButtonLayout.setVisibility(View.GONE);
            // The shutter and camera properties come back, which is the only way to take the next
            // shot.
            mShutterLayout.setVisibility(View.VISIBLE);
            mCameraPropertyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the UI thread once the JPEG is on disk.
     */
    private void onPictureSaved(String mediaKey, String filePath) {
        // The post from the background thread may run after the fragment left or its view was
        // destroyed; the result is then dropped.
        if (!isAdded() || getView() == null) {
            return;
        }

        // In single-capture mode the shot always goes to the preview, even if a restored flag says
        // continuous.
        if (mContinuousShooting && !mSingleCapture) {
            // In a series every shot is stored at once and the camera stays ready.
            storeCapturedPhoto(mediaKey, filePath);
        } else {
            // These fields block takePicture until confirm or cancel clears them.
            mCapturedMediaKey = mediaKey;
            mCapturedFilePath = filePath;
            showPreview(true);
        }
    }

    private void onConfirmCapturedPhoto() {
        // No held shot: only the layout is reset.
        if (mCapturedFilePath == null) {
            showPreview(false);
            return;
        }

        // Kept before the fields are cleared, for the return intent below.
        String mediaKey = mCapturedMediaKey;
        // Stored with the tags currently shown in the tag bar.
        boolean stored = storeCapturedPhoto(mCapturedMediaKey, mCapturedFilePath);

        // Cleared even when storing failed, so takePicture is no longer blocked and the shutter
        // returns.
        mCapturedMediaKey = null;
        mCapturedFilePath = null;
        showPreview(false);

        // A failed store in single-capture mode keeps the camera open for another try instead of
        // returning.
        if (stored && mSingleCapture) {
            Intent returnIntent = new Intent();
            // The caller receives the media key under this extra.
            returnIntent.putExtra(CameraActivity.RETURN_CAPTURED_MEDIA_ID, mediaKey);
            finishActivity(Activity.RESULT_OK, returnIntent);
        }
    }

    private void onCancelCapturedPhoto() {
        // The discarded shot never became a media document, so only its file is removed.
        if (mCapturedFilePath != null) {
            // The held file is deleted through FileUtils.delete; the key is simply dropped.
            FileUtils.delete(mCapturedFilePath);
        }

        // Clearing both unblocks takePicture.
        mCapturedMediaKey = null;
        mCapturedFilePath = null;
        showPreview(false);
    }

    /**
     * Compresses the file and stores it as a photo of the current class with the tags chosen in
     * the tag bar. On failure the file is kept on disk, where the media cleaner removes it later,
     * and a toast is shown.
     */
    private boolean storeCapturedPhoto(String mediaKey, String filePath) {
        // Compression runs before the size is read, so the stored width, height and file size
        // describe the compressed file.
        FileUtils.compressImage(filePath);

        FileUtils.PhotoSize photoSize = FileUtils.getPhotoSizeFromFile(filePath);
        // An unreadable file stops here, before any media document is written.
        if (photoSize.error) {
            AppUtils.showToast(getContext(), getString(R.string.camera_photo_saved_error));
            return false;
        }

        // Read at store time, so tags changed while a shot is held in preview apply to that shot.
        MediaTagFragment.MediaTagState mediaTagState = getCurrentMediaTagState();
        // Turns the tagged kid ids into KidInfo entries taken from MainActivity.sKidInfoList.
        List<KidInfo> kidList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, mediaTagState.tagKidList);

        boolean inserted;
        try {
            // The document goes to the current class and the adult from MainActivity, with the
            // normalized width and height from the photo size.
            inserted = PostUtils.insertMedia(mediaKey,
                    MediaInfo.MediaType.PHOTO,
                    filePath,
                    photoSize.width_normalized,
                    photoSize.height_normalized,
                    0,
                    photoSize.fileSize,
                    MainActivity.getCurrentClassId(),
                    MainActivity.getAdultEdit(),
                    kidList,
                    mediaTagState.tagActivityId,
                    mediaTagState.tagPlaceId,
                    mediaTagState.shared,
                    mediaTagState.vote);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the insert counts as a failed store and gets the same toast.
            inserted = false;
        }

        // One toast covers both a false result and an exception.
        if (!inserted) {
            AppUtils.showToast(getContext(), getString(R.string.camera_photo_saved_error));
        }

        return inserted;
    }

    /**
     * The tag bar may hold a restored copy of the state after a rotation, so its own state is
     * preferred to the argument.
     */
    private MediaTagFragment.MediaTagState getCurrentMediaTagState() {
        // The tag bar was added to this container in onViewCreated, or restored there after a
        // rotation.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.media_tag_fragment_container);
        if (fragment instanceof MediaTagFragment && ((MediaTagFragment) fragment).getMediaTagState() != null) {
            return ((MediaTagFragment) fragment).getMediaTagState();
        }
        // Used before the tag bar exists or when it has no state.
        return mMediaTagState;
    }

    private void finishActivity(int resultCode, Intent data) {
        // Also reached from onCameraError, through runOnUiThread.
        Activity activity = getActivity();
        // A second call while the activity is already finishing does nothing, so the first result
        // set stands.
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    /**
     * The camera cannot be used (no camera, no access, or it was taken by another app). The user
     * is told and the activity closes with a cancelled result.
     */
    private void onCameraError() {
        // Called from camera callbacks on the background thread as well as from openCamera on the
        // UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Toast and finish must run on the UI thread whatever thread reported the error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed by the time the runnable runs; getString
                // would then fail.
                if (!isAdded()) {
                    return;
                }
                AppUtils.showToast(getContext(), getString(R.string.msg_an_error_occurred));
                finishActivity(Activity.RESULT_CANCELED, null);
            }
        });
    }

    //-----------------------------------------------------------------------------------
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            // Size of the texture as laid out, used for the preview size choice and the transform.
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
            // Keeps the matrix in step with the new view size; the preview size stays as chosen.
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // Releases the permit taken in openCamera; the open is complete.
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            // Started right away on the background thread, so the preview begins without a
            // UI-thread step.
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Releases the permit in case the disconnect ends a pending open.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            // No error is shown; takePicture and captureStillPicture see the null device and do
            // nothing.
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            // The permit is released on every callback path, so closeCamera cannot wait forever.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            // Unlike a disconnect, an error ends the activity with a cancelled result.
            onCameraError();
        }
    };

    /**
     * Runs on the background thread: writes the JPEG to the file chosen in takePicture, then hands
     * the result to the UI thread.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // The pending pair is taken and cleared at once, so a later image cannot write over
            // this file.
            final String mediaKey = mPendingMediaKey;
            final File file = mPendingFile;
            mPendingMediaKey = null;
            mPendingFile = null;

            Image image = null;
            boolean saved = false;
            try {
                // Every image is acquired and closed, even with no pending file, so the reader
                // with its two slots does not fill up.
                image = reader.acquireNextImage();
                if (image != null && file != null) {
                    // A JPEG image has a single plane holding the compressed bytes.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    // remaining gives the byte count from the buffer position to its limit.
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);

                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(file);
                        output.write(bytes);
                        // Set only after write returns; an exception leaves saved false.
                        saved = true;
                    } finally {
                        if (output != null) {
                            // Closed in finally so the file handle is released even when writing
                            // fails.
                            output.close();
                        }
                    }
                }
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (image != null) {
                    // Returns the image to the reader; without it the reader stops after two
                    // images.
                    image.close();
                }
            }

            // Copied into a final local for use in the runnable below.
            final boolean success = saved;
            // Posted to the main looper because onPictureSaved touches views and the fragment
            // state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // success implies file was non-null, so the path is always available here.
                        onPictureSaved(mediaKey, file.getAbsolutePath());
                    } else if (isAdded()) {
                        AppUtils.showToast(getContext(), getString(R.string.camera_photo_saved_error));
                    }
                }
            });
        }
    };

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        // Runs on the background thread for every partial and complete result of the preview and
        // of the trigger captures.
        private void process(CaptureResult result) {
            switch (mState) {
                case STATE_PREVIEW: {
                    // Nothing to do while the preview runs.
                    break;
                }
                case STATE_WAITING_LOCK: {
                    // The focus state decides whether the lock is finished.
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A fixed-focus camera reports no AF state, so the shot is taken at once.
                    if (afState == null) {
                        // The state is moved before the capture so the next result does not fire a
                        // second one.
                        mState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) {
                        // Example: a locked focus with exposure still SEARCHING goes to
                        // runPrecaptureSequence, and CONVERGED shoots at once.
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            mState = STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                }
                case STATE_WAITING_PRECAPTURE: {
                    // The precapture is taken as started on PRECAPTURE or FLASH_REQUIRED, or when
                    // the camera reports no exposure state.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        // From here the shot waits for the precapture to end.
                        mState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // Example: PRECAPTURE keeps waiting, and the next result with CONVERGED sets
                    // STATE_PICTURE_TAKEN and fires the still capture.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        mState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            // Partial results let the state advance on the earliest report instead of waiting for
            // the full result.
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Complete results go through the same steps; the state check keeps a step from
            // running twice.
            process(result);
        }
    };

    //-----------------------------------------------------------------------------------
    private void openCamera(int width, int height) {
        // Reached from onResume and onSurfaceTextureAvailable on the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Nothing is opened without the permission; the request answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        // Setup fills mPreviewSize, mCameraId and the image reader; without them there is nothing
        // to open.
        if (!setUpCameraOutputs(width, height)) {
            onCameraError();
            return;
        }
        // Needs the mPreviewSize just chosen.
        configureTransform(width, height);

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2500 ms for a close in progress; on success the permit stays taken until
            // a mStateCallback method releases it.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                LogUtils.e(TAG, "Time out waiting to lock camera opening.");
                onCameraError();
                return;
            }
            // Device callbacks arrive on the background handler.
            manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            // openCamera threw, so no callback will release the permit; it is released here.
            mCameraOpenCloseLock.release();
            onCameraError();
        } catch (InterruptedException e) {
            // The permit was not taken when the wait is interrupted, so nothing is released.
            e.printStackTrace();
            onCameraError();
        }
    }

    /**
     * Picks the first back camera (or the first camera when there is no back one) and prepares the
     * JPEG reader and the preview size. False when no usable camera is found.
     */
    private boolean setUpCameraOutputs(int width, int height) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }

        try {
            String selectedCameraId = null;
            CameraCharacteristics selectedCharacteristics = null;

            // Example: ids front 1, back 0, back 2 in that order select 1 first, then 0 because it
            // faces back; 2 is skipped since a back camera is already held.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Cameras with no stream configuration map are never selected.
                if (map == null) {
                    continue;
                }

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (selectedCameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    boolean selectedIsBack = selectedCharacteristics != null
                            && selectedCharacteristics.get(CameraCharacteristics.LENS_FACING) != null
                            && selectedCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK;
                    if (!selectedIsBack) {
                        selectedCameraId = cameraId;
                        selectedCharacteristics = characteristics;
                    }
                }
            }

            if (selectedCameraId == null) {
                return false;
            }

            StreamConfigurationMap map = selectedCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Without JPEG output sizes the camera cannot produce stills.
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            if (jpegSizes == null || jpegSizes.length == 0) {
                return false;
            }

            // The largest still size; the photo is compressed before it is stored anyway.
            Size largest = Collections.max(Arrays.asList(jpegSizes), new CompareSizesByArea());
            // Two slots let one image be written while the next arrives.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            // The listener runs on the background handler, so the handler must exist before setup.
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

            // The display rotation and sensor orientation together tell whether view sizes must be
            // swapped to sensor orientation.
            int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            Integer sensorOrientation = selectedCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = sensorOrientation != null ? sensorOrientation : 0;

            boolean swappedDimensions = false;
            switch (displayRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // Example: portrait (ROTATION_0) on a 90 degree sensor swaps, because the
                    // sensor sizes are landscape.
                    if (mSensorOrientation == 90 || mSensorOrientation == 270) {
                        swappedDimensions = true;
                    }
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    if (mSensorOrientation == 0 || mSensorOrientation == 180) {
                        swappedDimensions = true;
                    }
                    break;
                default:
                    // An unknown rotation only logs and keeps the sizes unswapped.
                    LogUtils.e(TAG, "Display rotation is invalid: " + displayRotation);
            }

            android.graphics.Point displaySize = new android.graphics.Point();
            activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Example: a 1080 x 1920 portrait view on a swapped sensor becomes 1920 x 1080 to
            // compare with sensor sizes.
            int rotatedPreviewWidth = width;
            int rotatedPreviewHeight = height;
            int maxPreviewWidth = displaySize.x;
            int maxPreviewHeight = displaySize.y;

            if (swappedDimensions) {
                rotatedPreviewWidth = height;
                rotatedPreviewHeight = width;
                // The display limit is turned the same way as the view.
                maxPreviewWidth = displaySize.y;
                maxPreviewHeight = displaySize.x;
            }

            // Example: a turned display of 2340 x 1080 is capped to 1920 x 1080.
            if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                maxPreviewWidth = MAX_PREVIEW_WIDTH;
            }
            if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                maxPreviewHeight = MAX_PREVIEW_HEIGHT;
            }

            // The largest JPEG size sets the ratio the preview must match.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                    rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largest);

            // The view takes the ratio of the chosen preview, turned for portrait screens.
            int orientation = getResources().getConfiguration().orientation;
            // Example: a 1440 x 1080 preview gives the view the ratio 1440 x 1080 in landscape and
            // 1080 x 1440 in portrait.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            } else {
                mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            }

            // A missing key counts as no flash.
            Boolean available = selectedCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            mFlashSupported = available != null && available;
            // Hidden when the camera has no flash, since the toggle would have no effect.
            mFlashButton.setVisibility(mFlashSupported ? View.VISIBLE : View.GONE);

            // Set only after every step succeeded, so openCamera never gets a half-prepared
            // camera.
            mCameraId = selectedCameraId;
            return true;
        } catch (CameraAccessException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The smallest preview size at least as large as the view, with the ratio of the still size;
     * failing that the largest smaller one, and failing that the first size offered.
     */
    private static Size chooseOptimalSize(Size[] choices, int textureViewWidth, int textureViewHeight, int maxWidth, int maxHeight, Size aspectRatio) {
        // Both lists hold only sizes within the limits and with the still ratio.
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : choices) {
            // Example: with a still size of 4032 x 3024, 1440 x 1080 matches since 1440 * 3024 /
            // 4032 = 1080, while 1920 x 1080 gives 1440 and is rejected.
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                // Example: a 1920 x 1080 view puts 1440 x 1080 in the second list because its
                // width is below 1920.
                if (option.getWidth() >= textureViewWidth && option.getHeight() >= textureViewHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            // The smallest size that covers the view keeps the preview sharp with the least work.
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            // Otherwise the largest smaller size, so the preview is scaled up as little as
            // possible.
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            LogUtils.e(TAG, "Couldn't find any suitable preview size");
            // This last choice ignores both the ratio and the limits.
            return choices[0];
        }
    }

    private void closeCamera() {
        try {
            // Waits while an open is in progress, since the permit is held until a device
            // callback.
            mCameraOpenCloseLock.acquire();
            // The session is closed before the device it belongs to, and the reader last.
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the next openCamera can take the permit.
            mCameraOpenCloseLock.release();
        }
        // A capture cut short by the close leaves no stale state, so takePicture works after the
        // next open.
        mState = STATE_PREVIEW;
    }

    private void startBackgroundThread() {
        // A new thread on each resume, since a stopped HandlerThread cannot be restarted.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quitSafely lets messages already queued run, such as an image still being written,
        // before the loop ends.
        mBackgroundThread.quitSafely();
        try {
            // Waits for the thread to end so no callback runs after onPause.
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Nulled so a second stop is a no-op and the next start makes a fresh thread.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    private void createCameraPreviewSession() {
        try {
            // Returns without error when any piece is missing, which leaves the camera open with
            // no preview.
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            if (texture == null || mCameraDevice == null || mImageReader == null) {
                return;
            }

            // The camera fills the texture at the preview size; configureTransform scales it to
            // the view.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);

            // The preview template targets only the view's surface.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);

            // The reader's surface must be part of the session for captureStillPicture to target
            // it later.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The camera was closed in the meantime.
                            if (mCameraDevice == null) {
                                return;
                            }

                            mCaptureSession = cameraCaptureSession;
                            try {
                                // Continuous focus keeps the preview sharp; lockFocus triggers on
                                // top of this mode.
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // The flash mode follows the toggle from the first preview frame.
                                setAutoFlash(mPreviewRequestBuilder);

                                // Kept for unlockFocus, which restarts the preview with it.
                                mPreviewRequest = mPreviewRequestBuilder.build();
                                // Preview results also go through mCaptureCallback, which ignores
                                // them in STATE_PREVIEW.
                                mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // A session that cannot be set up ends the activity with a cancelled
                            // result.
                            onCameraError();
                        }
                    }, null);
        } catch (CameraAccessException | IllegalStateException e) {
            // Failures building the request or the session end the activity too.
            e.printStackTrace();
            onCameraError();
        }
    }

    /**
     * Keeps the preview upright whatever the screen rotation. Needs mPreviewSize, so it runs after
     * setUpCameraOutputs.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (mTextureView == null || mPreviewSize == null || activity == null) {
            return;
        }

        // The rotation picks which of the two cases below applies.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped because mPreviewSize is in sensor orientation.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // Centers the buffer rectangle on the view before mapping one onto the other.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios, so the preview covers the view in both directions.
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Example: ROTATION_90 (1) gives 90 * (1 - 2) = -90 degrees, and ROTATION_270 (3)
            // gives 90 degrees.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // Upside down only needs a half turn; ROTATION_0 keeps the identity matrix.
            matrix.postRotate(180, centerX, centerY);
        }
        // An identity matrix resets any earlier transform.
        mTextureView.setTransform(matrix);
    }

    /**
     * First step of a still capture: locks the focus.
     */
    private void lockFocus() {
        try {
            // The START trigger stays on the shared builder until unlockFocus or
            // updatePreviewFlash sets another value.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Set before the request so its first result is already read as waiting for the lock.
            mState = STATE_WAITING_LOCK;
            // A single request carries the trigger; the repeating preview keeps running.
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            // Back to STATE_PREVIEW so takePicture is not blocked by a failed start.
            mState = STATE_PREVIEW;
        }
    }

    /**
     * Runs the exposure precapture when the focus lock did not settle the exposure.
     */
    private void runPrecaptureSequence() {
        try {
            // Asks the exposure to meter for the still, firing the flash if AE mode allows it.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Set before the request so its results are read as waiting for the precapture.
            mState = STATE_WAITING_PRECAPTURE;
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            // Back to STATE_PREVIEW so the next takePicture can start over.
            mState = STATE_PREVIEW;
        }
    }

    private void captureStillPicture() {
        try {
            final Activity activity = getActivity();
            // The camera may have closed while focus and exposure were settling; the shot is then
            // dropped.
            if (activity == null || mCameraDevice == null || mCaptureSession == null || mImageReader == null) {
                mState = STATE_PREVIEW;
                return;
            }

            // The still template targets only the reader, so the JPEG never goes to the view.
            final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());

            // Same focus mode as the preview, so the lock is not dropped by a mode change.
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setAutoFlash(captureBuilder);

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Rotation is read now, at the shot, so the JPEG follows how the device is held.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));

            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    // The preview restarts only after the still has been captured.
                    unlockFocus();
                }
            };

            // The repeating preview and queued requests are cleared so the still request is not
            // delayed behind them.
            mCaptureSession.stopRepeating();
            mCaptureSession.abortCaptures();
            // A null handler sends the callback to the calling thread's looper, the background
            // thread when reached from process.
            mCaptureSession.capture(captureBuilder.build(), captureCallback, null);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            // Back to STATE_PREVIEW so the camera is usable again.
            mState = STATE_PREVIEW;
        }
    }

    /**
     * Example: ROTATION_0 gives 90 on a 90 degree sensor and (90 + 270 + 270) % 360 = 270 on a 270
     * degree sensor.
     */
    private int getOrientation(int rotation) {
        // The table is for a 90 degree sensor; 270 degree sensors (some front cameras) need the
        // picture turned by a further 180 degrees.
        return (ORIENTATIONS.get(rotation) + mSensorOrientation + 270) % 360;
    }

    /**
     * Ends a capture: releases the focus lock and restarts the preview.
     */
    private void unlockFocus() {
        try {
            // CANCEL releases the focus lock taken by lockFocus.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            setAutoFlash(mPreviewRequestBuilder);
            // A single request carries the cancel, so the trigger is sent once.
            mCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            // STATE_PREVIEW is set before the preview restarts, so its results are ignored by
            // process.
            mState = STATE_PREVIEW;
            // Restarts with the stored request, which carries no trigger.
            mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
            // A session closed meanwhile is null here, which the caught NullPointerException
            // covers.
            e.printStackTrace();
            mState = STATE_PREVIEW;
        }
    }

    private void updatePreviewFlash() {
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            return;
        }

        try {
            // Both triggers are set to IDLE so the rebuilt repeating request does not repeat a
            // START left on the shared builder.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            setAutoFlash(mPreviewRequestBuilder);
            // Replaced so unlockFocus restarts the preview with the new flash mode.
            mPreviewRequest = mPreviewRequestBuilder.build();
            // Replaces the running repeating request at once.
            mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the flash button on, the camera fires the flash when the scene needs it; off, it never
     * does.
     */
    private void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        // Without a flash the AE mode is left as the template set it.
        if (mFlashSupported) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, mFlashEnabled ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON);
        }
    }

    /**
     * Compares two sizes by area.
     */
    private static class CompareSizesByArea implements Comparator<Size> {

        /**
         * Example: 4032 x 3024 against 1920 x 1080 gives a positive difference, so the first is
         * larger; signum maps the long difference to -1, 0 or 1 for the int result.
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            // The cast keeps large areas from overflowing the multiplication.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
