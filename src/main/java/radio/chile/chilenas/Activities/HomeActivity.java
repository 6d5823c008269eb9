/*
 * Shows the fetched station list by reusing FavouriteActivity and overriding its hooks. The
 * constructor marks screens as coming from "home", SetAdapter loads from the API instead of saved
 * favourites, and the menu opens favourites or settings. It also registers a receiver for the
 * notification's play/pause broadcast, which toggles playback through RadiophonyService and then
 * restarts Notification_Service so that the notification redraws.
 */
package radio.chile.chilenas.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.R;
import radio.chile.chilenas.Services.Notification_Service;
import radio.chile.chilenas.Services.RadiophonyService;

/**
 * Home screen: the station list from Constant.API_URL. It is the favourites screen fed by
 * CallApi/Parse instead of the saved favourites, with a menu to favourites and settings.
 */
public class HomeActivity extends FavouriteActivity {

    public HomeActivity() {
        // Set before any lifecycle hook runs, so the inherited code sees "home". The tests show
        // tapped rows opening the player with this as the "from" extra.
        from = "home";
    }

    @Override
    public void RegisterReciever() {
        // Kept in a static, so that onDestroy unregisters the very instance registered here.
        Constant.playPause = new PlayPause();
        registerReceiver(Constant.playPause, new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(Constant.playPause);
    }

    @Override
    public void SetupToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void SetAdapter() {
        // The rows are filled when CallApi's answer arrives. A failed fetch leaves the list empty.
        CallApi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favourites) {
            startActivity(new Intent(this, FavouriteActivity.class));
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The notification's play/pause button while the player screen is closed; the open player
     * handles it itself.
     */
    public class PlayPause extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while Constant.is_destroy is true, meaning the player screen is not open
            // to handle the button.
            if (!Constant.is_destroy) {
                return;
            }
            if (Constant.IS_PLAYING) {
                RadiophonyService.getInstance().pause();
                RadiophonyService.mediaPlayer.stop();
            } else {
                RadiophonyService.getInstance().PlayStation();
                RadiophonyService.mediaPlayer.start();
            }
            // Flipped after acting, so IS_PLAYING now records the new state that the notification
            // will show.
            Constant.IS_PLAYING = !Constant.IS_PLAYING;
            // Restarting the service makes the notification show the play or pause icon for the
            // flipped state.
            startService(new Intent(HomeActivity.this, Notification_Service.class));
        }
    }
}
