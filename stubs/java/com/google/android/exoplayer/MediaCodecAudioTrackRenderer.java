// Stand-in for ExoPlayer r1's audio renderer (a device's decoder and audio track): decodes and plays nothing; keeps its sample source and the volume it is sent.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    private final ExtractorSampleSource sampleSource;
    private volatile float volume = 1f;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource sampleSource, MediaCodecSelector mediaCodecSelector,
                                        Object drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, Object eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        this.sampleSource = sampleSource;
    }

    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }

    public float getVolume() {
        return volume;
    }

    public ExtractorSampleSource getSampleSource() {
        return sampleSource;
    }
}
