/*
 * Small replacement written for this project, for ExoPlayer's ExoPlayerFactory (removed after
 * ExoPlayer 2.11). The build uses ExoPlayer 2.14.2, which is served; this class only keeps the one
 * factory method the app calls and hands it on to 2.14.2's SimpleExoPlayer.Builder.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** A player with the default renderers, load control and bandwidth meter, and the given selector. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
