/*
 * Plays one radio station stream at a time. Stream URLs ending in .m3u8 go to a shared
 * MediaPlayer; other URLs go to an ExoPlayer fed over OkHttp. initialize must first store the
 * context and station in static fields. Each start command then runs ProgressTask, which resolves
 * the station URL off the main thread, saves it in Constant.STREAMING_URL and prepares a player;
 * its onPostExecute takes a Wi-Fi lock and starts playback. PlayStation replays that saved URL
 * after pause or a regained audio focus. playNext and playprevious switch stations directly on the
 * calling thread.
 */
package radio.chile.chilenas.Services;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.Utility.OkHttpDataSource;

public class RadiophonyService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared with other classes through this static field. stop and onDestroy release and null it,
     * and onCreate or onStartCommand create a new one, so callers must expect null between those
     * points.
     */
    public static ExoPlayer exoPlayer;
    private static Context context;
    /**
     * Replaced on every ExoPlayer prepare, so Mute and Play only reach the stream prepared most
     * recently.
     */
    private static MediaCodecAudioTrackRenderer audioRenderer;
    /**
     * A single instance created with the class and reused across stations and service lifetimes:
     * it is reset before each new data source rather than released.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by initialize, playNext and playprevious, and returned by getPlayingRadioStation; both
     * tasks return false while it is null.
     */
    private static Model_Stations station;
    private static RadiophonyService service = null;
    public static int list;
    public static int count;
    private static final int NOTIFICATION_ID = 1;
    private AudioManager mAudioManager;
    /**
     * Holds the last stream URL used: ProgressTask copies it from the station, PlayCurrentTask
     * from Constant.STREAMING_URL, and playNext and playprevious from the new station.
     */
    public static String url = "";
    /**
     * At most one lock is held at a time, because each success path and stop release the previous
     * lock before creating another.
     */
    private WifiManager.WifiLock wifiLock;
    private static int inwhich;
    /**
     * Kept so onStop can cancel the most recent ProgressTask.
     */
    static ProgressTask task;
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears the notification with id 2 when the app's task is removed. It also gives up audio
        // focus, so later focus changes no longer pause or resume playback.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(2);
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onCreate() {
        // The argument is the renderer count: only the single audio renderer built in the tasks is
        // ever prepared on this player.
        exoPlayer = ExoPlayer.Factory.newInstance(1);
        // getInstance hands out this running service from here on.
        service = this;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested once, when the service is created, not per start command;
        // onTaskRemoved and onDestroy abandon it.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    static ProgressDialog dialog;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         count = 1;
        // stop() releases and clears the player; a new start command plays on a new one.
        if (exoPlayer == null)
            exoPlayer = ExoPlayer.Factory.newInstance(1);
        // A new task is needed for every start command, because an AsyncTask instance can be
        // executed only once.
        task=new ProgressTask();
        task.execute();

        // If the process is killed, the system does not recreate the service without a new start
        // intent.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        if (exoPlayer != null) {
            // Stopped before release and then nulled, so no later call reaches a released player.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // Reset, not released, because the same static MediaPlayer is reused by the next service
        // instance.
        mediaPlayer.reset();
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        mAudioManager.abandonAudioFocus(this);
        Log.e("Destroyed", "Called");
    }

    /**
     * Not a Service lifecycle callback, so it runs only when a caller invokes it. cancel(true) may
     * interrupt the task's background thread, but only while a dialog is showing.
     */
    public void onStop() {
        if (dialog != null && dialog.isShowing()) {
            task.cancel(true);
        }
    }


    /**
     * Must be called before the service starts: the tasks read context and station from
     * these static fields and return false when station is null.
     */
    public static void initialize(Context ctx, Model_Stations Station, int where) {
        RadiophonyService.context = ctx;
        station = Station;
        inwhich = where;
        Log.e("inwhich", inwhich + "");
    }

    /**
     * Set only by playNext and playprevious and read by GetUri; the tasks use a local uri that
     * shadows it.
     */
    private Uri uri;

    private String userAgent;

    /**
     * Returns the service the system started once it is created; before that, a lazily created
     * instance that is not attached.
     */
    public static RadiophonyService getInstance() {
        if (service == null)
            service = new RadiophonyService();
        return service;
    }

    public void stop() {


        // Acts only while ExoPlayer has playWhenReady set. A stream started through MediaPlayer
        // for a .m3u8 URL is not touched here.
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            // Nulled after release so isPlaying, pause and the tasks see the player as gone;
            // onCreate and the next start command create a new one.
            exoPlayer = null;
            // Releases the lock acquired in onPostExecute of the last task that succeeded, if any.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
            // Passing true also removes the notification of any foreground state.
            stopForeground(true);
        }

    }

    public void pause() {

        // ExoPlayer.stop drops the prepared stream, so resuming needs a new prepare; PlayStation
        // does that through PlayCurrentTask.
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            count = 1;
        }

    }

    /**
     * Replays Constant.STREAMING_URL, which ProgressTask last stored, not the URL of whichever
     * station playNext or playprevious last set.
     */
    public void PlayStation() {
        new PlayCurrentTask().execute();
    }

    /**
     * Sets the renderer's own volume to zero without touching the system stream volume.
     */
    public static void Mute() {
        // Volume messages go to audioRenderer, the renderer of the last ExoPlayer prepare.
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
    }

    /**
     * A volume of 1f restores the renderer to full level after Mute.
     */
    public static void Play() {
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
    }

    /**
     * 64 * 1024 = 65,536 bytes per allocator segment. Times 256 segments, that gives the
     * 16,777,216-byte (16 MiB) buffer limit passed to each ExtractorSampleSource.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    /**
     * Null until playNext or playprevious has run.
     */
    private Uri GetUri() {
        return uri;
    }

    /**
     * Reports only ExoPlayer state, so a .m3u8 stream playing through MediaPlayer reads as not
     * playing.
     */
    public boolean isPlaying() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady())
            return true;
        else
            return false;
    }

    /**
     * doInBackground does the blocking work of preparing a player. onPostExecute runs on the main
     * thread, where it takes the Wi-Fi lock and starts ExoPlayer.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {

        }

        /**
         * The varargs are ignored; all input comes from the static station and context fields.
         */
        protected Boolean doInBackground(final String... args) {

            try {
                if (station != null) {
                    url = station.getStreaming_url();
                    if (url == null) {
                        return false;
                    } else {

                        Log.d("url", url);
                            // Stored so that PlayCurrentTask can later replay the same stream
                            // without the station object.
                            Constant.STREAMING_URL = url;
                    }
                } else {
                    return false;
                }

                try {
                    Uri uri;
                    // The suffix check is case-sensitive, and a URL ending in .m3u8 does not end
                    // in .m3u, so HLS URLs skip Parser.parse and keep their own string.
                    if (url.endsWith(".m3u"))
                        uri = Uri.parse(Parser.parse(url));
                    else
                        uri = Uri.parse(url);

                    // HLS streams are played through MediaPlayer, everything else through ExoPlayer
                    if (url.endsWith(".m3u8")) {
                        try {
                            if (exoPlayer != null) {
                                // ExoPlayer is stopped so that two streams do not play at once.
                                // MediaPlayer.prepare blocks until the stream is ready, which is
                                // why this runs in the background.
                                exoPlayer.stop();
                            }
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.prepare();
                            // MediaPlayer playback begins here, before onPostExecute runs.
                            mediaPlayer.start();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Ends any HLS stream that MediaPlayer was playing before ExoPlayer takes
                        // over.
                        if (mediaPlayer != null) {
                            // Reset media player.
                            mediaPlayer.reset();
                        }
                        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");


                        OkHttpClient client = new OkHttpClient();
                        // Requests go through OkHttp, and FORCE_NETWORK keeps the live stream from
                        // being answered out of the HTTP cache.
                        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null,
                                new OkHttpDataSource(client, userAgent, null, null, CacheControl.FORCE_NETWORK));

                        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
                        // Only prepares; sound starts once onPostExecute sets playWhenReady.
                        exoPlayer.prepare(audioRenderer);
                    }
                } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
                    // A failed preparation takes no Wi-Fi lock and does not set playWhenReady.
                    return false;
                }

                return true;

            } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {

            }

            return false;

        }

        /**
         * Runs on the main thread after doInBackground, and only a true result takes the lock and
         * starts playback.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A full-mode Wi-Fi lock keeps the radio awake while streaming with the screen
                // off; each successful task releases the last one and acquires a new one.
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                // On the ExoPlayer route this starts the renderer prepared in doInBackground; on
                // the .m3u8 route MediaPlayer is already playing.
                exoPlayer.setPlayWhenReady(true);
                if (mediaPlayer == null) {
                    mediaPlayer.stop();
                }
            }
        }
    }

    /**
     * Same flow as ProgressTask, but the URL comes from Constant.STREAMING_URL. It also checks
     * ExoPlayer for null before use, since stop may have cleared it.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {

        }

        protected Boolean doInBackground(final String... args) {

            try {
                if (station != null) {

                    // The station is checked for null but not read; the saved URL decides what
                    // plays.
                    url = Constant.STREAMING_URL;
                    Log.d("url", url);

                } else {
                    return false;
                }

                try {
                    Uri uri;
                    if (url.endsWith(".m3u"))
                        uri = Uri.parse(Parser.parse(url));
                    else
                        uri = Uri.parse(url);

                    if (url.endsWith(".m3u8")) {
                        try {
                            if (exoPlayer != null) {
                                exoPlayer.stop();
                            }
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.prepare();
                            mediaPlayer.start();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (mediaPlayer != null) {
                            // Reset media player.
                            mediaPlayer.reset();
                        }
                        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");


                        OkHttpClient client = new OkHttpClient();
                        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null,
                                new OkHttpDataSource(client, userAgent, null, null, CacheControl.FORCE_NETWORK));

                        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
                        // stop may have released and nulled the player since this task began.
                        if (exoPlayer != null) {
                            exoPlayer.prepare(audioRenderer);
                        }

                    }
                } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
                    return false;
                }

                return true;

            } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {

            }

            return false;

        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                if (mediaPlayer == null) {
                    mediaPlayer.stop();
                }
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // any loss of focus pauses, any gain resumes if playback was on
        if (focusChange <= 0) {
            // Works through the static service field, which onCreate sets to this service.
            service.pause();
        } else if (Constant.IS_PLAYING) {
            // The focus constants make any loss pause, including
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK (-3). A gain such as AUDIOFOCUS_GAIN (1)
            // re-prepares the saved URL, because pause stopped ExoPlayer.
            service.PlayStation();
        }
    }

    public Model_Stations getPlayingRadioStation() {
        return station;
    }

    /**
     * Runs on the caller's thread, so for a .m3u8 URL MediaPlayer.prepare blocks that thread. It
     * neither updates Constant.STREAMING_URL nor takes a Wi-Fi lock, so a later PlayStation
     * replays the URL stored by the last ProgressTask.
     */
    public void playprevious(Model_Stations station) {

        // station is static, so this assignment changes the station seen by every instance and by
        // both tasks.
        this.station = station;
        url = station.getStreaming_url();
        if (this.station.getStreaming_url().endsWith(".m3u")) {
            uri = Uri.parse(Parser.parse(url));
        } else {
            uri = Uri.parse(url);
        }


        if (this.station.getStreaming_url().endsWith(".m3u8")) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this.station.getStreaming_url());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer.stop();
            DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            userAgent = Util.getUserAgent(context, "ExoPlayerDemo");


            OkHttpClient client = new OkHttpClient();
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null,
                    new OkHttpDataSource(client, userAgent, null, null, CacheControl.FORCE_NETWORK));

            ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            exoPlayer.prepare(audioRenderer);
            // Starts at once, unlike the tasks, where playWhenReady waits for onPostExecute.
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Same flow as playprevious: the static url is first set to the new station's URL.
     */
    public void playNext(Model_Stations station) {

        this.station = station;
        url = station.getStreaming_url();
        if (this.station.getStreaming_url().endsWith(".m3u")) {
            uri = Uri.parse(Parser.parse(url));
        } else {
            uri = Uri.parse(url);
        }


        // url was just set from the station, so this matches the station URL check in
        // playprevious.
        if (this.url.endsWith(".m3u8")) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this.url);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer.stop();
            DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            userAgent = Util.getUserAgent(context, "ExoPlayerDemo");


            OkHttpClient client = new OkHttpClient();
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null,
                    new OkHttpDataSource(client, userAgent, null, null, CacheControl.FORCE_NETWORK));

            ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            exoPlayer.prepare(audioRenderer);
            exoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * The flag is set before Notification_Service is started, so it is already true when that
     * service runs.
     */
    public void Notify() {
        Constant.is_destroy = true;
        getInstance().getBaseContext().startService(new Intent(this, Notification_Service.class));
    }
}
