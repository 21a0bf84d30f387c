/*
 * Holds one audio track's properties; the fields are public and are set by the caller after
 * construction.
 */
package com.obsatix.kindertap.components.video;

public class AudioTrackFormat extends MediaTrackFormat {
    public int channelCount;
    public int samplingRate;
    public int bitrate;  // in bits per second

    public long duration;   // in microseconds

    public AudioTrackFormat(int trackIndex, String mime) {
        super(trackIndex, mime);
    }

    /**
     * Copies the base index and MIME type, then all four audio fields.
     */
    public AudioTrackFormat(AudioTrackFormat format) {
        super(format);
        this.channelCount = format.channelCount;
        this.samplingRate = format.samplingRate;
        this.bitrate = format.bitrate;
        this.duration = format.duration;
    }
}
