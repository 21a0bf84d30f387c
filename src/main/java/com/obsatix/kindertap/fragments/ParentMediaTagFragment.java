/*
 * Shows an overlay of controls for one parent media item: a date label, a close button and a
 * download button, with animated show and hide. The media data travels as a Serializable
 * MediaTagState through the fragment arguments or the saved instance state, is restored in
 * onCreate, and is drawn by refreshInfo once the view exists. Download progress is tracked through
 * DownloadUtils, keyed by the media id. The download button is grayed while a recorded
 * DownloadManager download is still running, and a broadcast receiver re-enables it when the
 * matching completion arrives. Saving first passes a storage-permission check and resumes in
 * onRequestPermissionsResult if permission had to be requested.
 */
package com.obsatix.kindertap.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DownloadUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PermissionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentMediaTagFragment extends Fragment {
    private static final String ARG_MEDIA_TAG_STATE = "ARG_MEDIA_TAG_STATE";
    private static final String ARG_CONTROL_VISIBLE = "ARG_CONTROL_VISIBLE";
    private static final String ARG_DOWNLOAD_ENABLED = "ARG_DOWNLOAD_ENABLED";

    /**
     * Read from saved state or arguments in onCreate; refreshInfo and the download click handler
     * dereference it without a null check, so it is expected to be set before the view is created.
     */
    private MediaTagState mMediaTagState;
    /**
     * Last visibility requested through setControlVisible, kept in the saved state so a recreated
     * fragment restores it.
     */
    private boolean mControlVisible;
    private boolean mDownloadEnabled;

    private View mBaseLayout;
    private View mTopLayout;
    private View mBottomLayout;
    private View mBottomBackgroundLayout;

    /**
     * Carries the media JSON and its precomputed friendly date; the JSON field is transient and is
     * rebuilt by the custom writeObject/readObject hooks below.
     */
    public static class MediaTagState implements Serializable {
        transient JSONObject mediaJson = null;
        String dateToPrint = null;

        MediaTagState() {
        }

        static MediaTagState newInstanceByMediaJSON(JSONObject mediaJSON) {
            MediaTagState mediaTagState = new MediaTagState();

            mediaTagState.mediaJson = mediaJSON;
            // The date text is computed once here so refreshInfo only has to format and display
            // it.
            mediaTagState.dateToPrint = new ParentMediaInfo(mediaJSON).printDateAndTimeFriendly();

            return mediaTagState;
        }

        // JSONObject is not serializable, so it is written as its string form
        private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            // defaultWriteObject writes dateToPrint, then the JSON text follows; readObject must
            // read the two in this same order.
            out.defaultWriteObject();
            out.writeObject(mediaJson.toString());
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException, JSONException {
            in.defaultReadObject();
            mediaJson = new JSONObject(((String)in.readObject()));
            // Overwrites the dateToPrint value restored by defaultReadObject, so the text is
            // always derived from the restored JSON.
            dateToPrint = new ParentMediaInfo(mediaJson).printDateAndTimeFriendly();
        }
    }

    /**
     * Packs the state and both flags into the arguments bundle; onCreate reads them back with the
     * same ARG_ keys.
     */
    public static ParentMediaTagFragment newInstance(MediaTagState mediaTagState, boolean controlVisible, boolean downloadEnabled) {
        ParentMediaTagFragment f = new ParentMediaTagFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA_TAG_STATE, mediaTagState);
        args.putBoolean(ARG_CONTROL_VISIBLE, controlVisible);
        args.putBoolean(ARG_DOWNLOAD_ENABLED, downloadEnabled);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys differ from the ARG_ keys; onCreate reads them back under the same literal
        // names.
        outState.putSerializable("mMediaTagState", mMediaTagState);
        outState.putBoolean("mControlVisible", mControlVisible);
        outState.putBoolean("mDownloadEnabled", mDownloadEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments because it reflects changes made after creation through
        // setControlVisible or setMediaTagState.
        if (savedInstanceState != null) {
            mMediaTagState = (MediaTagState) savedInstanceState.getSerializable("mMediaTagState");
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
            mDownloadEnabled = savedInstanceState.getBoolean("mDownloadEnabled");

        } else if (getArguments() != null) {
            mMediaTagState = (MediaTagState) getArguments().getSerializable(ARG_MEDIA_TAG_STATE);
            mControlVisible = getArguments().getBoolean(ARG_CONTROL_VISIBLE);
            // A missing key yields false, so download stays off unless the caller enabled it
            // explicitly.
            mDownloadEnabled = getArguments().containsKey(ARG_DOWNLOAD_ENABLED) && getArguments().getBoolean(ARG_DOWNLOAD_ENABLED);
        }

        // The receiver stays registered from onCreate to onDestroy, longer than the view lives,
        // which is why onReceive checks getView before touching the button.
        getContext().registerReceiver(onDownloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private final BroadcastReceiver onDownloadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the intent carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == -1 || mMediaTagState == null || mMediaTagState.mediaJson == null) {
                return;
            }

            String parentMediaId = new ParentMediaInfo(mMediaTagState.mediaJson).getId();

            // DownloadManager broadcasts every completion, so only the id recorded for this media
            // is handled.
            if (DownloadUtils.getDownloadManagerId(parentMediaId) == downloadId) {
                if (DownloadUtils.isDownloadManagerStatusCompletedSuccessful(parentMediaId)) {
                    AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_ok));
                }

                // The recorded id is removed whether the download succeeded or not, so a later
                // refreshInfo sees no pending download.
                DownloadUtils.deleteDownloadManagerId(parentMediaId);
                if (getView() != null) {
                    enableDownloadButton();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(onDownloadCompleted);
    }

    public ParentMediaTagFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parent_fragment_media_tag, container, false);
        mBaseLayout = rootView.findViewById(R.id.base_layout);
        mTopLayout = rootView.findViewById(R.id.top_layout);
        mBottomLayout = rootView.findViewById(R.id.bottom_layout);
        mBottomBackgroundLayout = rootView.findViewById(R.id.bottom_background_layout);

        View closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        View downloadButton = rootView.findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String parentMediaId = new ParentMediaInfo(mMediaTagState.mediaJson).getId();

                // Blocks a second download of the same media while the recorded one is still
                // running.
                if (DownloadUtils.isDownloadManagerStatusInProgress(parentMediaId)) {
                    AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_running));
                } else {
                    mediaDownload();
                }
            }
        });

        // Only the hidden case needs action here; it runs the 300 ms hide animation on the freshly
        // inflated views.
        if (!mControlVisible) {
            setControlVisible(false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rendering happens here rather than in onCreateView because getView() is still null
        // there, and setMediaTagState skips refreshInfo without a view.
        setMediaTagState(mMediaTagState);
    }

    void setControlVisible(boolean visible) {
        mControlVisible = visible;

        int duration;

        // Showing is faster (80 ms) than hiding (300 ms).
        if (visible) {
            duration = 80;
        } else {
            duration = 300;
        }

        if (!visible) {
            mBaseLayout.animate()
                    .alphaBy(255)
                    .alpha(0)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // GONE at the end removes the faded overlay from layout and touch
                            // handling; alpha is pinned to 0 so the next show starts fully
                            // transparent.
                            mBaseLayout.setVisibility(View.GONE);
                            mBaseLayout.setAlpha(0);
                        }
                    }).start();

            // Translations are in pixels: the top bar slides up 80 and the bottom bars slide down
            // 150; the show branch returns all three to 0.
            mTopLayout.animate()
                    .translationY(-80)
                    .setDuration(duration)
                    .start();

            mBottomLayout.animate()
                    .translationY(150)
                    .setDuration(duration)
                    .start();

            mBottomBackgroundLayout.animate()
                    .translationY(150)
                    .setDuration(duration)
                    .start();
        } else {
            // The view must be VISIBLE before the fade-in starts, otherwise the alpha animation
            // would not be seen.
            mBaseLayout.setVisibility(View.VISIBLE);

            mBaseLayout.animate()
                    .alphaBy(0)
                    .alpha(1)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mBaseLayout.setAlpha(1);
                        }
                    }).start();

            mTopLayout.animate()
                    .translationY(0)
                    .setDuration(duration)
                    .start();

            mBottomLayout.animate()
                    .translationY(0)
                    .setDuration(duration)
                    .start();

            mBottomBackgroundLayout.animate()
                    .translationY(0)
                    .setDuration(duration)
                    .start();
        }
    }

    /**
     * Lets the host read back the state currently shown, for example to pass it on.
     */
    public MediaTagState getMediaTagState() {
        return mMediaTagState;
    }

    /**
     * Safe to call before the view exists: the state is stored and drawn later by onViewCreated.
     */
    void setMediaTagState(MediaTagState mediaTagState) {
        mMediaTagState = mediaTagState;

        if (getView() == null) {
            return;
        }

        refreshInfo();
    }

    private void refreshInfo() {
        // A null or empty date hides the label entirely instead of leaving an empty line.
        if (mMediaTagState.dateToPrint == null || mMediaTagState.dateToPrint.isEmpty()) {
            ((TextView) getView().findViewById(R.id.date_label)).setText("");
            getView().findViewById(R.id.date_label).setVisibility(View.GONE);
        } else {
            ((TextView) getView().findViewById(R.id.date_label)).setText(FormatUtils.printUpperCase(mMediaTagState.dateToPrint));
            getView().findViewById(R.id.date_label).setVisibility(View.VISIBLE);
        }

        // info_layout follows the date label, so it is hidden whenever there is no date to show.
        if (getView().findViewById(R.id.date_label).getVisibility()==View.VISIBLE) {
            getView().findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.info_layout).setVisibility(View.GONE);
        }

        // The button appears only when the caller enabled downloads and the media JSON has
        // mediaDownload set to true; a missing flag counts as false.
        if (mDownloadEnabled && mMediaTagState.mediaJson != null && mMediaTagState.mediaJson.optBoolean("mediaDownload", false)) {
            getView().findViewById(R.id.download_button).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.download_button).setVisibility(View.GONE);
        }

        String parentMediaId = new ParentMediaInfo(mMediaTagState.mediaJson).getId();

        // A recorded id that is no longer in progress is stale, for example when the download
        // finished while no receiver saw it; the record is dropped and the button enabled.
        if (DownloadUtils.getDownloadManagerId(parentMediaId) != -1) {
            if (DownloadUtils.isDownloadManagerStatusInProgress(parentMediaId)) {
                disableDownloadButton();
            } else {
                DownloadUtils.deleteDownloadManagerId(parentMediaId);
                enableDownloadButton();
            }
        } else {
            enableDownloadButton();
        }
    }

    private void mediaDownload() {
        // When permission is missing the method stops here; the save continues in
        // onRequestPermissionsResult once the request returns granted.
        if (!PermissionUtils.checkExternalStoragePermission(this)) {
            return;
        }

        saveMediaToGallery();
    }

    private void disableDownloadButton() {
        // Both the enabled flag and the tint change, so the gray color signals that the button
        // ignores taps.
        getView().findViewById(R.id.download_button).setEnabled(false);
        ((ImageButton) getView().findViewById(R.id.download_button)).setColorFilter(
                ContextCompat.getColor(getContext(), R.color.colorGray));
    }

    private void enableDownloadButton() {
        getView().findViewById(R.id.download_button).setEnabled(true);
        ((ImageButton) getView().findViewById(R.id.download_button)).setColorFilter(
                ContextCompat.getColor(getContext(), R.color.colorWhite));
    }

    private void saveMediaToGallery() {
        ParentMediaInfo parentMediaInfo = new ParentMediaInfo(mMediaTagState.mediaJson);

        // Only videos disable the button up front; the receiver re-enables it when the matching
        // download completes.
        if (parentMediaInfo.getMediaType() == ParentMediaInfo.MediaType.VIDEO) {
            disableDownloadButton();
        }

        MediaUtils.saveParentMedia(getContext(), parentMediaInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.REQUEST_EXTERNAL_PERMISSION_CODE:
                // An interrupted request can return empty results, so length is checked before
                // reading the first grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveMediaToGallery();
                } else {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.permission_storage_request));
                }

                break;
            default:
                // Any other request code is left to the default Fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
