// Stand-in for ExoPlayer r1's DefaultAllocator (a player engine's buffer pool): only knows its allocation size.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

    private final int individualAllocationLength;

    public DefaultAllocator(int individualAllocationLength) {
        this.individualAllocationLength = individualAllocationLength;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationLength;
    }
}
