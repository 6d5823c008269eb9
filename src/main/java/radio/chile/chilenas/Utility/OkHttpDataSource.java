/*
 * Adapts OkHttp to ExoPlayer's HttpDataSource contract of open, then any number of reads, then
 * close. open builds a GET with the user agent, optional cache control and an optional Range
 * header, runs it synchronously, and refuses a non-success status or a content type the predicate
 * rejects. It keeps the response and its byte stream in fields that read consumes and
 * closeResponse clears. The optional TransferListener is told of the start, each chunk of bytes,
 * and the end.
 */
package radio.chile.chilenas.Utility;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the stream for ExoPlayer with OkHttp; RadiophonyService hands it to
 * DefaultUriDataSource for http and https stations.
 */
public class OkHttpDataSource implements HttpDataSource {

    private final OkHttpClient client;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final TransferListener listener;
    private final CacheControl cacheControl;

    /**
     * Per-open state: dataSpec is kept for the exceptions read throws, and response and
     * responseByteStream are null before open and after close.
     */
    private DataSpec dataSpec;
    private Response response;
    private InputStream responseByteStream;

    /**
     * contentTypePredicate, listener and cacheControl may be null: no content type check, nobody
     * told of transfers, OkHttp's default caching.
     */
    public OkHttpDataSource(OkHttpClient client, String userAgent, Predicate<String> contentTypePredicate,
                            TransferListener listener, CacheControl cacheControl) {
        this.client = client;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        Request.Builder request = new Request.Builder()
                .url(dataSpec.uri.toString())
                .header("User-Agent", userAgent);
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        // Only a part of the stream is asked for with a Range header, e.g. position 100 and
        // length 50 give "bytes=100-149".
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNBOUNDED) {
            // With length unbounded the range stays open-ended, e.g. position 100 gives
            // "bytes=100-".
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNBOUNDED) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            request.header("Range", range);
        }

        try {
            // execute blocks the calling thread until the headers arrive, so open must not run on
            // the main thread.
            response = client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }

        if (!response.isSuccessful()) {
            int code = response.code();
            // The body is closed before throwing, which releases the connection. Because this
            // clears responseByteStream, a later close() does nothing.
            closeResponse();
            throw new HttpDataSourceException("Response code " + code + " for " + dataSpec.uri, dataSpec);
        }

        MediaType mediaType = response.body().contentType();
        String contentType = mediaType == null ? null : mediaType.toString();
        // The predicate receives null when the server sends no Content-Type.
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            closeResponse();
            throw new HttpDataSourceException("Invalid content type " + contentType + " for " + dataSpec.uri, dataSpec);
        }

        long contentLength = response.body().contentLength();
        responseByteStream = response.body().byteStream();
        if (listener != null) {
            listener.onTransferStart();
        }
        // OkHttp reports an unknown length as -1, which is translated to ExoPlayer's
        // LENGTH_UNBOUNDED.
        return contentLength == -1 ? C.LENGTH_UNBOUNDED : contentLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        int read;
        try {
            read = responseByteStream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }
        if (read == -1) {
            // The stream's -1 is turned into ExoPlayer's end-of-input result, and the listener
            // hears of no bytes in that case.
            return C.RESULT_END_OF_INPUT;
        }
        if (listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() {
        // Only an open source has a transfer to end; a failed open already closed its response.
        if (responseByteStream != null) {
            closeResponse();
            if (listener != null) {
                listener.onTransferEnd();
            }
        }
    }

    @Override
    public String getUri() {
        // Returns the URL of the request that produced the response, which after OkHttp follows
        // redirects is the final one. It is null before open and after close or a failed open.
        return response == null ? null : response.request().url().toString();
    }

    private void closeResponse() {
        response.body().close();
        response = null;
        responseByteStream = null;
    }
}
