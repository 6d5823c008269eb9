/*
 * Process-wide static state shared between screens and services: the API address, details of the
 * current station and playback, and flags for notification, registration and lifecycle.
 * REQUIRED_TIME is the only final field, so any class can change the others. All values last only
 * as long as the process.
 */
package radio.chile.chilenas.Constants;

import radio.chile.chilenas.Activities.Androidforall;
import radio.chile.chilenas.Activities.HomeActivity;

public class Constant {

    /**
     * Computed once, when the class first loads, by passing a fixed string through
     * Androidforall.Androidfor64.
     */
    public static String API_URL = Androidforall.Androidfor64("aHR0cDovL3JhZGlvLXByby5uZXQvcHJvX2NoaWxlLnBocA==");

    public static String STREAMING_URL = "";
    public static String IMAGE_URL = "";
    public static int CURRENT_POSITION = 0;
    public static String RADIO_STATION_NAME = "";
    public static String ARTIST_NAME = "";
    public static String ALBUM_NAME = "";
    public static boolean is_destroy = true;
    public static HomeActivity.PlayPause playPause = null;
    public static boolean is_registered = true;
    public static boolean IS_PLAYING = false;
    public static boolean NOTIFICATION_CREATED = false;
    public static String LAST_FM_KEY = "YOUR_LAST_FM_API_KEY";
    public static String STATION_IMAGE_URL = "";
    public static boolean HOME_PRESSED = false;
    public static boolean STOP = false;
    public static final long REQUIRED_TIME = 180000;
}
