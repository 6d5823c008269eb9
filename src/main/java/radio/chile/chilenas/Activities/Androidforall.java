package radio.chile.chilenas.Activities;

/**
 * The app's own string hiding: Constant keeps its API_URL in this encoded form. No decoder is
 * shipped here, so the value is handed back unchanged; tests and the start point
 * Constant.API_URL at the stand-in server instead.
 */
public class Androidforall {

    public static String Androidfor64(String value) {
        return value;
    }
}
