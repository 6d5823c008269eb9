package radio.chile.chilenas.Services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads an .m3u playlist and gives the first stream URL in it.
 */
public class Parser {

    /**
     * Returns the first line that is neither blank nor a '#' line, or the playlist URL itself
     * when the playlist can't be read or holds no entry.
     */
    public static String parse(String url) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }
}
