/*
 * Unit tests for OkHttpDataSource and Parser against live local HTTP servers. Every request asks
 * for position 100 and length 50, so the Range header is always sent. The first test checks that
 * unreadable URLs are refused. The second test uses its own server to check the exact Range header
 * that open sends.
 */
package radio.chile.chilenas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static radio.chile.chilenas.host.StubServer.BASE;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource.HttpDataSourceException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;

import org.junit.Test;

import radio.chile.chilenas.Services.Parser;
import radio.chile.chilenas.Utility.OkHttpDataSource;
import radio.chile.chilenas.host.StubServer;

public class OkHttpDataSourceTest {

    static DataSpec spec(String url) {
        // Position 100 and length 50 mean bytes 100 to 149.
        return new DataSpec(Uri.parse(url), 100, 50);
    }

    @Test
    public void unreadableStreamsFail() throws Exception {
        // This class has no AppTestSupport base, so it starts the server itself.
        StubServer.start();
        // Takes the 404 page's type: only its status refuses it.
        OkHttpDataSource source = new OkHttpDataSource(new OkHttpClient(), "test", "text/plain"::equals, null, null);
        assertThrows(HttpDataSourceException.class, () -> source.open(spec(BASE + "/stream/none")));
        // A playlist URL is refused as a stream as well.
        assertThrows(HttpDataSourceException.class, () -> source.open(spec(BASE + "/playlist/radio.m3u")));
        // An unreadable playlist makes parse fall back to the playlist URL itself, because the 404
        // surfaces as an IOException.
        assertEquals(BASE + "/playlist/none.m3u", Parser.parse(BASE + "/playlist/none.m3u"));
    }

    @Test
    public void aPositionIsAskedForWithRange() throws Exception {
        // Port 0 asks the system for a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] range = {null};
        server.createContext("/", exchange -> {
            range[0] = exchange.getRequestHeaders().getFirst("Range");
            // Sends 206 with -1, meaning no body, so open succeeds with an empty stream after the
            // header has been recorded.
            exchange.sendResponseHeaders(206, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpDataSource source = new OkHttpDataSource(new OkHttpClient(), "test", null, null, null);
            source.open(spec("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            // The range end is inclusive: 100 + 50 - 1 = 149.
            assertEquals("bytes=100-149", range[0]);
        } finally {
            server.stop(0);
        }
    }
}
