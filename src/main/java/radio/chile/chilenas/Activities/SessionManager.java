/*
 * Wraps the private preferences file "Lockscreen1" with getters and setters for a login flag, a
 * first-launch flag and free string entries. The single editor is created in the constructor, and
 * each setter commits synchronously, so its value is written before the setter returns.
 */
package radio.chile.chilenas.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class SessionManager {
    /**
     * Privacy reads this flag, which defaults to false, and treats true as meaning the privacy
     * page was accepted.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
// Shared Preferences
SharedPreferences pref;
SharedPreferences.Editor editor;
Context _context;

// Shared pref mode
int PRIVATE_MODE = Context.MODE_PRIVATE;

// Shared preferences file name
private static final String PREF_NAME = "Lockscreen1";

private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

private static String TAG = SessionManager.class.getSimpleName();

// Constructor
public SessionManager(Context context) {
    this._context = context;
    pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    editor = pref.edit();
}

/**
 * Create login session
 * */
public void setLogin(boolean isLoggedIn) {

    editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

    // commit changes
    editor.commit();

    Log.d(TAG, "User login session modified!");
}
/**
 * Stores every key/value pair of the map
 * */
public void setSession(HashMap<String, String> arrayID) {
    // Puts every map entry and then commits once; keys that already exist are overwritten.
    for (String key : arrayID.keySet()) {
        String value = arrayID.get(key);
        editor.putString(key, value);
    }
    editor.commit();
}
public void setOneSession(String type, String value) {
    editor.putString(type, value);
    editor.commit();
}
public String  getSession(String id) {
    // Returns null for an id that was never stored.
    return pref.getString(id, null);
}

/**
 * get login session
 */
public boolean isLoggedIn(){
    return pref.getBoolean(KEY_IS_LOGGEDIN, false);
}

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, false);
    }

}
