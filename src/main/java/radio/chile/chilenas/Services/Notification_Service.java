/*
 * Builds and posts the custom player notification, with a play/pause button and a station image.
 * Each handled intent hops to the main thread and calls CustomNotification. That method reads the
 * station name, artist, image address and playing flag from Constant and posts the notification
 * under id 2. Picasso then loads the image into the same RemoteViews and updates id 2 when the
 * image arrives. onCreate also caches the playing station from RadiophonyService and the saved
 * list, but the notification text comes from Constant.
 */
package radio.chile.chilenas.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.util.List;

import radio.chile.chilenas.Activities.PlayerActivity;
import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.R;
import radio.chile.chilenas.Utility.ListPreference;

public class Notification_Service extends IntentService {

    //for notification
    Notification foregroundNote;
    RemoteViews remoteViews;
    NotificationManager notificationmanager;
    NotificationCompat.Builder builder;
    String title = "", radio_name = "", img_url = "";
    int bigIconId = 0;
    /**
     * Static, so it is shared across all instances and overwritten by each onCreate with the
     * station that RadiophonyService reports.
     */
    public static Model_Stations data = new Model_Stations();
    public static Notification_Service service;
    List<Model_Stations> list_stations;

    public Notification_Service() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        data = RadiophonyService.getInstance().getPlayingRadioStation();
        list_stations = ListPreference.getInstance(Notification_Service.this).getList(Notification_Service.this);
        if (data != null) {
            radio_name = data.getStation_name();
            img_url = data.getImage_url();
        }
    }

    /**
     * An instance created here with new is not started by the system, so onCreate has not run on
     * it.
     */
    public static Notification_Service getInstance() {
        if (service == null) {
            service = new Notification_Service();
        }
        return service;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Builds on the main looper rather than on the worker thread. Errors, including running
        // out of memory while handling bitmaps, are printed and swallowed instead of crashing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    System.out.println("----noti send-----");
                    CustomNotification();
                } catch (OutOfMemoryError o) {
                    System.out.println("---bitmap exception----" + o);
                } catch (Exception e) {
                    System.out.println("---Service exception----" + e);
                }
            }
        });

    }

    public void CustomNotification() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.player_noti_layout);
        Intent notificationIntent = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild updates the same pending
        // broadcast instead of creating a new one.
        PendingIntent pendingIntentplaypause = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent main = new Intent(this, PlayerActivity.class);
        main.putExtra("from", "play");
        // Tapping the station image reopens PlayerActivity with the extra from set to play.
        PendingIntent pendingIntentimg = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);

        // Shows pause while playing and play otherwise, so the icon matches what a tap will do.
        if (Constant.IS_PLAYING)
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
        else
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);

        Constant.NOTIFICATION_CREATED = true;

        // The title shows the station name and the second line shows the artist, both read from
        // Constant rather than from the cached data fields.
        remoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        remoteViews.setTextViewText(R.id.tv_radiostationname, Constant.ARTIST_NAME);
        builder = new NotificationCompat.Builder(Notification_Service.this);
        foregroundNote = builder
                .setSmallIcon(R.drawable.ic_radio)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigPictureStyle())
                .build();
        // Click intents are set on the same RemoteViews object that is also used as the expanded
        // layout below.
        remoteViews.setOnClickPendingIntent(R.id.iv_station_img, pendingIntentimg);
        remoteViews.setOnClickPendingIntent(R.id.iv_playpause, pendingIntentplaypause);

        foregroundNote.bigContentView = remoteViews;
        notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 2 each time means every call replaces the single player notification instead
        // of adding another.
        notificationmanager.notify(2, foregroundNote);
        bigIconId = R.id.iv_station_img;
        // Loads asynchronously; when the image arrives, Picasso sets it on the station image view
        // and posts notification 2 again with it.
        Picasso.with(Notification_Service.this).load(Constant.IMAGE_URL).into(remoteViews, bigIconId, 2, foregroundNote);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
