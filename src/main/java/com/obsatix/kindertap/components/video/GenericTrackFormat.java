/*
 * A track format with nothing beyond the track index and MIME type.
 */
package com.obsatix.kindertap.components.video;

public class GenericTrackFormat extends MediaTrackFormat {

    public GenericTrackFormat(int trackIndex, String mime) {
        super(trackIndex, mime);
    }
}
