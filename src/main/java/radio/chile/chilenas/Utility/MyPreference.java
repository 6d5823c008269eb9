/*
 * Keeps the user's favorite stations as a Gson JSON array under "favorite" in the default
 * SharedPreferences, plus an int under "count", through one shared instance. addFavorite and
 * removeFavorite each read the stored list with getFavorites, change it in memory and write it all
 * back through saveFavorites. Every change is therefore a full read-modify-write with a
 * synchronous commit, and isFavorite reads the list the same way.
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

public class MyPreference {
    private static final String FAVORITES = "favorite";
    private static MyPreference instance;
    private SharedPreferences mPreferences;
    private  SharedPreferences.Editor editor;
    private int count=0;
    public int getCount() {
        // Defaults to 1 when unset, while AdPreference.Getcount reads the same key with a default
        // of 0.
        return mPreferences.getInt("count", 1);

    }

    public void setCount(int  count) {
        editor = mPreferences.edit();
        editor.putInt("count",count);
        editor.commit();
    }

    private Context context;
    private MyPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    // Singleton; recreated when the previous instance has no context
    public static MyPreference getInstance(Context context) {
        if (instance == null || instance.context==null) {
            instance = new MyPreference(context);
        }
        return instance;
    }
    public void saveFavorites(Context context, List<Model_Stations> favorites) {

        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");

        editor = mPreferences.edit();
        editor.putString(FAVORITES, gson.toJson(favorites));
        editor.commit();
    }

    public void addFavorite(Context context, Model_Stations product) {
        List<Model_Stations> favorites = getFavorites(context);
        // getFavorites returns null when nothing is stored, so the first favorite starts a fresh
        // list. No duplicate check is made, so adding the same station twice stores it twice.
        if (favorites == null)
            favorites = new ArrayList<Model_Stations>();
        favorites.add(product);
        saveFavorites(context, favorites);
    }
    public boolean isFavorite(Model_Stations product)
    {
        // Uses the context kept at construction; ArrayList.contains decides membership through
        // Model_Stations.equals.
        ArrayList<Model_Stations> myfav=getFavorites(context);
        if(myfav!=null)
        {
            if(myfav.contains(product))
            {
                return true;
            }
        }
        return false;
    }
    public void removeFavorite(Context context, Model_Stations product) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            // Removes only the first element equal to product; if none matches, the unchanged list
            // is still saved again.
            favorites.remove(product);
            Log.d("favorite lis", favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<Model_Stations> getFavorites(Context context) {
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,
                    Model_Stations[].class);

            return new ArrayList<>(Arrays.asList(favoriteItems));
        } else
            return null;
    }
}
