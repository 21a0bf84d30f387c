/*
 * Package-private base holding a track's index and MIME type; the copy constructor lets subclasses
 * duplicate both.
 */
package com.obsatix.kindertap.components.video;

class MediaTrackFormat {
    public int index;
    public String mimeType;

    MediaTrackFormat(int index, String mimeType) {
        this.index = index;
        this.mimeType = mimeType;
    }

    MediaTrackFormat(MediaTrackFormat format) {
        this.index = format.index;
        this.mimeType = format.mimeType;
    }
}
