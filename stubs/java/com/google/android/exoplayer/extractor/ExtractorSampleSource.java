// Stand-in for ExoPlayer r1's ExtractorSampleSource (a player engine's demuxer): reads the stream through its data source and drops the bytes.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

public class ExtractorSampleSource {

    private final Uri uri;
    private final UriDataSource dataSource;
    private final DefaultAllocator allocator;

    public ExtractorSampleSource(Uri uri, UriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    public Uri getUri() {
        return uri;
    }

    /** Reads the stream until it ends, fails or the calling thread is interrupted, then closes it. */
    public void load() {
        byte[] buffer = new byte[allocator.getIndividualAllocationLength()];
        try {
            dataSource.open(new DataSpec(uri));
            while (!Thread.currentThread().isInterrupted()
                    && dataSource.read(buffer, 0, buffer.length) != C.RESULT_END_OF_INPUT) {
                // no sound: the samples are dropped
            }
        } catch (IOException e) {
            // a failed or interrupted stream just ends loading
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }
    }
}
