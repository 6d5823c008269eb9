/*
 * Runs the radio player screen for the station at Constant.CURRENT_POSITION, in a station list
 * chosen by the launching intent, and controls playback through the RadiophonyService singleton.
 * Playback flag, stream URL, image URL, station name and track names live in static Constant
 * fields that are shared with the services, and Notification_Service is started again after each
 * change to them. onCreate must bind views and load the list before SetMusicData, which reads
 * both. Stream titles arrive through a metadata listener and are split into artist and title, and
 * that pair feeds a web lookup for album art.
 */
package radio.chile.chilenas.Activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.R;
import radio.chile.chilenas.Services.Notification_Service;
import radio.chile.chilenas.Services.RadiophonyService;
import radio.chile.chilenas.Utility.Blur;
import radio.chile.chilenas.Utility.ListPreference;
import radio.chile.chilenas.Utility.MyPreference;
import radio.chile.chilenas.Utility.SleepCounter;

/**
 * Handles the five player buttons through onClick, and holds two receivers: PlayPause for the
 * play/pause broadcast and SleeperTimeBroadcast for the end of the sleep timer.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView iv_station, iv_forward, iv_backward, iv_fav, iv_alarm, iv_background;
    ImageView iv_playpause, removeads;
    TextView tv_station_name, tv_artist, tv_album;
    Toolbar toolbar;
    PlayPause reciever_playpause;
    Model_Stations station;
    /**
     * Static, so the value is shared by every instance; onCreate reads it to choose between the
     * layout with a banner and the layout without one.
     */
    public static boolean isAdShown = true;
    List<Model_Stations> list_stations;
    /**
     * SetMetaData compares this with KITKAT, and stream metadata is read only on newer releases.
     */
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private AdView adView;
    SleeperTimeBroadcast mSTimeBroadcast;
    public static String MESSAGE_TIMER = "player";
    /**
     * Action of the global broadcast that PlayPause answers by toggling playback, just as the
     * on-screen button does.
     */
    public static String RECIEVER_NOTI_PLAYPAUSE = "hello1";

    /**
     * Besides closing the screen, marks Constant.is_destroy true and starts Notification_Service
     * again; the toolbar arrow also comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.is_destroy = true;
        Intent serviceIntent = new Intent(this, Notification_Service.class);
        startService(serviceIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The completion callback is empty, so nothing below waits for initialization to finish
        // before the ad is requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Only the music_player layout holds the adView, so adView is looked up and loaded only in
        // this branch and stays null otherwise.
        if (isAdShown) {

            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

            setContentView(R.layout.music_player);

            adView = findViewById(R.id.adView);
            // Requests from devices whose ids are added with addTestDevice receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("3DF5C31B8582C76B1CFA6A4B92E758A0")
                    .addTestDevice("2C41735067431A129BCC5C3B5BB9456A")
                    .build();
            adView.loadAd(adRequest);

            // The banner is made visible only once an ad has loaded; failures, opens and closes
            // leave it as the layout set it.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

        } else {

            setContentView(R.layout.music_player_no_ads);

        }

        // init must run first because every later step reads the bound views, and GetStationList
        // must precede SetMusicData, which indexes list_stations at CURRENT_POSITION.
        init();

        SetToolBar();

        RegisterReciever();

        GetStationList();

        SetListeners();

        SetMusicData();

        // The view with id relative is shown only on screens of the large size class; on other
        // sizes it keeps the visibility from the layout.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            RelativeLayout relative = findViewById(R.id.relative);
            relative.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unregisters both receivers: the global one from RegisterReciever and the local one created
     * in the latest onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.is_destroy = true;
        unregisterReceiver(reciever_playpause);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The receiver of the last resume is unregistered first, so one at most stays registered.
        if (mSTimeBroadcast != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        Constant.HOME_PRESSED = false;
        // The sleep timer receiver is registered only while a timer is active (count 1). Its
        // filter takes MESSAGE_TIMER, which SleepCounter sends when the timer ends.
        if (MyPreference.getInstance(PlayerActivity.this).getCount()==1){
            IntentFilter mIFilter = new IntentFilter(MESSAGE_TIMER);

            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, mIFilter);
        }
    }

    /**
     * Binds the views and clears Constant.is_destroy, so the flag reads false while the screen is
     * alive; onBackPressed and onDestroy set it back to true.
     */
    public void init() {
        toolbar = findViewById(R.id.toolbar);
        iv_station = findViewById(R.id.iv_station);
        iv_background = findViewById(R.id.iv_background);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_artist = findViewById(R.id.tv_artist);
        iv_playpause = findViewById(R.id.iv_playupause);
        iv_forward = findViewById(R.id.iv_forward);
        iv_backward = findViewById(R.id.iv_backward);
        iv_fav = findViewById(R.id.iv_fav);
        iv_alarm = findViewById(R.id.iv_alarm);
        tv_album = findViewById(R.id.tv_album);
        Constant.is_destroy = false;
    }

    public void SetToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.WHITE);

        // The navigation arrow calls onBackPressed, so it also sets is_destroy and starts
        // Notification_Service.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(getResources().getString(R.string.radio_name));
    }

    public void SetListeners() {
        iv_playpause.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_backward.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        Constant.is_destroy = false;
    }

    /**
     * The "from" extra picks the list: "play" uses the full list and restores the text views from
     * the Constant values stored earlier, "fav" uses the saved favorites, and any other value uses
     * the full list.
     */
    public void GetStationList() {
        // The extra must be present; a missing extra gives null here and the comparison below
        // throws.
        String from = getIntent().getStringExtra("from");

        if (from.equalsIgnoreCase("play")) {

            list_stations = ListPreference.getInstance(this).getList(this);
            tv_artist.setText(Constant.ARTIST_NAME);
            tv_album.setText(Constant.ALBUM_NAME);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            Constant.STOP=true;
            Log.d("hello", "null");

        } else if (from.equalsIgnoreCase("fav")) {
            list_stations = MyPreference.getInstance(this).getFavorites(this);
        } else {
            list_stations = ListPreference.getInstance(this).getList(this);
        }

    }

    /**
     * Takes the station from RadiophonyService; when it returns null, nothing on the screen
     * changes.
     */
    public void SetMusicData() {
        station = RadiophonyService.getInstance().getPlayingRadioStation();

        if (station != null) {

            // Both branches load the artwork, set the star and start metadata; the paused branch
            // also pauses the service and stops its media player, so the play icon matches real
            // playback.
            if (Constant.IS_PLAYING) {
                iv_playpause.setImageResource(R.drawable.pause_btn);
                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                // The same URL is loaded twice, sharp into iv_station and passed through Blur into
                // iv_background.
                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);

                // CURRENT_POSITION must be a valid index into list_stations, which for "fav" is
                // the favorites list and not the full list.
                if (MyPreference.getInstance(this).isFavorite(list_stations.get(Constant.CURRENT_POSITION)))
                    iv_fav.setImageResource(R.drawable.star_fill);
                else
                    iv_fav.setImageResource(R.drawable.star);

                SetMetaData(Constant.STREAMING_URL);

            } else {
                iv_playpause.setImageResource(R.drawable.play_btn);
                RadiophonyService.getInstance().pause();
                RadiophonyService.mediaPlayer.stop();
                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);

                if (MyPreference.getInstance(this).isFavorite(list_stations.get(Constant.CURRENT_POSITION)))
                    iv_fav.setImageResource(R.drawable.star_fill);
                else
                    iv_fav.setImageResource(R.drawable.star);

                SetMetaData(Constant.STREAMING_URL);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.sharemenu, menu);
        MenuItem mItem = menu.findItem(R.id.action_share);

        // Returning false lets the click continue on to the normal menu handling after Share runs.
        mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_share) {
                    Share();
                }
                return false;
            }
        });

        return true;
    }

    public void Share() {
        String station = tv_station_name.getText().toString();
        String artist = tv_artist.getText().toString().trim()+" - "+tv_album.getText().toString().trim();
        String shareBody = " I am Listening to " + artist + " on " + station;

        shareBody += ".You too can listen by using this app: https://play.google.com/store/apps/details?id=radio.chile.chilenas";

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser lets the user pick which app sends the plain text.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    public void RegisterReciever() {
        reciever_playpause = new PlayPause();
        // Registered with the context rather than LocalBroadcastManager, so broadcasts with this
        // action are received from outside this process as well.
        registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
    }

    public class PlayPause extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Constant.IS_PLAYING);
            HandlePlayPause();
        }
    }

    /**
     * Above KITKAT, starts the metadata manager on the stream URI with a Windows Media Player user
     * agent and applies each new title; on older releases it shows the station name from the list
     * and clears artist and album.
     */
    public void SetMetaData(String streamingURL) {
        if (currentapiVersion > Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse(streamingURL);

            OnNewMetadataListener oMetadataListener = new OnNewMetadataListener() {

                @Override
                public void onNewHeaders(String url, List<String> headers,
                                         List<String> urls,
                                         List<String> names, List<String> notices, List<String> genres) {
                    // unused usually

                }

                @Override
                public void onNewStreamTitle(String url, String title) {
                    // URI the same as that given to setUri();
                    // title full title from meta

                    Log.d("title2", title);

                    // The regex removes each http or https address together with one trailing
                    // whitespace character; both branches then drop the text "StreamUrl=", so
                    // "StreamUrl=Artist - Song" becomes "Artist - Song".
                    if (title.contains("http")) {
                        title = title.replaceAll("https?://\\S+\\s?", "");
                        Log.d("title", title);
                        if (title.contains("StreamUrl=")){
                            title = title.replace("StreamUrl=", "");
                            Log.d("title1", title);
                        }

                    } else {
                        if (title.contains("StreamUrl=")){
                            title = title.replace("StreamUrl=", "");
                        }
                    }

                    // Titles that arrive while playback is off are ignored and leave the screen
                    // unchanged.
                    if (Constant.IS_PLAYING) {

                        tv_station_name.setText(Constant.RADIO_STATION_NAME);

                        Intent serviceIntent = new Intent(PlayerActivity.this, Notification_Service.class);
                        startService(serviceIntent);
                        if (title.contains("-")) {
                            // The title is split at the first hyphen only, and spaces are kept:
                            // "Artist - Song" gives "Artist " and " Song", while "A-B-C" gives "A"
                            // and "B-C". The trimming happens later, in AlbumArtParsing.
                            String artist_title = title.substring(0, title.indexOf('-'));
                            String album_title = title.substring(title.indexOf('-') + 1, title.length());
                            Constant.ARTIST_NAME = artist_title;
                            Constant.ALBUM_NAME = album_title;
                            tv_artist.setText(artist_title);
                            tv_album.setText(album_title);
                            try {
                                AlbumArtParsing(artist_title, album_title);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A title with no hyphen clears both text fields and does not trigger
                            // the art lookup.
                            tv_artist.setText("");
                            tv_album.setText("");
                        }
                    }
                }
            };

            AudiostreamMetadataManager.getInstance()
                    .setUri(uri)
                    .setOnNewMetadataListener(oMetadataListener)
                    .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER)
                    .start();
        } else {
            tv_station_name.setText(list_stations.get(Constant.CURRENT_POSITION).getStation_name());
            tv_artist.setText("");
            tv_album.setText("");
        }
    }

    /**
     * Trims both parts and URL-encodes them as UTF-8, so "Los Prisioneros" becomes
     * "Los+Prisioneros". It then posts a track.getinfo request asynchronously, and a successful
     * reply may replace the artwork. Java always supports UTF-8, so the declared exception is not
     * expected in practice.
     */
    private void AlbumArtParsing(String artist, String album) throws UnsupportedEncodingException {
        String artist_name = artist.trim();
        String album_name = album.trim();
        String ARTIST = URLEncoder.encode(artist_name, "UTF-8");
        String ALBUM = URLEncoder.encode(album_name, "UTF-8");

        // The part after the hyphen is sent as the track parameter, and the key is taken from
        // Constant.LAST_FM_KEY.
        String URL = "http://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key=" + Constant.LAST_FM_KEY + "&artist=" + ARTIST + "&track=" + ALBUM + "&format=json";
        // logged without the API key
        String logUrl = "http://ws.audioscrobbler.com/2.0/?method=track.getinfo&artist=" + ARTIST + "&track=" + ALBUM + "&format=json";
        System.out.println("---apiUrl----" + logUrl);

        Log.d("apiUrl", logUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URL, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("----response album art 111----" + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String trackData = jsonObject.getString("track");
                    JSONObject trackVal = new JSONObject(trackData);
                    // The raw track JSON text is checked for "album" first; a track without album
                    // data leaves the artwork unchanged.
                    if (trackData.contains("album")) {
                        String albumData = trackVal.getString("album");
                        JSONObject albumVal = new JSONObject(albumData);
                        JSONArray jsonArray = albumVal.getJSONArray("image");
                        // Takes the third entry of the image array; an array with fewer entries
                        // throws JSONException, which sends control to the catch path.
                        JSONObject val = jsonArray.getJSONObject(2);
                        String img_track = val.getString("#text");

                        // New art is applied only while a station is set and the URL is non-empty,
                        // and it is stored in Constant.IMAGE_URL so later screens and services
                        // reuse it.
                        if (station != null) {
                            if (!img_track.isEmpty()) {

                                Constant.IMAGE_URL = img_track;
                                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                                Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                                Intent serviceIntent = new Intent(PlayerActivity.this, Notification_Service.class);
                                startService(serviceIntent);
                            }
                        }
                        System.out.println("----response album art----" + img_track);
                    }
                } catch (JSONException e) {
                    // On any JSON error, such as a missing track key or a short image array, the
                    // current Constant.IMAGE_URL is reloaded and Notification_Service is started.
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                    Intent serviceIntent = new Intent(PlayerActivity.this, Notification_Service.class);
                    startService(serviceIntent);
                    e.printStackTrace();
                }
            }

            // HTTP failures leave the artwork and Constant.IMAGE_URL unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view id; the IOException that SetPrevious declares is caught
        // and printed here.
        switch (v.getId()) {

            case R.id.iv_alarm:

                SetAlarm();

                break;

            case R.id.iv_backward:

                try {
                    SetPrevious();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.iv_fav:

                AddFavourite();

                break;

            case R.id.iv_forward:

                SetNext();

                break;

            case R.id.iv_playupause:

                HandlePlayPause();

                break;
        }

    }

    /**
     * Toggles playback on Constant.IS_PLAYING. When playing, it pauses the service, stops the
     * player and clears the flag. Otherwise it calls PlayStation, starts the player, restarts
     * metadata on Constant.STREAMING_URL and sets the flag. The flag changes only after the player
     * calls, and both branches start Notification_Service.
     */
    public void HandlePlayPause() {
        if (Constant.IS_PLAYING) {
            RadiophonyService.getInstance().pause();
            RadiophonyService.mediaPlayer.stop();
            iv_playpause.setImageResource(R.drawable.play_btn);
            Constant.IS_PLAYING = false;
            Intent serviceIntent = new Intent(this, Notification_Service.class);
            startService(serviceIntent);
        } else {
            RadiophonyService.getInstance().PlayStation();
            RadiophonyService.mediaPlayer.start();
            iv_playpause.setImageResource(R.drawable.pause_btn);
            SetMetaData(Constant.STREAMING_URL);
            Constant.IS_PLAYING = true;
            Intent serviceIntent = new Intent(this, Notification_Service.class);
            startService(serviceIntent);
        }
    }

    /**
     * Opens SleeperActivity; when the user returns, onResume registers the timer receiver if the
     * stored count is 1.
     */
    public void SetAlarm() {
        Intent intent = new Intent(this, SleeperActivity.class);
        startActivity(intent);
    }

    /**
     * Moves to the next station and wraps at the end: with 5 stations, position 4 gives 5, which
     * is at least 5, so it becomes 0. list_stations must not be empty, because get(0) on an empty
     * list throws.
     */
    public void SetNext() {

        int position = Constant.CURRENT_POSITION + 1;

        if (position >= list_stations.size()) {
            position = 0;
            Constant.CURRENT_POSITION = 0;
        }
        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();

        String streamingURL = list_stations.get(position).getStreaming_url();
        // Stations whose URL ends in .m3u8 hide the artist and album fields; all other stations
        // show them.
        if (streamingURL.endsWith(".m3u8")) {
            tv_artist.setVisibility(View.GONE);
            tv_album.setVisibility(View.GONE);
        } else {
            tv_artist.setVisibility(View.VISIBLE);
            tv_album.setVisibility(View.VISIBLE);
        }

        // STREAMING_URL is already updated when PlayStation is called, while CURRENT_POSITION,
        // IMAGE_URL and the station name are updated after it.
        RadiophonyService.getInstance().PlayStation();
        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        // Two toggles in a row flip IS_PLAYING twice: a station that was playing is stopped and
        // then started again, and a paused one is started and then stopped. SetMusicData then
        // redraws the screen for the new position.
        HandlePlayPause();


        HandlePlayPause();
        SetMusicData();
        Intent serviceIntent = new Intent(this, Notification_Service.class);
        startService(serviceIntent);
    }

    /**
     * Moves to the previous station and wraps at the start: with 5 stations, position 0 gives -1,
     * which becomes 4. The steps after that follow SetNext.
     */
    public void SetPrevious() throws IOException {
        int position = Constant.CURRENT_POSITION - 1;

        if (position < 0) {
            position = list_stations.size() - 1;
            Constant.CURRENT_POSITION = position;
        }
        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();

        String streamingURL = list_stations.get(position).getStreaming_url();
        if (streamingURL.endsWith(".m3u8")) {
            tv_artist.setVisibility(View.GONE);
            tv_album.setVisibility(View.GONE);
        } else {
            tv_artist.setVisibility(View.VISIBLE);
            tv_album.setVisibility(View.VISIBLE);
        }

        RadiophonyService.getInstance().PlayStation();
        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        HandlePlayPause();


        HandlePlayPause();
        SetMusicData();
        Intent serviceIntent = new Intent(this, Notification_Service.class);
        startService(serviceIntent);
    }

    /**
     * Toggles the current station's favorite membership and swaps the star icon to match.
     */
    public void AddFavourite() {

        if (MyPreference.getInstance(this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
            iv_fav.setImageResource(R.drawable.star);
            MyPreference.getInstance(this).removeFavorite(this, list_stations.get(Constant.CURRENT_POSITION));
        } else {
            iv_fav.setImageResource(R.drawable.star_fill);
            MyPreference.getInstance(this).addFavorite(this, list_stations.get(Constant.CURRENT_POSITION));
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Registered in onResume for MESSAGE_TIMER; when SleepCounter.timer_finished is set, it
     * removes the notification, finishes every activity in the task and ends the process;
     * otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (SleepCounter.timer_finished) {

                clearNotification();
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!","finish!");
            }
        }
    }

    public void clearNotification() {

        NotificationManager clearNotifi = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels only the notification that was posted with id 2.
        clearNotifi.cancel(2);

    }
}
