// Stand-in for ExoPlayer r1's AudioCapabilities (what the device's audio output supports): reports nothing.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }

    private AudioCapabilities() {
    }
}
