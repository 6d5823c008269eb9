// Stand-in for ExoPlayer r1's codec selector (picks a device decoder): selects nothing.
package com.google.android.exoplayer;

public final class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
