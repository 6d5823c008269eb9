// Stand-in for ExoPlayer r1's UriDataSource (a player engine's input): the calls a stream source answers.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface UriDataSource {

    /** Returns the length of the opened data, or C.LENGTH_UNBOUNDED. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    String getUri();
}
