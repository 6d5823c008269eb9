/*
 * Exercises the playback service through two instances: the one the screens reach via initialize
 * and getInstance, and one Robolectric creates as Android would. Both share the static exoPlayer,
 * whose renderer tells which stream URI is fed and what volume Mute and Play set. Audio focus
 * changes must pause, and resume only when Constant.IS_PLAYING is set. Start commands must hold at
 * most one Wi-Fi lock, which stop and onDestroy release. Stream paths are built on
 * StubServer.BASE, and background work is awaited through the AsyncTask serial executor and the
 * main looper.
 */
package radio.chile.chilenas;

import static android.media.AudioManager.AUDIOFOCUS_GAIN;
import static android.media.AudioManager.AUDIOFOCUS_LOSS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.app;
import static radio.chile.chilenas.host.StubServer.BASE;

import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.Services.Notification_Service;
import radio.chile.chilenas.Services.RadiophonyService;

@RunWith(RobolectricTestRunner.class)
public class RadiophonyServiceTest extends AppTestSupport {

    /**
     * screens comes from getInstance; system is built by Robolectric. The static exoPlayer is
     * shared by both.
     */
    RadiophonyService screens, system;

    /**
     * Only streaming_url is set, as BASE plus the path, e.g. "/stream/3" gives BASE + "/stream/3".
     */
    static Model_Stations station(String link) {
        Model_Stations station = new Model_Stations();
        station.streaming_url = BASE + link;
        return station;
    }

    /**
     * Throws NullPointerException if exoPlayer is null. The focus test takes a null renderer to
     * mean nothing is playing.
     */
    static MediaCodecAudioTrackRenderer renderer() {
        return RadiophonyService.exoPlayer.getRenderer();
    }

    static String playing() {
        return renderer().getSampleSource().getUri().toString();
    }

    /** Runs until the tasks started so far are done, onPostExecute included. */
    static void tasksDone() throws Exception {
        // A no-op task on SERIAL_EXECUTOR runs only after every task queued before it, so get
        // returns once their background work is done. Idling the main looper then runs their
        // onPostExecute.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // initialize has to run before getInstance can return the instance. Stream 1 is what the
        // later tests expect to hear again.
        RadiophonyService.initialize(app(), station("/stream/1"), 1);
        screens = RadiophonyService.getInstance();
        system = Robolectric.buildService(RadiophonyService.class).create().get();
    }

    @Test
    public void playsTheHandedStationAndSetsVolume() {
        // A playlist link must be resolved to the stream it lists, which the assertion expects to
        // be /stream/2, not the .m3u itself.
        screens.playprevious(station("/playlist/radio.m3u"));
        assertEquals(BASE + "/stream/2", playing());
        screens.playNext(station("/stream/3"));
        assertEquals(BASE + "/stream/3", playing());
        screens.playNext(station("/playlist/radio.m3u"));
        assertEquals(BASE + "/stream/2", playing());
        // Mute and Play are static and act on the shared player: volume 0 and 1.
        RadiophonyService.Mute();
        assertEquals(0f, renderer().getVolume(), 0f);
        RadiophonyService.Play();
        assertEquals(1f, renderer().getVolume(), 0f);
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhenPlaying() throws Exception {
        system.onStartCommand(null, 0, 1);
        // Starting loads in the background; waitFor polls until isPlaying turns true.
        AppTestSupport.waitFor(system::isPlaying);
        system.onAudioFocusChange(AUDIOFOCUS_LOSS);
        assertNull(renderer());

        // IS_PLAYING has not been set here, so gain must start nothing even after every queued
        // task has run.
        system.onAudioFocusChange(AUDIOFOCUS_GAIN);
        tasksDone();
        assertNull(renderer());

        // With the flag set by hand, gain must resume the last station, stream 1.
        Constant.IS_PLAYING = true;
        system.onAudioFocusChange(AUDIOFOCUS_GAIN);
        AppTestSupport.waitFor(() -> renderer() != null);
        assertEquals(BASE + "/stream/1", playing());
    }

    @Test
    public void startsHoldOneWifiLock_stopRestartAndDestroyRelease() throws Exception {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        system.onStartCommand(null, 0, 1);
        // A second start in a row must not take a second lock; the count stays 1.
        system.onStartCommand(null, 0, 1);
        tasksDone();
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        RadiophonyService.Mute();
        assertEquals(0f, renderer().getVolume(), 0f);
        RadiophonyService.getInstance().Notify();
        assertEquals(Notification_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // The screens reach the running service through getInstance.
        RadiophonyService.getInstance().stop();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        // A start after stop must play stream 1 again and take the lock anew.
        system.onStartCommand(null, 0, 1);
        tasksDone();
        assertEquals(BASE + "/stream/1", playing());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());

        // onDestroy must clear the static player, release the lock and abandon audio focus with
        // the service itself as listener.
        system.onDestroy();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        assertEquals(system, shadowOf(app().getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }
}
