// Stand-in for ExoPlayer r1's TransferListener (a player engine's bandwidth meter hook): hears a source's transfers.
package com.google.android.exoplayer.upstream;

public interface TransferListener {

    void onTransferStart();

    void onBytesTransferred(int bytesTransferred);

    void onTransferEnd();
}
