/*
 * Persists a list of stations as one Gson JSON array under "mylist" in the default
 * SharedPreferences, through one shared instance. SaveList replaces the whole stored list with a
 * synchronous commit. getList rebuilds it as a modifiable ArrayList, or returns null if nothing
 * has been saved yet.
 */
package radio.chile.chilenas.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import radio.chile.chilenas.Model.Model_Stations;

public class ListPreference {
    private static final String LIST = "mylist";
    private static ListPreference instance;
    private SharedPreferences mPreferences;
    private  SharedPreferences.Editor editor;
    private Context context;
    private ListPreference(Context context) {
        // A null context leaves the preferences unset, so getInstance builds a new instance next
        // time.
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    // Singleton; recreated when the previous instance has no context
    public static ListPreference getInstance(Context context) {
        if (instance == null || instance.context==null) {
            instance = new ListPreference(context);
        }
        return instance;
    }

    public void SaveList(Context context, List<Model_Stations> Slist) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");

        editor = mPreferences.edit();
        // Rewrites the whole list on each call; an empty list is stored as "[]", which getList
        // later returns as an empty list rather than null.
        editor.putString(LIST, gson.toJson(Slist));
        editor.commit();
    }


    public ArrayList<Model_Stations> getList(Context context) {
        // Checking contains first lets callers tell a list that was never saved (null) from a
        // saved empty list.
        if (mPreferences.contains(LIST)) {
            String jsonList = mPreferences.getString(LIST, null);
            Gson gson = new Gson();
            Model_Stations[] stations = gson.fromJson(jsonList,
                    Model_Stations[].class);

            // Arrays.asList is fixed-size; copying into an ArrayList allows add and remove.
            return new ArrayList<>(Arrays.asList(stations));
        } else
            return null;
    }

}
