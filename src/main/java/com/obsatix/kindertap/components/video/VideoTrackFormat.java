package com.obsatix.kindertap.components.video;

/**
 * A field holds -1 when SourceMedia found no matching key in the extractor format.
 */
public class VideoTrackFormat extends MediaTrackFormat {
    public int width;
    public int height;
    public int bitrate;  // in bits per second
    public int frameRate;
    public int keyFrameInterval;  // in seconds
    public int rotation;  // in degrees

    public long duration;   // in microseconds

    public VideoTrackFormat(int trackIndex, String mime) {
        super(trackIndex, mime);
    }
}
