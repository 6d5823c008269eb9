// Stand-in for ExoPlayer r1's DefaultUriDataSource (a player engine's source chooser): hands http/https URIs to the given source, refuses others.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;

public class DefaultUriDataSource implements UriDataSource {

    private final UriDataSource httpDataSource;
    private UriDataSource dataSource;

    public DefaultUriDataSource(Context context, TransferListener listener, UriDataSource httpDataSource) {
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Non-http schemes throw here; ExoPlayer's class opens file, asset and content URIs itself
        // and passes others to the http source.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IOException("Unsupported scheme: " + scheme);
        }
        dataSource = httpDataSource;
        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return dataSource.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }

    @Override
    public String getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }
}
