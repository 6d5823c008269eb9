// Replacement for the com.vodyasov.amr stream metadata reader: reads a stream's ICY metadata on a background thread.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Reader reader;

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Stops the previous reader, if any, and starts reading the current uri. */
    public synchronized void start() {
        if (reader != null) {
            reader.cancel();
        }
        reader = new Reader(uri.toString(), listener, userAgent.getValue());
        reader.start();
    }

    private static class Reader extends Thread {

        private final String url;
        private final OnNewMetadataListener listener;
        private final String userAgent;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean canceled;
        private volatile HttpURLConnection connection;

        Reader(String url, OnNewMetadataListener listener, String userAgent) {
            super("MetadataReader");
            setDaemon(true);
            this.url = url;
            this.listener = listener;
            this.userAgent = userAgent;
        }

        void cancel() {
            canceled = true;
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setRequestProperty("Icy-MetaData", "1");
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                String metaInt = connection.getHeaderField("icy-metaint");
                if (metaInt == null || canceled) {
                    return;
                }
                byte[] audio = new byte[Integer.parseInt(metaInt.trim())];
                postHeaders(connection.getHeaderFields());
                byte[] block = new byte[255 * 16];
                String lastTitle = null;
                while (!canceled) {
                    in.readFully(audio);
                    int length = in.readUnsignedByte() * 16;
                    in.readFully(block, 0, length);
                    final String title = streamTitle(new String(block, 0, length, StandardCharsets.UTF_8));
                    if (title != null && !title.equals(lastTitle)) {
                        lastTitle = title;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled) {
                                    listener.onNewStreamTitle(url, title);
                                }
                            }
                        });
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // the stream ended or failed: stop reading
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postHeaders(Map<String, List<String>> fields) {
            final List<String> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headers.add(field.getKey() + ": " + value);
                    }
                }
            }
            final List<String> urls = values(fields, "icy-url");
            final List<String> names = values(fields, "icy-name");
            final List<String> notices = values(fields, "icy-notice1", "icy-notice2");
            final List<String> genres = values(fields, "icy-genre");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        listener.onNewHeaders(url, headers, urls, names, notices, genres);
                    }
                }
            });
        }

        private static List<String> values(Map<String, List<String>> fields, String... names) {
            List<String> values = new ArrayList<>();
            for (String name : names) {
                for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                    if (name.equalsIgnoreCase(field.getKey())) {
                        values.addAll(field.getValue());
                    }
                }
            }
            return values;
        }

        /** The text of StreamTitle='...'; in a metadata block, or null when it has none. */
        private static String streamTitle(String metadata) {
            int start = metadata.indexOf("StreamTitle='");
            if (start < 0) {
                return null;
            }
            start += "StreamTitle='".length();
            int end = metadata.indexOf("';", start);
            if (end < 0) {
                end = metadata.lastIndexOf('\'');
            }
            return end < start ? null : metadata.substring(start, end);
        }
    }
}
