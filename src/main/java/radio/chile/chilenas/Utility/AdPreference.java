/*
 * Stores ad-timing values in the app's default SharedPreferences through one shared instance: an
 * int under "time" and a long under "prev", plus a read of the int "count". Each value defaults to
 * 0 when absent, and each write commits synchronously.
 */
package radio.chile.chilenas.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {
    private static AdPreference instance;
    private SharedPreferences mPreferences;
    private  SharedPreferences.Editor editor;
    Context context;
    private AdPreference(Context context) {
        // With a null context both fields stay null, and getInstance replaces this instance on its
        // next call.
        if (context == null) {
            return;
        }
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    // Singleton; recreated when the previous instance has no context
    public static AdPreference getInstance(Context context) {
        if (instance == null || instance.context==null) {
            instance = new AdPreference(context);
        }
        return instance;
    }
    public void ClearPref()
    {
        // Wipes every key in the default preferences file, including keys that other classes
        // write.
        editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }
    public void save_time(int time)
    {
        editor = mPreferences.edit();
        editor.putInt("time",time);
        editor.commit();
    }
    public int get_saved_time()
    {
        return mPreferences.getInt("time", 0);
    }

    public void save_prev_time(long time)
    {
        editor = mPreferences.edit();
        editor.putLong("prev",time);
        editor.commit();
    }
    public long get_prev_time()
    {
        return mPreferences.getLong("prev", 0);
    }
    public int Getcount() {

        // MyPreference.setCount writes this same key.
        return mPreferences.getInt("count", 0);

    }
}
