// Stand-in for the audio platform's note of an album's latest track: the time that track was updated.
package com.ximalaya.ting.android.opensdk.model.album;

public class LastUpTrack {
    private final long updatedAt;

    public LastUpTrack(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
