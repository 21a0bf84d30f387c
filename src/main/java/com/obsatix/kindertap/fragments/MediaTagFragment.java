/*
 * Shows an overlay of tagging controls over a single media item: its date, a share toggle, a vote,
 * the tagged kids, activity and place, and a popup menu for sharing to a class, downloading,
 * clearing tags, removing from a post or observation, and deleting. MediaTagState holds the
 * editable values, and each of its setters writes the change to storage through PostUtils whenever
 * a media id is set; the refresh methods then copy that state into the views. Pickers opened with
 * request codes return through onActivityResult, which updates the state and refreshes the
 * matching row. onCreate reads saved state or arguments, onCreateView wires the views, and
 * onViewCreated fills them through setMediaTagState. For media items, onCreate registers a
 * download receiver that onDestroy unregisters.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ClassSelectionActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ObsInsertActivity;
import com.obsatix.kindertap.activities.PlaceSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.DownloadUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PermissionUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediaTagFragment extends Fragment {
    /**
     * Keys for the creation arguments. onSaveInstanceState stores the same values under the field
     * names instead, so onCreate reads two different key sets.
     */
    private static final String ARG_MEDIA_TAG_STATE = "ARG_MEDIA_TAG_STATE";
    private static final String ARG_CONTROL_VISIBLE = "ARG_CONTROL_VISIBLE";
    private static final String ARG_POST_ID = "ARG_POST_ID";
    private static final String ARG_POST_KID_ID = "ARG_POST_KID_ID";
    private static final String ARG_POST_KID_DATE = "ARG_POST_KID_DATE";
    private static final String ARG_OBS_ELEMENT_KEY = "ARG_OBS_ELEMENT_KEY";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * picker returned.
     */
    private static final int SELECT_KIDS = 1;
    private static final int SELECT_ACTIVITY = 2;
    private static final int SELECT_PLACE = 3;
    private static final int SELECT_CLASS_TO_SHARE = 4;

    private MediaTagState mMediaTagState;
    private boolean mControlVisible;
    /**
     * mPostId and mPostKidId are null unless the media was opened from a post; most context checks
     * test them for null.
     */
    private String mPostId;
    private String mPostKidId;
    private String mPostKidDate;
    /**
     * -1.0 is the sentinel for "not opened from an observation element"; every observation check
     * compares against it.
     */
    private Double mObsElementKey;

    private View mBaseLayout, mTopLayout, mBottomLayout, mBottomBackgroundLayout;
    private View mShareButton, mVoteButton, mKidsButton, mKidsLayout, mActivityButton, mActivityLayout, mPlaceButton, mPlaceLayout;
    private ImageButton mObsButton;

    public MediaTagFragment() {
        // Required empty public constructor
    }

    /**
     * Short form for a media item outside any post or observation. Controls start visible, and
     * because no observation key is stored, onCreate falls back to the -1.0 sentinel.
     */
    public static MediaTagFragment newInstance(MediaTagState mediaTagState) {
        MediaTagFragment fragment = new MediaTagFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA_TAG_STATE, mediaTagState);
        args.putBoolean(ARG_CONTROL_VISIBLE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Full form used when the media belongs to a post, a kid's post entry, or an observation
     * element; callers pass -1.0 as obsElementKey when there is no element. The Double is unboxed
     * into the Bundle.
     */
    public static MediaTagFragment newInstance(MediaTagState mediaTagState, boolean controlVisible, String postId, String postKidId, String postKidDate, Double obsElementKey) {
        MediaTagFragment fragment = new MediaTagFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA_TAG_STATE, mediaTagState);
        args.putBoolean(ARG_CONTROL_VISIBLE, controlVisible);
        args.putString(ARG_POST_ID, postId);
        args.putString(ARG_POST_KID_ID, postKidId);
        args.putString(ARG_POST_KID_DATE, postKidDate);
        args.putDouble(ARG_OBS_ELEMENT_KEY, obsElementKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the field names rather than the ARG_ keys; onCreate reads them back under
        // the same names.
        outState.putSerializable("mMediaTagState", mMediaTagState);
        outState.putBoolean("mControlVisible", mControlVisible);
        outState.putString("mPostId", mPostId);
        outState.putString("mPostKidId", mPostKidId);
        outState.putString("mPostKidDate", mPostKidDate);
        outState.putDouble("mObsElementKey", mObsElementKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so changes made after creation, such as a new state
        // from setMediaTagState or a toggled control visibility, survive recreation.
        if (savedInstanceState != null) {
            mMediaTagState = (MediaTagState) savedInstanceState.getSerializable("mMediaTagState");
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
            mPostId = savedInstanceState.getString("mPostId");
            mPostKidId = savedInstanceState.getString("mPostKidId");
            mPostKidDate = savedInstanceState.getString("mPostKidDate");
            // The same -1.0 sentinel is the default when the key is missing.
            mObsElementKey = savedInstanceState.getDouble("mObsElementKey", -1.0);
        }
        else if (getArguments() != null) {
            mMediaTagState = (MediaTagState) getArguments().getSerializable(ARG_MEDIA_TAG_STATE);
            mControlVisible = getArguments().getBoolean(ARG_CONTROL_VISIBLE);
            mPostId = getArguments().getString(ARG_POST_ID);
            mPostKidId = getArguments().getString(ARG_POST_KID_ID);
            mPostKidDate = getArguments().getString(ARG_POST_KID_DATE);
            // The containsKey test is needed because the short newInstance never puts this key. A
            // plain getDouble would then return 0.0, which differs from -1.0 and would make the
            // media look as if it came from an observation element.
            mObsElementKey = getArguments().containsKey(ARG_OBS_ELEMENT_KEY) ? getArguments().getDouble(ARG_OBS_ELEMENT_KEY) : -1.0;
        }

        // For media items, a recorded download id whose download is no longer running is dropped.
        // This leaves only an active download's id for onDownloadCompleted to match, and the
        // download menu item enabled.
        if (mMediaTagState.isMedia()) {
            if (DownloadUtils.getDownloadManagerId(mMediaTagState.mediaId) != -1 &&
                    !DownloadUtils.isDownloadManagerStatusInProgress(mMediaTagState.mediaId)) {
                DownloadUtils.deleteDownloadManagerId(mMediaTagState.mediaId);
            }
            // Registered only for media items. onDestroy unregisters under the same isMedia test.
            getContext().registerReceiver(onDownloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMediaTagState.isMedia()) {
            // Any exception from unregistering is swallowed. Context.unregisterReceiver throws
            // when the receiver is not registered, which can happen if the state changed between
            // onCreate and now.
            try  {
                getContext().unregisterReceiver(onDownloadCompleted);
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view looked up here is also reached later through getView(), so the refresh
        // methods only work once this view exists.
        View rootView = inflater.inflate(R.layout.fragment_media_tag, container, false);

        mBaseLayout = rootView.findViewById(R.id.base_layout);
        mTopLayout = rootView.findViewById(R.id.top_layout);
        mBottomLayout = rootView.findViewById(R.id.bottom_layout);
        mBottomBackgroundLayout = rootView.findViewById(R.id.bottom_background_layout);

        mShareButton = rootView.findViewById(R.id.share_button);
        mVoteButton = rootView.findViewById(R.id.vote_button);
        mObsButton = rootView.findViewById(R.id.obs_button);
        mKidsButton = rootView.findViewById(R.id.kids_button);
        mKidsLayout = rootView.findViewById(R.id.kids_layout);
        mActivityButton = rootView.findViewById(R.id.activity_button);
        mActivityLayout = rootView.findViewById(R.id.activity_layout);
        mPlaceButton = rootView.findViewById(R.id.place_button);
        mPlaceLayout = rootView.findViewById(R.id.place_layout);

        // Each tag icon and its label row share a handler, so tapping either one opens the same
        // picker.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSharedButton();
            }
        });
        mVoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickVoteButton(view);
            }
        });
        mObsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickObsButton();
            }
        });
        mKidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickKidsButton();
            }
        });
        mKidsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickKidsButton();
            }
        });
        mActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickActivityButton();
            }
        });
        mActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickActivityButton();
            }
        });
        mPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPlaceButton();
            }
        });
        mPlaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPlaceButton();
            }
        });
        rootView.findViewById(R.id.menu_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMoreButton(view);
            }
        });

        // The layout starts with controls shown, so they are only changed when the fragment was
        // created hidden.
        if (!mControlVisible) {
            setControlVisible(false);
        }

        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applying the state here, after the view exists, lets the refresh methods use getView().
        // Calls made earlier only stored the state.
        setMediaTagState(mMediaTagState);
    }

    /**
     * Hides or shows the overlay by fading the base layout and sliding the top bar up 80 px and
     * the bottom bars down 150 px. Hiding takes 300 ms and showing takes 80 ms. For non-media
     * state only the flag is recorded and the views are left untouched.
     */
    void setControlVisible(boolean controlVisible) {
        mControlVisible = controlVisible;
        int duration = controlVisible ? 80 : 300;
        if (mMediaTagState.isMedia()) {
            if (!controlVisible) {
                // The end action sets GONE so the faded overlay stops taking touches, and pins
                // alpha at 0 for the next show.
                mBaseLayout.animate().alphaBy(255).alpha(0).setDuration(duration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mBaseLayout.setVisibility(View.GONE);
                        mBaseLayout.setAlpha(0f);
                    }
                }).start();
                // Translation values are in pixels. Showing returns all three bars to 0.
                mTopLayout.animate().translationY(-80).setDuration(duration).start();
                mBottomLayout.animate().translationY(150).setDuration(duration).start();
                mBottomBackgroundLayout.animate().translationY(150).setDuration(duration).start();
            }
            else {
                // The view is made VISIBLE before the fade starts, otherwise the alpha animation
                // would run on a view that is not drawn.
                mBaseLayout.setVisibility(View.VISIBLE);
                mBaseLayout.animate().alphaBy(0).alpha(1).setDuration(duration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mBaseLayout.setAlpha(1f);
                    }
                }).start();
                mTopLayout.animate().translationY(0).setDuration(duration).start();
                mBottomLayout.animate().translationY(0).setDuration(duration).start();
                mBottomBackgroundLayout.animate().translationY(0).setDuration(duration).start();
            }
        }
    }

    /**
     * Returns the live state object held by this fragment, not a copy.
     */
    MediaTagState getMediaTagState() {
        return mMediaTagState;
    }

    /**
     * Clears the vote and the share flag, writing both to storage for media items, then redraws
     * the two affected areas. The view must already exist.
     */
    void resetProperties() {
        mMediaTagState.setVote(0);
        mMediaTagState.setShared(false);
        refreshVote();
        refreshInfo();
    }

    /**
     * Stores the state first, so a call made before the view exists is still applied later by
     * onViewCreated.
     */
    void setMediaTagState(MediaTagState mediaTagState) {
        mMediaTagState = mediaTagState;

        if (getView() == null) {
            return;
        }

        refreshInfo();
        refreshVote();
        refreshTagKids(false);
        refreshTagActivity();
        refreshTagPlace();

        int iTagVisibility;
        // Tag buttons are hidden when the media was opened from a post, a kid entry or an
        // observation element and its database document is missing or empty. For example, with
        // mPostId set and readDocument returning null, the kids, activity and place buttons become
        // GONE. In every other case they are shown.
        if ((mPostId != null || mPostKidId != null || (mObsElementKey != -1.0)) && !isMediaDocumentPres()) {
            iTagVisibility = View.GONE;
        }
        else {
            iTagVisibility = View.VISIBLE;
        }

        mKidsButton.setVisibility(iTagVisibility);
        mActivityButton.setVisibility(iTagVisibility);
        mPlaceButton.setVisibility(iTagVisibility);

        // Without a media id there is nothing to tag, so the property menu and the observation
        // button are hidden.
        if (mMediaTagState.mediaId == null || mMediaTagState.mediaId.isEmpty()) {
            hideProperties();
            mObsButton.setVisibility(View.GONE);
        }
        else {
            showProperties();
            // Share and vote follow the same visibility rule as the tag buttons.
            mShareButton.setVisibility(iTagVisibility);
            mVoteButton.setVisibility(iTagVisibility);

            // The observation button is shown only when the media id is set and its document
            // exists, the media did not come from an observation element, the current location's
            // subscription includes observations, the adult group policy allows class
            // observations, and the preference for inserting from media is on.
            if (!mMediaTagState.isMedia() || !isMediaDocumentPres() || mObsElementKey != -1.0 ||
                    !MainActivity.sSubscriptionInfo.verifyModule(DatabaseUtils.getCurrentLocationId(), SubscriptionInfo.ModuleType.OBSERVATIONS) ||
                    !MainActivity.getAdultGroupPolicy().policyClassObservations ||
                    !MainActivity.sPrefsInfo.isObsInsertFromMediaEnabled()) {
                mObsButton.setVisibility(View.GONE);
            }
            else {
                // Unsynchronized videos get a disabled grey button. Photos, and synchronized
                // videos, get an enabled white one.
                if (mMediaTagState.mediaType == MediaInfo.MediaType.VIDEO && !mMediaTagState.isSynchronized) {
                    mObsButton.setEnabled(false);
                    mObsButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorGray));
                }
                else {
                    mObsButton.setEnabled(true);
                    mObsButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite));
                }
                mObsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the media document from the database on every call. It returns true only for a
     * non-empty map, and false for a null state, an empty id, a missing document or an empty
     * document.
     */
    private boolean isMediaDocumentPres() {
        if (mMediaTagState != null && mMediaTagState.mediaId != null && !mMediaTagState.mediaId.isEmpty()) {

            Map<String, Object> documentMedia = DatabaseUtils.readDocument(mMediaTagState.mediaId);

            if (documentMedia != null && !documentMedia.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both property toggles need the view to exist and call getView() directly.
     */
    void showProperties() {
        getView().findViewById(R.id.menu_property_layout).setVisibility(View.VISIBLE);
    }

    void hideProperties() {
        getView().findViewById(R.id.menu_property_layout).setVisibility(View.GONE);
    }

    /**
     * Flips the flag, writing it through for media items, then lets refreshInfo recolour the share
     * icon and recompute the share label.
     */
    private void onClickSharedButton() {
        mMediaTagState.setShared(!mMediaTagState.shared);
        refreshInfo();
    }

    /**
     * Vote popup. Menu items map to votes 0 through 5; any other id leaves the vote unchanged, but
     * the display is refreshed anyway.
     */
    private void onClickVoteButton(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.MyCameraPopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.media_vote, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_vote_0) mMediaTagState.setVote(0);
                if (item.getItemId() == R.id.action_vote_1) mMediaTagState.setVote(1);
                if (item.getItemId() == R.id.action_vote_2) mMediaTagState.setVote(2);
                if (item.getItemId() == R.id.action_vote_3) mMediaTagState.setVote(3);
                if (item.getItemId() == R.id.action_vote_4) mMediaTagState.setVote(4);
                if (item.getItemId() == R.id.action_vote_5) mMediaTagState.setVote(5);

                refreshVote();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The limit dialog appears only when the user can manage subscriptions and the obs-plus metric
     * is disabled. Its message fills the value and maxValue placeholders with the friendly-printed
     * metric numbers. All other users go straight to ObsInsertActivity with this media id.
     */
    private void onClickObsButton() {
        MetricsInfo.ModuleMetricsInfo obsPlusInfo = MainActivity.sMetricsInfo.getObsPlusInfo();
        if (MainActivity.sSubscriptionInfo.canManageSubscriptions() && obsPlusInfo.isDisable()) {
            AppUtils.showAlertDialog(getContext(),
                    getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_text)
                            .replace("{{value}}", FormatUtils.printDoubleFriendly(obsPlusInfo.getValue()))
                            .replace("{{maxValue}}", FormatUtils.printDoubleFriendly(obsPlusInfo.getMaxValue())),
                    getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_title),
                    R.drawable.ic_metrics_disable);
        }
        else {
            Intent intent = new Intent(getContext(), ObsInsertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_ADD_MEDIA_ID", mMediaTagState.mediaId);
            getActivity().startActivity(intent);
        }
    }

    private void onClickKidsButton() {
        // Uses the shared kid list held by MainActivity, not a copy.
        final List<KidInfo> kidInfoList = MainActivity.sKidInfoList;

        if (kidInfoList != null && kidInfoList.size() > 0) {
            // Click handlers already run on the UI thread, so runOnUiThread runs this block
            // immediately.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getContext(), KidOfClassSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_SET_ACTION_SAVE", true);
                    // The picker receives every kid id plus the current selection; an empty
                    // selection is allowed. The result comes back under SELECT_KIDS.
                    intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(kidInfoList));
                    intent.putExtra("EXTRA_KID_SELECTED_LIST", mMediaTagState.tagKidList);
                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
                    intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", true);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                    intent.putExtra("EXTRA_OPT_CHECK_MEDIA_POLICY", true);
                    startActivityForResult(intent, SELECT_KIDS);
                }
            });
        } else {
            // With no kids loaded, only a toast is shown and no picker opens.
            AppUtils.showToast(getContext(), getActivity().getString(R.string.kid_of_class_selection_empty_msg));
        }
    }
    /**
     * Opens the activity picker, adding the remove flag only when an activity is already tagged.
     * The chosen id returns under SELECT_ACTIVITY.
     */
    private void onClickActivityButton() {
        Intent intent = new Intent(getContext(), PostActivitySelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mMediaTagState.tagActivityId != null && !mMediaTagState.tagActivityId.isEmpty()) {
            intent.putExtra("EXTRA_SET_ACTION_REMOVE", true);
        }
        startActivityForResult(intent, SELECT_ACTIVITY);
    }
    /**
     * Same pattern as the activity picker, for places, with the result returning under
     * SELECT_PLACE.
     */
    private void onClickPlaceButton() {
        Intent intent = new Intent(getContext(), PlaceSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mMediaTagState.tagPlaceId != null && !mMediaTagState.tagPlaceId.isEmpty()) {
            intent.putExtra("EXTRA_SET_ACTION_REMOVE", true);
        }
        startActivityForResult(intent, SELECT_PLACE);
    }
    private void onClickMoreButton(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.MyCameraPopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.media_tag, popupMenu.getMenu());

        // Read once and reused by the visibility rules below, which avoids repeated database reads
        // for one menu.
        boolean isMediaDocumentPres = isMediaDocumentPres();

        // Delete is offered only for a media item whose document exists.
        popupMenu.getMenu().findItem(R.id.action_delete).setVisible(mMediaTagState.isMedia() && isMediaDocumentPres);
        popupMenu.getMenu().findItem(R.id.action_share_with_class).setVisible(mMediaTagState.isMedia());
        popupMenu.getMenu().findItem(R.id.action_download).setVisible(mMediaTagState.isMedia());
        // For media items, download is disabled while DownloadManager reports this media's
        // download as still in progress.
        if (mMediaTagState.isMedia()) {
            popupMenu.getMenu().findItem(R.id.action_download).setVisible(true);
            popupMenu.getMenu().findItem(R.id.action_download).setEnabled(!DownloadUtils.isDownloadManagerStatusInProgress(mMediaTagState.mediaId));
        }
        else {
            popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
        }
        // Each removal action appears only in its own context: a non-null post id, or a
        // non-sentinel observation key.
        popupMenu.getMenu().findItem(R.id.action_remove_media_from_post).setVisible(mPostId != null);
        popupMenu.getMenu().findItem(R.id.action_remove_media_from_observation).setVisible(mObsElementKey != -1.0);
        // Inside a post or observation, share and clear-tag also need the document to exist. This
        // overrides the isMedia-based share visibility set above. Outside these contexts,
        // clear-tag keeps the visibility it has in the menu resource.
        if (mPostId != null || mObsElementKey != -1.0) {
            popupMenu.getMenu().findItem(R.id.action_share_with_class).setVisible(isMediaDocumentPres);
            popupMenu.getMenu().findItem(R.id.action_clear_tag).setVisible(isMediaDocumentPres);
        }

        // The checks are separate ifs, but each tap carries one item id, so at most one branch
        // runs.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_share_with_class) {
                    Intent intent = new Intent(getContext(), ClassSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", false);
                    // Single-class selection that cannot be empty; the chosen class returns under
                    // SELECT_CLASS_TO_SHARE.
                    startActivityForResult(intent, SELECT_CLASS_TO_SHARE);
                }
                if (item.getItemId() == R.id.action_download) {
                    mediaDownload();
                }
                // Each setter writes its null through to storage. refreshTagKids(true) also
                // redraws the info area, because the share label depends on which kids are tagged.
                if (item.getItemId() == R.id.action_clear_tag) {
                    mMediaTagState.setTagKidList(null);
                    mMediaTagState.setTagActivityId(null);
                    mMediaTagState.setTagPlaceId(null);
                    refreshTagKids(true);
                    refreshTagActivity();
                    refreshTagPlace();
                }
                if (item.getItemId() == R.id.action_close) {
                    // Close ends the hosting activity, not just this fragment.
                    getActivity().finish();
                }
                if (item.getItemId() == R.id.action_remove_media_from_post) {
                    onClickRemoveMediaFromPost();
                }
                if (item.getItemId() == R.id.action_remove_media_from_observation) {
                    onClickRemoveMediaFromObsElement();
                }
                if (item.getItemId() == R.id.action_delete) {
                    onClickDelete();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Unsynchronized media cannot be downloaded and only gets an error dialog. When the storage
     * permission check fails, this returns; a later onRequestPermissionsResult with the
     * external-permission code performs the save if permission is granted.
     */
    private void mediaDownload() {
        if (new MediaInfo(mMediaTagState.mediaId).isSynchronized()) {
            if (!PermissionUtils.checkExternalStoragePermission(this)) {
                return;
            }

            saveMediaToGallery();
        }
        else {
            AppUtils.showAlertDialog(getContext(), getString(R.string.media_download_not_synchronized_error));
        }
    }

    /**
     * DOWNLOAD_COMPLETE is broadcast for every DownloadManager download, so the event's id is
     * compared with the id recorded for this media. On a match, a success toast is shown only if
     * the download completed successfully, and the record is removed either way. The toast uses
     * the application context, which does not depend on this fragment being attached.
     */
    final private BroadcastReceiver onDownloadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is both the default for a missing extra and the value that skips the rest.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1l);
            if (referenceId != -1 && mMediaTagState != null && mMediaTagState.mediaId != null) {
                String mediaId = mMediaTagState.mediaId;
                if (DownloadUtils.getDownloadManagerId(mediaId) == referenceId) {
                    if (DownloadUtils.isDownloadManagerStatusCompletedSuccessful(mediaId)) {
                        AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.media_download_ok));
                    }
                    DownloadUtils.deleteDownloadManagerId(mediaId);
                }
            }
        }
    };

    /**
     * Removes this media from the kid's entry on mPostKidDate when a kid id is set, otherwise from
     * the whole post. It returns false with no media id or no post id, and otherwise returns
     * PostUtils' own result.
     */
    private boolean removeMediaFromPost() {
        if (mMediaTagState.mediaId == null) {
            return false;
        }

        if (mPostId != null && mPostKidId != null) {
            // The PostUtils calls take a mutable list, so the single id is wrapped in a new
            // ArrayList.
            return PostUtils.removeKidMedias(MainActivity.getAdultEdit(), mPostId, mPostKidId, mPostKidDate, new ArrayList<String>(Arrays.asList(mMediaTagState.mediaId)));
        }
        else if (mPostId != null) {
            return PostUtils.removeMedias(MainActivity.getAdultEdit(), mPostId, new ArrayList<String>(Arrays.asList(mMediaTagState.mediaId)));
        }

        return false;
    }

    /**
     * Saves into the device gallery through MediaUtils. Both the menu path and the permission
     * callback end here.
     */
    private void saveMediaToGallery() {
        MediaUtils.saveCustomerMedia(getContext(), new MediaInfo(mMediaTagState.mediaId));
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.REQUEST_EXTERNAL_PERMISSION_CODE:
                // grantResults is empty when the request was cancelled, which counts as a denial
                // and shows the permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveMediaToGallery();
                }
                else {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.permission_storage_request));
                }
                break;

            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The result of the removal is ignored, and the activity finishes whether it succeeded or not.
     */
    private void onClickRemoveMediaFromPost() {
        removeMediaFromPost();
        getActivity().finish();
    }

    /**
     * Nothing is changed in storage here. The observation key and media id go back to the calling
     * activity as RESULT_OK, and the caller does the removal.
     */
    private void onClickRemoveMediaFromObsElement() {
        Intent intent = new Intent();
        intent.putExtra("RETURN_OBS_ELEMENT_KEY", mObsElementKey);
        intent.putExtra("RETURN_REMOVED_MEDIA_ID", mMediaTagState.mediaId);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * After confirmation, the media is first detached from its post (a no-op returning false
     * outside a post), then deleted. Only when the deletion succeeds does the activity finish, and
     * for observation media it first returns the key and media id as RESULT_OK. A failed deletion
     * closes the dialog and leaves the screen open.
     */
    private void onClickDelete() {
        String title = getContext().getString(R.string.database_document_delete_confirm_question);
        AlertDialog.Builder builder = AppUtils.createAlertDialog(getContext(), title, null, -1);
        builder.setPositiveButton(getContext().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeMediaFromPost();
                if (PostUtils.deleteMedia(MainActivity.getAdultEdit(), mMediaTagState.mediaId)) {
                    if (mObsElementKey != -1.0) {
                        Intent intent = new Intent();
                        intent.putExtra("RETURN_OBS_ELEMENT_KEY", mObsElementKey);
                        intent.putExtra("RETURN_REMOVED_MEDIA_ID", mMediaTagState.mediaId);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    getActivity().finish();
                }
            }
        });
        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Redraws the date label, the share label, the share icon tint, and the info area that wraps
     * both labels.
     */
    private void refreshInfo() {
        if (mMediaTagState.dateToPrint != null && !mMediaTagState.dateToPrint.isEmpty()) {
            ((TextView)getView().findViewById(R.id.date_label)).setText(FormatUtils.printUpperCase(mMediaTagState.dateToPrint));
            getView().findViewById(R.id.date_label).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)getView().findViewById(R.id.date_label)).setText("");
            getView().findViewById(R.id.date_label).setVisibility(View.GONE);
        }

        // Inside a post, the label always shows the policy check for adding this media to a post,
        // whatever the shared flag says. Outside a post it appears only when shared is set, and it
        // checks the media policy of the tagged kids. A null check result hides the label.
        if (mPostId != null && mMediaTagState.mediaId != null) {
            MediaInfo mediaInfo = new MediaInfo(mMediaTagState.mediaId);
            KidUtils.MediaPolicyCheck mediaPolicyCheck = mediaInfo.checkMediaPolicyToAddToAPost();
            if (mediaPolicyCheck != null) {
                if (!mediaPolicyCheck.error) {
                    ((TextView) getView().findViewById(R.id.share_label)).setTextColor(ResourcesCompat.getColor(getResources(), mediaPolicyCheck.colorId, null));
                }
                else {
                    ((TextView) getView().findViewById(R.id.share_label)).setTextColor(ResourcesCompat.getColor(getResources(), mediaPolicyCheck.colorId, null));
                }
                ((TextView) getView().findViewById(R.id.share_label)).setText(mediaPolicyCheck.message);
                getView().findViewById(R.id.share_label).setVisibility(View.VISIBLE);
            }
            else {
                ((TextView) getView().findViewById(R.id.share_label)).setText("");
                getView().findViewById(R.id.share_label).setVisibility(View.GONE);
            }
        }
        else {
            if (mMediaTagState.shared) {
                KidUtils.MediaPolicyCheck mediaPolicyCheck = KidUtils.checkMediaPolicy(mMediaTagState.tagKidList);
                if (mediaPolicyCheck != null) {
                    if (!mediaPolicyCheck.error) {
                        ((TextView) getView().findViewById(R.id.share_label)).setTextColor(ResourcesCompat.getColor(getResources(), mediaPolicyCheck.colorId, null));
                    }
                    else {
                        ((TextView) getView().findViewById(R.id.share_label)).setTextColor(ResourcesCompat.getColor(getResources(), mediaPolicyCheck.colorId, null));
                    }
                    ((TextView) getView().findViewById(R.id.share_label)).setText(mediaPolicyCheck.message);
                    getView().findViewById(R.id.share_label).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) getView().findViewById(R.id.share_label)).setText("");
                    getView().findViewById(R.id.share_label).setVisibility(View.GONE);
                }
            }
            else {
                ((TextView) getView().findViewById(R.id.share_label)).setText("");
                getView().findViewById(R.id.share_label).setVisibility(View.GONE);
            }
        }

        // The share icon is accent-coloured when shared and white otherwise, independent of the
        // label.
        if (mMediaTagState.shared) {
            ((ImageButton)getView().findViewById(R.id.share_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else {
            ((ImageButton)getView().findViewById(R.id.share_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
        }

        // Must run after both labels are set, because the info area is shown exactly when at least
        // one of them is visible.
        if (getView().findViewById(R.id.date_label).getVisibility() == View.VISIBLE ||
            getView().findViewById(R.id.share_label).getVisibility() == View.VISIBLE) {
            getView().findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.info_layout).setVisibility(View.GONE);
        }
    }

    /**
     * A positive vote tints the icon and label with the accent colour and shows the number; vote 3
     * shows "3". A vote of 0 turns both white and empties the label.
     */
    private void refreshVote() {
        if (mMediaTagState.vote > 0) {
            ((ImageButton)getView().findViewById(R.id.vote_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            ((TextView)getView().findViewById(R.id.vote_label)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            ((TextView)getView().findViewById(R.id.vote_label)).setText(String.valueOf(mMediaTagState.vote));
        }
        else {
            ((ImageButton)getView().findViewById(R.id.vote_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
            ((TextView)getView().findViewById(R.id.vote_label)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
            ((TextView)getView().findViewById(R.id.vote_label)).setText("");
        }
    }

    /**
     * Maps the tagged ids to KidInfo entries from the shared kid list. A non-empty result shows
     * condensed names and an accent icon; otherwise the row is hidden. Passing true also redraws
     * the info area, whose share label depends on the tagged kids.
     */
    private void refreshTagKids(boolean refreshInfo) {
        List<KidInfo> kidInfoList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, mMediaTagState.tagKidList);
        if (kidInfoList != null && kidInfoList.size() > 0) {
            ((TextView)getView().findViewById(R.id.kids_label)).setText(KidUtils.getKidsNamesCondensed(kidInfoList));
            getView().findViewById(R.id.kids_layout).setVisibility(View.VISIBLE);
            ((ImageButton)getView().findViewById(R.id.kids_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else {
            ((TextView)getView().findViewById(R.id.kids_label)).setText("");
            getView().findViewById(R.id.kids_layout).setVisibility(View.GONE);
            ((ImageButton)getView().findViewById(R.id.kids_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
        }

        if (refreshInfo) {
            refreshInfo();
        }
    }

    /**
     * Prefers the cached activity name. The setter clears that name to "", so after a new
     * selection the label comes from the activity document's "name" field, or stays empty when no
     * document is found.
     */
    private void refreshTagActivity() {
        if (mMediaTagState.tagActivityId != null && !mMediaTagState.tagActivityId.isEmpty()) {
            if (mMediaTagState.tagActivityName != null && !mMediaTagState.tagActivityName.isEmpty()) {
                ((TextView)getView().findViewById(R.id.activity_label)).setText(mMediaTagState.tagActivityName);
            }
            else {
                Map<String, Object> document = DatabaseUtils.readDocument(mMediaTagState.tagActivityId);
                if (document != null) {
                    ((TextView)getView().findViewById(R.id.activity_label)).setText((String)document.get("name"));
                }
                else {
                    ((TextView)getView().findViewById(R.id.activity_label)).setText("");
                }
            }
            getView().findViewById(R.id.activity_layout).setVisibility(View.VISIBLE);
            ((ImageButton)getView().findViewById(R.id.activity_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else {
            ((TextView)getView().findViewById(R.id.activity_label)).setText("");
            getView().findViewById(R.id.activity_layout).setVisibility(View.GONE);
            ((ImageButton)getView().findViewById(R.id.activity_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
        }
    }

    /**
     * Same lookup as for activities, applied to the place id, the cached place name, and the place
     * document's "name" field.
     */
    private void refreshTagPlace() {
        if (mMediaTagState.tagPlaceId != null && !mMediaTagState.tagPlaceId.isEmpty()) {
            if (mMediaTagState.tagPlaceName != null && !mMediaTagState.tagPlaceName.isEmpty()) {
                ((TextView)getView().findViewById(R.id.place_label)).setText(mMediaTagState.tagPlaceName);
            }
            else {
                Map<String, Object> document = DatabaseUtils.readDocument(mMediaTagState.tagPlaceId);
                if (document != null) {
                    ((TextView)getView().findViewById(R.id.place_label)).setText((String)document.get("name"));
                }
                else {
                    ((TextView)getView().findViewById(R.id.place_label)).setText("");
                }
            }
            getView().findViewById(R.id.place_layout).setVisibility(View.VISIBLE);
            ((ImageButton)getView().findViewById(R.id.place_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else {
            ((TextView)getView().findViewById(R.id.place_label)).setText("");
            getView().findViewById(R.id.place_layout).setVisibility(View.GONE);
            ((ImageButton)getView().findViewById(R.id.place_button)).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK with its own request code, so a cancelled picker
        // leaves the state untouched.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_KIDS && resultCode == Activity.RESULT_OK) {
            // The setter stores the new list and writes it through for media items; refreshing
            // with true also updates the share label.
            mMediaTagState.setTagKidList(data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST"));
            refreshTagKids(true);
        }
        if (requestCode == SELECT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Single-choice pickers return a list, and only its first id is used.
            mMediaTagState.setTagActivityId(data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0));
            refreshTagActivity();
        }
        if (requestCode == SELECT_PLACE && resultCode == Activity.RESULT_OK) {
            mMediaTagState.setTagPlaceId(data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0));
            refreshTagPlace();
        }
        if (requestCode == SELECT_CLASS_TO_SHARE && resultCode == Activity.RESULT_OK) {
            // Takes the single selected class id.
            String classId = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0);
            MediaInfo mediaInfo = new MediaInfo(mMediaTagState.mediaId);
            // Sharing needs a synchronized media item.
            if (!mediaInfo.isSynchronized()) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.media_share_not_synchronized_error));
            }
            else {
                String originalMediaId = mediaInfo.getOriginalMediaId();
                // When the media is itself a copy, its original id is used to check whether the
                // class already holds a duplicate of that original. If it does, sharing is
                // refused.
                if (originalMediaId != null && !originalMediaId.isEmpty() && DatabaseQuery.isMediaDuplicatedByClassIdAndOriginalId(classId, originalMediaId)) {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.media_share_already_shared_error));
                } else {
                    // Otherwise the photo is duplicated into the chosen class, with a toast on
                    // success and a dialog on failure.
                    if (PostUtils.duplicateMediaPhoto(mMediaTagState.mediaId, classId, MainActivity.getAdultEdit())) {
                        AppUtils.showToast(getContext(), getString(R.string.media_share_synchronized_confirm));
                    }
                    else {
                        AppUtils.showAlertDialog(getContext(), getString(R.string.media_share_synchronized_error));
                    }
                }
            }
        }
    }

    /**
     * Serializable so it can travel in argument and saved-state Bundles. Fields are
     * package-private, so they are read directly while writes go through the setters, which
     * persist the change.
     */
    public static class MediaTagState implements Serializable {
        boolean shared;
        int vote;
        ArrayList<String> tagKidList;
        String tagActivityId;
        String tagActivityName;
        String tagPlaceId;
        String tagPlaceName;
        public String mediaId;
        MediaInfo.MediaType mediaType;
        boolean isSynchronized;
        String dateToPrint;

        /**
         * Defaults describe an empty, untagged item: an empty kid list, type ND, unsynchronized,
         * and no media id, so isMedia is false.
         */
        public MediaTagState() {
            shared = false;
            vote = 0;
            tagKidList = new ArrayList<>();
            tagActivityId = null;
            tagActivityName = null;
            tagPlaceId = null;
            tagPlaceName = null;
            mediaId = null;
            mediaType = MediaInfo.MediaType.ND;
            isSynchronized = false;
            dateToPrint = null;
        }

        /**
         * Builds the state from the stored media record, copying its sharing, vote, type, sync
         * flag, tags, cached names and friendly date.
         */
        static MediaTagState newInstanceByMediaId(String mediaId) {
            MediaTagState mediaTagState = new MediaTagState();

            MediaInfo mediaInfo = new MediaInfo(mediaId);
            mediaTagState.mediaId = mediaId;
            mediaTagState.shared = mediaInfo.isShared();
            mediaTagState.vote = mediaInfo.getVote();
            mediaTagState.mediaType = mediaInfo.getMediaType();
            mediaTagState.isSynchronized = mediaInfo.isSynchronized();
            mediaTagState.tagKidList = mediaInfo.getKidList();
            mediaTagState.tagActivityId = mediaInfo.getActivityKey();
            mediaTagState.tagActivityName = mediaInfo.getActivityName();
            mediaTagState.tagPlaceId = mediaInfo.getPlaceKey();
            mediaTagState.tagPlaceName = mediaInfo.getPlaceName();
            mediaTagState.dateToPrint = mediaInfo.printDateAndTimeFriendly();

            return mediaTagState;
        }

        /**
         * A media id that is null or empty means there is no stored item, and the setters then
         * change memory only.
         */
        public boolean isMedia() {
            return mediaId != null && !mediaId.isEmpty();
        }

        /**
         * Writes the kids resolved from the shared kid list to storage; the raw id list is kept as
         * given.
         */
        void setTagKidList(ArrayList<String> tagKidList) {
            this.tagKidList = tagKidList;
            if (isMedia()) {
                List<KidInfo> kidList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, tagKidList);
                PostUtils.updateMediaKids(MainActivity.getAdultEdit(), mediaId, kidList);
            }
        }

        void setTagActivityId(String tagActivityId) {
            this.tagActivityId = tagActivityId;
            // The cached name is cleared so refreshTagActivity reads the name for the new id from
            // its document.
            tagActivityName = "";
            if (isMedia()) {
                PostUtils.updateMediaActivity(MainActivity.getAdultEdit(), mediaId, tagActivityId);
            }
        }

        void setTagPlaceId(String tagPlaceId) {
            this.tagPlaceId = tagPlaceId;
            // The cached name is cleared so refreshTagPlace reads the name for the new id from its
            // document.
            tagPlaceName = "";
            if (isMedia()) {
                PostUtils.updateMediaPlace(MainActivity.getAdultEdit(), mediaId, tagPlaceId);
            }
        }

        /**
         * Stores the vote and writes it through for media items. The popup only passes values from
         * 0 to 5.
         */
        void setVote(int vote) {
            this.vote = vote;
            if (isMedia()) {
                PostUtils.updateMediaVote(MainActivity.getAdultEdit(), mediaId, vote);
            }
        }

        /**
         * Stores the flag and writes it through for media items.
         */
        void setShared(boolean shared) {
            this.shared = shared;
            if (isMedia()) {
                PostUtils.updateMediaShared(MainActivity.getAdultEdit(), mediaId, shared);
            }
        }
    }
}
