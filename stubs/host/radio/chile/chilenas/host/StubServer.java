// Stand-in server for the station directory, the radio streams and Last.fm: serves stubs/data on
// 127.0.0.1 port 80 (stubs/hosts maps Last.fm's host name, ws.audioscrobbler.com, to 127.0.0.1).
package radio.chile.chilenas.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    public static final String BASE = "http://127.0.0.1";

    /**
     * One "METHOD path?query User-Agent" line per request. Kept in the system properties so that
     * every class loader (Robolectric loads this class again per sandbox) sees the same list.
     */
    @SuppressWarnings("unchecked")
    public static final List<String> REQUESTS = (List<String>) System.getProperties().computeIfAbsent(
            "stubserver.requests", k -> Collections.synchronizedList(new ArrayList<String>()));

    /** Bytes of audio between two ICY metadata blocks. */
    public static final int METAINT = 8192;
    /** A stream moves on to the next track of tracks.txt after this time. */
    public static final long TRACK_MILLIS = 20000;

    static final Path DATA = Paths.get("stubs/data");
    static final long STARTED = System.currentTimeMillis();
    static HttpServer server;

    /** Starts the server once; a port already bound (e.g. from another class loader) counts as running. */
    public static synchronized void start() throws IOException, InterruptedException {
        if (server != null)
            return;
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        created.createContext("/", StubServer::handle);
        created.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(created::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = created;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        Path file = DATA.resolve(path.substring(path.lastIndexOf('/') + 1));
        REQUESTS.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " "
                + ex.getRequestHeaders().getFirst("User-Agent"));
        try {
            if (path.matches("/stream/\\d+"))
                stream(ex, Integer.parseInt(path.substring(8)));
            else if (path.matches("/2\\.0/?"))
                lastFm(ex, query);
            else if (path.matches("/(stations\\.xml|img/\\w+\\.png|playlist/\\w+\\.m3u|hls/\\w+\\.m3u8)")
                    && Files.isRegularFile(file))
                send(ex, 200, type(path), Files.readAllBytes(file));
            else
                send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static String type(String path) {
        if (path.endsWith(".png"))
            return "image/png";
        if (path.endsWith(".xml"))
            return "text/xml; charset=utf-8";
        return path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "audio/x-mpegurl";
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Audio filler at about 16 KB/s until the client goes; with "Icy-MetaData: 1" an ICY block after every METAINT bytes. */
    static void stream(HttpExchange ex, int number) throws IOException {
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (meta)
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        byte[] audio = new byte[2048];
        for (int i = 0; i < audio.length; i++)
            audio[i] = (byte) (i * 7);
        String sent = "";
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (long written = audio.length; ; written += audio.length) {
                out.write(audio);
                if (meta && written % METAINT == 0) {
                    String title = title(number);
                    // A zero length byte when the title has not changed since the last block.
                    out.write(title.equals(sent) ? new byte[1] : metaBlock(title));
                    sent = title;
                }
                out.flush();
                Thread.sleep(125);
            }
        } catch (IOException | InterruptedException e) {
            // the client disconnected
        }
    }

    static byte[] metaBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(UTF_8);
        int length = Math.min((text.length + 15) / 16, 255);
        byte[] block = new byte[1 + length * 16];
        block[0] = (byte) length;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, length * 16));
        return block;
    }

    /** The "Artist - Song" now on stream number; each stream starts at another track. */
    static String title(int number) throws IOException {
        List<String[]> tracks = tracks();
        return tracks.get((int) (((System.currentTimeMillis() - STARTED) / TRACK_MILLIS + number) % tracks.size()))[0];
    }

    /** Lines of tracks.txt: "Artist - Song" or "Artist - Song | Album | image URL" (a Last.fm catalogue entry). */
    static List<String[]> tracks() throws IOException {
        List<String[]> tracks = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve("tracks.txt"), UTF_8))
            if (!line.isBlank())
                tracks.add(line.trim().split("\\s*\\|\\s*"));
        return tracks;
    }

    /** track.getinfo: the album with three image sizes for a catalogued track, Last.fm's error JSON otherwise. */
    static void lastFm(HttpExchange ex, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8).trim());
        }
        String body = "{\"error\":6,\"message\":\"Track not found\"}";
        int code = 200;
        if (params.getOrDefault("api_key", "").isEmpty()) {
            body = "{\"error\":10,\"message\":\"Invalid API key - You must be granted a valid key by last.fm\"}";
            code = 403;
        } else {
            for (String[] track : tracks()) {
                String[] artistSong = track[0].split("\\s+-\\s+", 2);
                if (track.length == 3 && artistSong[0].equalsIgnoreCase(params.get("artist"))
                        && artistSong[1].equalsIgnoreCase(params.get("track"))) {
                    String images = "";
                    for (String size : new String[]{"small", "medium", "large"})
                        images += (images.isEmpty() ? "" : ",") + "{\"#text\":" + json(track[2]) + ",\"size\":\"" + size + "\"}";
                    body = "{\"track\":{\"name\":" + json(artistSong[1]) + ",\"artist\":{\"name\":" + json(artistSong[0])
                            + "},\"album\":{\"artist\":" + json(artistSong[0]) + ",\"title\":" + json(track[1])
                            + ",\"image\":[" + images + "]}}}";
                    break;
                }
            }
        }
        send(ex, code, "application/json", body.getBytes(UTF_8));
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
