// Stand-in for ExoPlayer r1's DataSpec (a player engine's read request): which bytes of which uri.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import com.google.android.exoplayer.C;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    public final long length;

    /** The whole stream. */
    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNBOUNDED);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
