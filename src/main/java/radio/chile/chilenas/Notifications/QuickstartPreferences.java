/*
 * Holds string constants named for server-token and registration status; REGISTRATION_ID is the
 * only one that is not final.
 */
package radio.chile.chilenas.Notifications;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static String REGISTRATION_ID = "registrationid";

}
