package radio.chile.chilenas;

import static android.media.AudioManager.AUDIOFOCUS_GAIN;
import static android.media.AudioManager.AUDIOFOCUS_LOSS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static radio.chile.chilenas.AppTestSupport.app;
import static radio.chile.chilenas.host.StubServer.BASE;

import android.os.AsyncTask;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.Services.RadiophonyService;

@RunWith(RobolectricTestRunner.class)
public class RadiophonyServiceTest extends AppTestSupport {

    RadiophonyService screens, system;

    static Model_Stations station(String link) {
        Model_Stations station = new Model_Stations();
        station.streaming_url = BASE + link;
        return station;
    }

    static MediaCodecAudioTrackRenderer renderer() {
        return RadiophonyService.exoPlayer.getRenderer();
    }

    static String playing() {
        return renderer().getSampleSource().getUri().toString();
    }

    @Before
    public void setUp() throws Exception {
        RadiophonyService.initialize(app(), station("/stream/1"), 1);
        screens = RadiophonyService.getInstance();
        system = Robolectric.buildService(RadiophonyService.class).create().get();
    }

    @Test
    public void playsTheHandedStationAndSetsVolume() {
        screens.playprevious(station("/playlist/radio.m3u"));
        assertEquals(BASE + "/stream/2", playing());
        screens.playNext(station("/stream/3"));
        assertEquals(BASE + "/stream/3", playing());
        screens.playNext(station("/playlist/radio.m3u"));
        assertEquals(BASE + "/stream/2", playing());
        RadiophonyService.Mute();
        assertEquals(0f, renderer().getVolume(), 0f);
        RadiophonyService.Play();
        assertEquals(1f, renderer().getVolume(), 0f);
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhenPlaying() throws Exception {
        system.onStartCommand(null, 0, 1);
        AppTestSupport.waitFor(system::isPlaying);
        system.onAudioFocusChange(AUDIOFOCUS_LOSS);
        assertNull(renderer());

        system.onAudioFocusChange(AUDIOFOCUS_GAIN);
        // A task the gain started would have run before this one.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        assertNull(renderer());

        Constant.IS_PLAYING = true;
        system.onAudioFocusChange(AUDIOFOCUS_GAIN);
        AppTestSupport.waitFor(() -> renderer() != null);
        assertEquals(BASE + "/stream/1", playing());
    }
}
