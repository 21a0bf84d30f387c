/*
 * Shows one gallery page holding either a photo, loaded at large size into a zoomable image view,
 * or a video played by an ExoPlayer inside a PlayerView with custom controls. The player lives
 * only while a video page is selected: onPageSelected, onStart and onResume call initializePlayer,
 * while onPause, onSaveInstanceState, onDestroy and deselection call releasePlayer. releasePlayer
 * copies play-when-ready, window and position into fields, so the next player resumes from them.
 * Player state changes go through PlaybackStateListener into setPlayerPlaybackState, which stores
 * them and reapplies setControlVisible. setControlVisible fades the progress bar, buttons and
 * background and arms a 3-second auto-hide timer.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.MediaVideoUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryPageFragment extends Fragment {

    private static final String TAG = "GalleryPageFragment";

    /**
     * Delay before visible video controls hide on their own, applied only while the video is
     * actually playing.
     */
    private static final int PLAYER_PLAYBACK_CONTROLLER_TIMEOUT_MS = 3000;

    /**
     * Keys for the creation arguments; onSaveInstanceState writes the same values under keys named
     * after the fields instead.
     */
    private static final String ARG_CONTROL_VISIBLE = "ARG_CONTROL_VISIBLE";
    private static final String ARG_MEDIA_ID = "ARG_MEDIA_ID";
    private static final String ARG_MEDIA_TYPE = "ARG_MEDIA_TYPE";
    private static final String ARG_FILE_URL = "ARG_FILE_URL";
    private static final String ARG_WIDTH = "ARG_WIDTH";
    private static final String ARG_HEIGHT = "ARG_HEIGHT";

    // Obligatoires
    private boolean mControlVisible;
    private String mMediaId;
    /**
     * Chooses the photo or video branch everywhere; only VIDEO ever creates a player or touches
     * the controls' state.
     */
    private MediaInfo.MediaType mMediaType;
    private String mFileUrl;
    private int mWidth;
    private int mHeight;

    // Optionnels
    private PlayerView mPlayerView;
    private View mPlayerControllerButtons;
    private View mPlayerControllerProgress;
    private View mPlayerControllerBackground;

    // Optionnels generes
    private View mVideoLoading;

    // Optionnels internes
    private int mPlayerPlaybackState = ExoPlayer.STATE_IDLE;

    /**
     * Playback position carried between successive players: filled by releasePlayer, fed to a new
     * player in initializePlayer, and kept across recreation in the saved state. The defaults
     * start playing from the beginning of the first window.
     */
    private boolean mPlayerPlayWhenReady = true;
    private int mPlayerCurrentWindow = 0;
    private long mPlayerPlaybackPosition = 0;
    /**
     * True only while this is a video page and the current pager page; the lifecycle callbacks
     * create a player only when it is set.
     */
    private boolean mSelected = false;
    private SimpleExoPlayer mPlayer;

    /**
     * Replaced by a new Timer each time the auto-hide is armed, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer mPlayerControllerVisibleTimeout = new Timer();

    private PlaybackStateListener mPlaybackStateListener;

    /**
     * mediaType must not be null, since its name() is stored; the other values may be null or
     * zero.
     */
    public static GalleryPageFragment newInstance(boolean controlVisible, String mediaId, MediaInfo.MediaType mediaType, String fileUrl, int width, int height) {

        // Create new fragment
        GalleryPageFragment fragment = new GalleryPageFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putBoolean(ARG_CONTROL_VISIBLE, controlVisible);
        args.putString(ARG_MEDIA_ID, mediaId);
        args.putString(ARG_MEDIA_TYPE, mediaType.name());
        args.putString(ARG_FILE_URL, fileUrl);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        fragment.setArguments(args);

        // Return instance
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "mMediaType" key marks a complete saved state, because onSaveInstanceState writes
        // nothing when the fragment had no view; otherwise the arguments are used and mSelected
        // starts false until the pager selects this page.
        if (savedInstanceState != null && savedInstanceState.containsKey("mMediaType")) {
            // Retrieve the state
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
            mMediaId = savedInstanceState.getString("mMediaId");
            // valueOf throws IllegalArgumentException if the stored name is not a MediaType
            // constant.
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
            mSelected = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery_page, container, false);

        // Image view
        final SubsamplingScaleImageView imageView = view.findViewById(R.id.image_view);
        // Tapping the picture or the video area runs the same toggle logic.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScreenVisible();
            }
        });

        // Video view
        mPlayerView = view.findViewById(R.id.video_view);
        View playerViewController = view.findViewById(R.id.exo_custom_controller);
        mPlayerControllerButtons = view.findViewById(R.id.exo_custom_controller_buttons);
        mPlayerControllerProgress = view.findViewById(R.id.exo_custom_controller_progress);
        mPlayerControllerBackground = view.findViewById(R.id.exo_custom_controller_background);
        mVideoLoading = view.findViewById(R.id.video_loading);
        // The progress bar and buttons start hidden; only setControlVisible shows them.
        mPlayerControllerButtons.setVisibility(View.GONE);
        mPlayerControllerProgress.setVisibility(View.GONE);

        // Playback state listener
        mPlaybackStateListener = new PlaybackStateListener();

        playerViewController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScreenVisible();
            }
        });

        // Each drag on the seek bar calls setControlVisible(true, false), which cancels and rearms
        // the auto-hide timer, so the controls stay while scrubbing; returning false still lets
        // the bar handle the touch.
        view.findViewById(R.id.exo_progress).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    setControlVisible(true, false);
                }
                return false;
            }
        });

        if (mMediaType == MediaInfo.MediaType.PHOTO) {
            imageView.setVisibility(View.VISIBLE);
            mPlayerView.setVisibility(View.GONE);
            mVideoLoading.setVisibility(View.GONE);
            // A photo page never needs a player, so any existing one is dropped without keeping
            // its position.
            releasePlayer(false);

            if (mFileUrl != null) {
                MediaUtils.loadMedia(getContext(), imageView, MediaUtils.getMediaSizeLarge(mWidth, mHeight), false, mFileUrl, R.drawable.ic_placeholder_transparent);
            } else {
                // With no URL, only the placeholder drawable is shown, requested at the standard
                // size for 0 by 0.
                MediaUtils.loadMedia(getContext(), imageView, MediaUtils.getMediaSizeStandard(0, 0), false, null, R.drawable.ic_placeholder_transparent);
            }
        } else if (mMediaType == MediaInfo.MediaType.VIDEO) {
            imageView.setVisibility(View.GONE);
            mPlayerView.setVisibility(View.VISIBLE);
            mVideoLoading.setVisibility(View.GONE);

            // mSelected may have been restored from saved state, so a page that was already
            // selected restarts its player when its view is rebuilt.
            if (mSelected) {
                // Initialize Player
                initializePlayer();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view nothing is written. Releasing here captures the live position first, so
        // the saved state resumes where playback stopped.
        if (getView() != null) {
            releasePlayer(true);

            // Save the state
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
    public void onStart() {
        super.onStart();
        // On API 24 and above the player is created from onStart; onResume then finds mPlayer set
        // and does not initialize again.
        if (mSelected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Initialize Player
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSelected && mPlayer == null) {
            // Initialize Player
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSelected) {
            // Keeps the position, so returning to the app resumes at the same point.
            releasePlayer(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final release discards the position, then stops any pending auto-hide.
        releasePlayer(false);
        if (mPlayerControllerVisibleTimeout != null) {
            mPlayerControllerVisibleTimeout.cancel();
        }
    }

    /**
     * Unmutes the current player and stores the preference, so players created later start at
     * volume 1 instead of muted.
     */
    public void onVolumeChanged() {
        if (mMediaType == MediaInfo.MediaType.VIDEO) {
            if (mPlayer != null) {
                PreferenceUtils.setBooleanValue(R.string.preference_media_video_player_volume_enabled, true);
                mPlayer.setVolume(1);
            }
        }
    }

    /**
     * Called with the id of the page that just became current; ids are compared ignoring case. On
     * a match for a photo page, mSelected stays unchanged and initializePlayer returns at once. On
     * a mismatch, the player is released without its position, so coming back restarts the video
     * from 0.
     */
    void onPageSelected(String mediaId) {

        if (mediaId != null && mMediaId != null && mediaId.compareToIgnoreCase(mMediaId) == 0) {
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
     * Looks for the first GalleryFragment in the activity's fragment manager to share control
     * visibility with it.
     */
    private void toggleScreenVisible() {
        GalleryFragment galleryFragment = null;
        if (getActivity() != null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GalleryFragment) {
                    galleryFragment = (GalleryFragment) fragment;
                    break;
                }
            }
        }

        // The tap goes to the gallery's own toggle when its controls are hidden, when this page is
        // not a video, or when the video progress bar is already shown. Example: video page,
        // gallery controls visible, progress bar GONE, so only the video controls appear.
        if ((galleryFragment != null && !galleryFragment.isControlVisible()) || mMediaType != MediaInfo.MediaType.VIDEO || mPlayerControllerProgress.getVisibility() != View.GONE) {
            if (galleryFragment != null) {
                galleryFragment.toggleControlVisible();
            }
        } else {
            setControlVisible(true, false);
        }
    }

    /**
     * mControlVisible is recorded even when the views are missing, so initializePlayer and
     * setPlayerPlaybackState can reapply it later.
     */
    synchronized void setControlVisible(boolean visible, boolean directFadeOut) {

        mControlVisible = visible;

        if (mPlayerControllerButtons != null && mPlayerControllerProgress != null) {

            // Video loading
            mVideoLoading.setVisibility((!visible && mPlayerPlaybackState == ExoPlayer.STATE_BUFFERING) ? View.VISIBLE : View.GONE);

            // Player playback controller timeout
            if (mPlayerControllerVisibleTimeout != null) {
                // Any pending auto-hide is cancelled, so each call starts a fresh 3-second count
                // or none.
                mPlayerControllerVisibleTimeout.cancel();
            }
            // Auto-hide is armed only while playing (play-when-ready and READY); paused, buffering
            // or ended video keeps its controls until tapped.
            if (visible && mPlayerPlayWhenReady && mPlayerPlaybackState == ExoPlayer.STATE_READY) {
                mPlayerControllerVisibleTimeout = new Timer();
                mPlayerControllerVisibleTimeout.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's background thread, so the view work is
                        // posted to the UI thread; a detached fragment has no activity and skips
                        // it.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPlayerControllerVisibleTimeout.cancel();
                                    // directFadeOut true makes the automatic hide fade over 1000
                                    // ms instead of the 300 ms used otherwise.
                                    setControlVisible(false, true);
                                }
                            });
                        }
                    }
                }, PLAYER_PLAYBACK_CONTROLLER_TIMEOUT_MS);
            }

            // Player progress
            int fadeDuration = 300;
            if (directFadeOut) {
                fadeDuration = 1000;
            }
            if (visible) {
                mPlayerControllerProgress.setVisibility(View.VISIBLE);
                // Fade in over 120 ms; the end action pins alpha at 1 in case the animation is
                // interrupted.
                mPlayerControllerProgress.animate().alphaBy(0).alpha(1).setDuration(120).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerProgress.setAlpha(1);
                    }
                }).start();
            } else {
                mPlayerControllerProgress.animate().alphaBy(255).alpha(0).setDuration(fadeDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The bar ends as GONE, which toggleScreenVisible reads to decide whether
                        // the video controls are already showing.
                        mPlayerControllerProgress.setVisibility(View.GONE);
                        mPlayerControllerProgress.setAlpha(0);
                    }
                }).start();
            }

            // Player buttons
            if (visible || !(mPlayerPlayWhenReady || mPlayerPlaybackState == ExoPlayer.STATE_BUFFERING) || mPlayerPlaybackState == ExoPlayer.STATE_ENDED) {
                // Buttons and background also stay shown when playback is paused but not
                // buffering, or has ended, so the play button stays reachable. Example:
                // playWhenReady false, state READY, visible false still takes this branch.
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
                // Hidden only when playing or buffering toward play and controls are not
                // requested; both views end GONE at alpha 0.
                mPlayerControllerButtons.animate().alphaBy(255).alpha(0).setDuration(fadeDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerControllerButtons.setVisibility(View.GONE);
                        mPlayerControllerButtons.setAlpha(0);
                    }
                }).start();

                mPlayerControllerBackground.animate().alphaBy(255).alpha(0).setDuration(fadeDuration).withEndAction(new Runnable() {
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
     * Runs on every player state change; storing both values first lets setControlVisible and the
     * screen-on rule below see the new state.
     */
    private void setPlayerPlaybackState(boolean playWhenReady, int playbackState) {
        mPlayerPlaybackState = playbackState;
        mPlayerPlayWhenReady = playWhenReady;

        // Update the player controller visibility
        setControlVisible(mControlVisible, false);

        // Keep screen on
        Activity activity = getActivity();
        if (activity != null) {
            // The screen is kept awake only while the player is set to play and has not ended;
            // paused or finished video lets it sleep.
            if (!mPlayerPlayWhenReady || mPlayerPlaybackState == ExoPlayer.STATE_ENDED) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Does nothing for photos or before the view exists; creates a player only if none exists,
     * otherwise just reattaches the current one.
     */
    private void initializePlayer() {

        if (mMediaType != MediaInfo.MediaType.VIDEO) {
            return;
        }

        if (mPlayerView == null) {
            return;
        }

        // Only a new player gets the saved position, the volume preference and a media source; an
        // existing one keeps its own state.
        boolean newPlayer = mPlayer == null;
        if (newPlayer) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            // Volume comes from the stored preference, muted (0) when it was never set.
            mPlayer.setVolume(PreferenceUtils.getBooleanValue(R.string.preference_media_video_player_volume_enabled, false) ? 1 : 0);
        }
        mPlayerView.setPlayer(mPlayer);
        // The PlayerView's own show and hide behaviour is turned off so that setControlVisible
        // alone drives the custom controls.
        mPlayerView.setControllerAutoShow(false);
        mPlayerView.setControllerHideOnTouch(false);
        mPlayerView.setControllerShowTimeoutMs(0);

        if (newPlayer) {
            mPlayer.setPlayWhenReady(mPlayerPlayWhenReady);
            // Seeking before prepare makes playback start at the saved window and position.
            mPlayer.seekTo(mPlayerCurrentWindow, mPlayerPlaybackPosition);
        }

        mPlayer.addListener(mPlaybackStateListener);

        // Force update player state
        setControlVisible(mControlVisible, false);

        // prepare with resetPosition and resetState false keeps the earlier seek.
        if (newPlayer) {
            try {
                MediaSource mediaSource = MediaVideoUtils.buildMediaSourceForExoplayer2(getContext(), mFileUrl, null);
                mPlayer.prepare(mediaSource, false, false);
            } catch (NullPointerException exp) {
                exp.toString();
            }
        }
    }

    /**
     * Reads the player's state before releasing it; with saveState false the position is reset to
     * 0, while play-when-ready and window are still kept.
     */
    private void releasePlayer(boolean saveState) {
        if (mPlayer != null) {
            mPlayerPlayWhenReady = mPlayer.getPlayWhenReady();
            mPlayerPlaybackPosition = saveState ? mPlayer.getCurrentPosition() : 0;
            mPlayerCurrentWindow = mPlayer.getCurrentWindowIndex();

            // The listener is removed before release, so it sees no further state changes from
            // this player.
            mPlayer.removeListener(mPlaybackStateListener);

            mPlayer.release();
            mPlayer = null;

            Activity activity = getActivity();
            if (activity != null) {
                // With no player left, the screen is allowed to sleep again.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Forwards each ExoPlayer state change into setPlayerPlaybackState.
     */
    private class PlaybackStateListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            setPlayerPlaybackState(playWhenReady, playbackState);
        }
    }
}
