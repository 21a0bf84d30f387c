/*
 * Shows one page of a parent gallery: either a photo in a zoomable image view or a video in an
 * ExoPlayer view with a custom fading controller. Media details come from the arguments bundle
 * built by newInstance, or from saved state on recreation, and onCreate copies them into fields
 * that onCreateView uses to choose which view to show. A player is built only for a video page,
 * and only once it is selected through onPageSelected or resumed while selected. releasePlayer
 * stores play-when-ready, window and position so that the next initializePlayer can seek back to
 * them. Player state changes come back through PlaybackStateListener into setPlayerPlaybackState,
 * which redraws the controller and toggles keep-screen-on, while taps go through
 * toggleScreenVisible, which coordinates with the ParentGalleryFragment in the activity.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ParentMediaInfo;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.MediaVideoUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Timer;
import java.util.TimerTask;

public class ParentGalleryPageFragment extends Fragment {
    @SuppressWarnings({"unused"})
    private static final String TAG = ParentGalleryPageFragment.class.getSimpleName();

    /**
     * Argument keys read back in onCreate; the media type travels as its enum name and is parsed
     * again with valueOf.
     */
    private static final String ARG_CONTROL_VISIBLE = "ARG_CONTROL_VISIBLE";
    private static final String ARG_MEDIA_ID = "ARG_MEDIA_ID";
    private static final String ARG_MEDIA_TYPE = "ARG_MEDIA_TYPE";
    private static final String ARG_FILE_URL = "ARG_FILE_URL";
    private static final String ARG_WIDTH = "ARG_WIDTH";
    private static final String ARG_HEIGHT = "ARG_HEIGHT";

    /**
     * How long the controller stays up while playing before setControlVisible's timer hides it.
     */
    private static final int PLAYER_PLAYBACK_CONTROLLER_TIMEOUT_MS = 3000;

    /**
     * Last visibility requested through setControlVisible; it is reapplied whenever the player
     * reports a new state.
     */
    private boolean mControlVisible;
    private String mMediaId;
    private MediaInfo.MediaType mMediaType;
    private String mFileUrl;
    private int mWidth;
    private int mHeight;
    private View mPlayerControllerButtons;
    private View mPlayerControllerProgress;
    private View mPlayerControllerBackground;
    /**
     * Auto-hide timer; any pending one is cancelled before a new one is scheduled, so at most one
     * is live.
     */
    private Timer mPlayerControllerVisibleTimeout;

    // Video
    private View mVideoLoading;
    private PlayerView mPlayerView;
    private PlaybackStateListener mPlaybackStateListener;
    /**
     * Last state reported by the listener; it starts idle, so the controller treats the page as
     * not playing until the player reports.
     */
    private int mPlayerPlaybackState = Player.STATE_IDLE;
    /**
     * Resume data: captured by releasePlayer, applied by initializePlayer through seekTo, and
     * written into saved state.
     */
    private boolean mPlayerPlayWhenReady = true;
    private int mPlayerCurrentWindow = 0;
    private long mPlayerPlaybackPosition = 0;
    private SimpleExoPlayer mPlayer;
    /**
     * onPageSelected sets this true only for video pages; it decides whether onResume and
     * onCreateView build a player.
     */
    private boolean mSelected = false;

    public ParentGalleryPageFragment() {
        // Required empty public constructor
    }

    /**
     * mediaType must not be null, since its name() is stored; onCreate parses that name with
     * MediaInfo.MediaType.valueOf, so the name must exist in that enum.
     */
    public static ParentGalleryPageFragment newInstance(
            boolean controlVisible,
            String mediaId,
            ParentMediaInfo.MediaType mediaType,
            String fileUrl,
            int width,
            int height) {
        ParentGalleryPageFragment fragment = new ParentGalleryPageFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_CONTROL_VISIBLE, controlVisible);
        args.putString(ARG_MEDIA_ID, mediaId);
        args.putString(ARG_MEDIA_TYPE, mediaType.name());
        args.putString(ARG_FILE_URL, fileUrl);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments; the containsKey check matters because
        // onSaveInstanceState writes these keys only when a view existed, and a bundle without
        // them falls through to the arguments.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("mMediaType")) { // Restore value of members from saved state
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
            mMediaId = savedInstanceState.getString("mMediaId");
            mMediaType = MediaInfo.MediaType.valueOf(savedInstanceState.getString("mMediaType"));
            mFileUrl = savedInstanceState.getString("mFileUrl");
            mWidth = savedInstanceState.getInt("mWidth");
            mHeight = savedInstanceState.getInt("mHeight");
            mSelected = savedInstanceState.getBoolean("mSelected");
            mPlayerPlayWhenReady = savedInstanceState.getBoolean("mPlayerPlayWhenReady");
            mPlayerCurrentWindow = savedInstanceState.getInt("mPlayerCurrentWindow");
            mPlayerPlaybackPosition = savedInstanceState.getLong("mPlayerPlaybackPosition");
        } else if (getArguments() != null) {
            mControlVisible = getArguments().getBoolean(ARG_CONTROL_VISIBLE);
            mMediaId = getArguments().getString(ARG_MEDIA_ID);
            mMediaType = MediaInfo.MediaType.valueOf(getArguments().getString(ARG_MEDIA_TYPE));
            mFileUrl = getArguments().getString(ARG_FILE_URL);
            mWidth = getArguments().getInt(ARG_WIDTH);
            mHeight = getArguments().getInt(ARG_HEIGHT);
            // A new page starts unselected and waits for the pager to call onPageSelected.
            mSelected = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.parent_fragment_gallery_page, container, false);

        // View
        SubsamplingScaleImageView imageView = view.findViewById(R.id.image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScreenVisible();
            }
        });
        mPlayerView = view.findViewById(R.id.video_view);
        View contentFrame = view.findViewById(R.id.exo_custom_controller);
        mPlayerControllerButtons = view.findViewById(R.id.exo_custom_controller_buttons);
        mPlayerControllerProgress = view.findViewById(R.id.exo_custom_controller_progress);
        mPlayerControllerBackground = view.findViewById(R.id.exo_custom_controller_background);
        mVideoLoading = view.findViewById(R.id.video_loading);
        // The controller pieces start hidden; setControlVisible reveals them.
        mPlayerControllerButtons.setVisibility(View.GONE);
        mPlayerControllerProgress.setVisibility(View.GONE);

        mPlaybackStateListener = new PlaybackStateListener();
        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScreenVisible();
            }
        });
        // Dragging the seek bar calls setControlVisible(true, false), which cancels and
        // reschedules the auto-hide timer so the controls do not fade mid-scrub; returning false
        // leaves the touch to the bar itself.
        view.findViewById(R.id.exo_progress).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    setControlVisible(true, false);
                }
                return false;
            }
        });

        if (mMediaType == MediaInfo.MediaType.PHOTO) {
            imageView.setVisibility(View.VISIBLE);
            mPlayerView.setVisibility(View.GONE);
            mVideoLoading.setVisibility(View.GONE);
            // Drops any player left from earlier without keeping its position.
            releasePlayer(false);

            if (mFileUrl != null) {
                MediaUtils.loadMedia(
                        getContext(), imageView,
                        MediaUtils.getMediaSizeLarge(mWidth, mHeight),
                        false, mFileUrl, R.drawable.ic_placeholder_transparent);
            } else {
                // With no URL, only the placeholder is loaded, using the standard size for 0 by 0.
                MediaUtils.loadMedia(
                        getContext(), imageView,
                        MediaUtils.getMediaSizeStandard(0, 0),
                        false, null, R.drawable.ic_placeholder_transparent);
            }
        } else if (mMediaType == MediaInfo.MediaType.VIDEO) {
            imageView.setVisibility(View.GONE);
            mPlayerView.setVisibility(View.VISIBLE);
            mVideoLoading.setVisibility(View.GONE);

            // A player is built here only if the page was already selected, as after recreation;
            // otherwise onPageSelected builds it later.
            if (mSelected) {
                initializePlayer();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Releasing with saveState true first copies the live player's position into the fields,
        // so the values written below are current; these keys must match the ones read in
        // onCreate.
        if (getView() != null) {
            releasePlayer(true);

            // Save the current fields to the bundle.
            outState.putBoolean("mControlVisible", mControlVisible);
            outState.putString("mMediaId", mMediaId);
            outState.putString("mMediaType", mMediaType.name());
            outState.putString("mFileUrl", mFileUrl);
            outState.putInt("mWidth", mWidth);
            outState.putInt("mHeight", mHeight);
            outState.putBoolean("mSelected", mSelected);
            outState.putBoolean("mPlayerPlayWhenReady", mPlayerPlayWhenReady);
            outState.putInt("mPlayerCurrentWindow", mPlayerCurrentWindow);
            outState.putLong("mPlayerPlaybackPosition", mPlayerPlaybackPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the player that onPause released, at the stored position.
        if (mSelected) {
            if (mPlayer == null) {
                initializePlayer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSelected) {

            // Keeps the position so onResume continues where playback stopped.
            releasePlayer(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The final release discards the position.
        releasePlayer(false);
    }

    /**
     * Acts only while a video player exists: it persists the volume-enabled preference and
     * unmutes, and initializePlayer reads that preference, so later players also start audible.
     */
    public void onVolumeChanged() {
        if (mMediaType == MediaInfo.MediaType.VIDEO) {
            if (mPlayer != null) {
                PreferenceUtils.setBooleanValue(
                        R.string.preference_media_video_player_volume_enabled, true);

                mPlayer.setVolume(1);
            }
        }
    }

    /**
     * Ids are compared ignoring case. initializePlayer runs for any match but returns early for
     * photos. Pages that don't match release their player with position reset to 0, so scrolling
     * back to a video restarts it from the beginning.
     */
    void onPageSelected(String id) {
        if ((id != null) && (mMediaId != null) && (id.compareToIgnoreCase(mMediaId) == 0)) {
            if (mMediaType == MediaInfo.MediaType.VIDEO) {
                mSelected = true;
            }
            initializePlayer();
        } else {
            mSelected = false;
            releasePlayer(false);
        }
    }

    /**
     * Uses the first ParentGalleryFragment among the activity's fragments. Example: on a video
     * with the gallery chrome visible and the progress bar GONE, the first tap only shows this
     * page's controller; a second tap, with the progress bar now visible, toggles the gallery
     * chrome instead.
     */
    private void toggleScreenVisible() {
        ParentGalleryFragment parentGalleryFragment = null;

        if (getActivity() != null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ParentGalleryFragment) {
                    parentGalleryFragment = (ParentGalleryFragment) fragment;
                    break;
                }
            }
        }

        if ((parentGalleryFragment == null) || parentGalleryFragment.isControlVisible()) {
            if ((mMediaType == MediaInfo.MediaType.VIDEO) &&
                    (mPlayerControllerProgress.getVisibility() == View.GONE)) {
                setControlVisible(true, false);
            } else if (parentGalleryFragment != null) {
                parentGalleryFragment.toggleControlVisible();
            }
        } else if (parentGalleryFragment != null) {
            parentGalleryFragment.toggleControlVisible();
        }
    }

    /**
     * slow picks the fade-out length, 1000 ms against 300 ms. Before onCreateView has found the
     * views, only the flag is stored.
     */
    void setControlVisible(final boolean visible, final boolean slow) {
        mControlVisible = visible;

        if ((mPlayerControllerButtons != null) &&
                (mPlayerControllerProgress != null)) {
            // The loading spinner shows only while buffering with the controls hidden, so the two
            // never overlap.
            mVideoLoading.setVisibility(
                    ((visible == false) && (mPlayerPlaybackState == Player.STATE_BUFFERING)) ?
                            View.VISIBLE : View.GONE);

            if (mPlayerControllerVisibleTimeout != null) {
                mPlayerControllerVisibleTimeout.cancel();
            }

            // Auto-hide is armed only while actually playing (play-when-ready and READY). When
            // paused or buffering, the controls stay up until the next call.
            if (visible && mPlayerPlayWhenReady && (mPlayerPlaybackState == Player.STATE_READY)) {
                mPlayerControllerVisibleTimeout = new Timer();
                mPlayerControllerVisibleTimeout.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs off the main thread, so the hide is posted to the UI
                        // thread; it is skipped once the fragment is detached and getActivity is
                        // null.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPlayerControllerVisibleTimeout.cancel();
                                    // slow is true here, so a timed hide fades over 1000 ms.
                                    setControlVisible(false, true);
                                }
                            });
                        }
                    }
                }, PLAYER_PLAYBACK_CONTROLLER_TIMEOUT_MS);
            }

            final int animateDuration = (slow ? 1000 : 300);
            if (visible) {
                mPlayerControllerProgress.setVisibility(View.VISIBLE);
                // Fades in over 120 ms; the end action pins alpha at 1.
                mPlayerControllerProgress.animate().alphaBy(0).alpha(1).setDuration(120).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerProgress.setAlpha(1);
                    }
                }).start();
            } else {
                // Once faded, the progress bar is set GONE; toggleScreenVisible checks exactly
                // that to decide whether a tap shows the controller.
                mPlayerControllerProgress.animate().alphaBy(255).alpha(0).setDuration(animateDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerProgress.setVisibility(View.GONE);
                        mPlayerControllerProgress.setAlpha(0);
                    }
                }).start();
            }

            // Buttons and background stay up when requested, when paused and not buffering, or
            // when playback has ended, so a play or replay control remains. Example: in
            // STATE_ENDED, a hide request still shows them.
            if (visible || (!mPlayerPlayWhenReady && (mPlayerPlaybackState != Player.STATE_BUFFERING)) || (mPlayerPlaybackState == Player.STATE_ENDED)) {
                mPlayerControllerButtons.setVisibility(View.VISIBLE);
                mPlayerControllerButtons.animate().alphaBy(0).alpha(1).setDuration(120).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerButtons.setAlpha(1);
                    }
                }).start();
                mPlayerControllerBackground.setVisibility(View.VISIBLE);
                mPlayerControllerBackground.animate().alphaBy(0).alpha(1).setDuration(120).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerBackground.setAlpha(1);
                    }
                }).start();
            } else {
                mPlayerControllerButtons.animate().alphaBy(255).alpha(0).setDuration(animateDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerButtons.setVisibility(View.GONE);
                        mPlayerControllerButtons.setAlpha(0);
                    }
                }).start();
                mPlayerControllerBackground.animate().alphaBy(255).alpha(0).setDuration(animateDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerBackground.setVisibility(View.GONE);
                        mPlayerControllerBackground.setAlpha(0);
                    }
                }).start();
            }
        }
    }

    /**
     * Records the state first, then reapplies the last requested visibility so the controller
     * reacts. For example, turning READY while visible arms the auto-hide timer. The screen is
     * kept on only while play-when-ready is set and playback has not ended.
     */
    private void setPlayerPlaybackState(boolean playWhenReady, int playbackState) {
        mPlayerPlaybackState = playbackState;
        mPlayerPlayWhenReady = playWhenReady;

        setControlVisible(mControlVisible, false);

        Activity activity = getActivity();
        if (activity != null) {
            if (mPlayerPlayWhenReady && (mPlayerPlaybackState != Player.STATE_ENDED)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void initializePlayer() {
        if (mMediaType != MediaInfo.MediaType.VIDEO) {
            return;
        }

        if (mPlayerView == null) {
            return;
        }

        // An existing player is reused; a new one starts muted unless the volume preference is
        // enabled.
        if (mPlayer == null) {
            mPlayer = ExoPlayerFactory.newSimpleInstance(
                    getContext(),
                    new DefaultTrackSelector());
            mPlayer.setVolume(
                    PreferenceUtils.getBooleanValue(
                            R.string.preference_media_video_player_volume_enabled, false) ? 1 : 0);
        }

        mPlayerView.setPlayer(mPlayer);
        // The built-in controller does not pop up on its own; the fragment's own views, driven by
        // setControlVisible, handle visibility.
        mPlayerView.setControllerAutoShow(false);
        mPlayerView.setControllerHideOnTouch(false);
        mPlayerView.setControllerShowTimeoutMs(0);

        // The stored state is applied before prepare; prepare is called with resetPosition false,
        // so this seek is kept.
        mPlayer.setPlayWhenReady(mPlayerPlayWhenReady);
        mPlayer.seekTo(mPlayerCurrentWindow, mPlayerPlaybackPosition);
        // releasePlayer removes this listener before releasing.
        mPlayer.addListener(mPlaybackStateListener);

        setControlVisible(mControlVisible, false);

        try {
            MediaSource mediaSource = MediaVideoUtils.buildMediaSourceForExoplayer2(
                    getContext(), mFileUrl, null);
            mPlayer.prepare(mediaSource, false, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player. With saveState false the position is stored as 0, but
     * play-when-ready and the window index are still kept. Keep-screen-on is cleared because
     * nothing is playing anymore.
     */
    private void releasePlayer(boolean saveState) {
        if (mPlayer != null) {
            mPlayerPlayWhenReady = mPlayer.getPlayWhenReady();
            mPlayerPlaybackPosition = (saveState ? mPlayer.getCurrentPosition() : 0);
            mPlayerCurrentWindow = mPlayer.getCurrentWindowIndex();
            mPlayer.removeListener(mPlaybackStateListener);
            mPlayer.release();
            mPlayer = null;

            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Forwards each state change to setPlayerPlaybackState; it is attached in initializePlayer and
     * detached in releasePlayer.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            setPlayerPlaybackState(playWhenReady, playbackState);
        }
    }
}
