package radio.chile.chilenas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vodyasov.amr.AudiostreamMetadataManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Services.RadiophonyService;
import radio.chile.chilenas.Utility.ListPreference;
import radio.chile.chilenas.Utility.MyPreference;
import radio.chile.chilenas.Utility.SleepCounter;
import radio.chile.chilenas.host.StubServer;

/** What every test needs: the stand-in server, the app's static state as a new process has it, and the host's part. */
public class AppTestSupport {

    /** The stand-in server up, Constant.API_URL on it, and the statics that outlive a test back at their start values. */
    @Before
    public void reset() throws Exception {
        StubServer.start();
        // As a device does: start() on a MediaPlayer that holds no stream is an error state, not a crash.
        shadowOf(RadiophonyService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Constant.API_URL = StubServer.BASE + "/stations.xml";
        Constant.STREAMING_URL = Constant.IMAGE_URL = Constant.RADIO_STATION_NAME = Constant.ARTIST_NAME = Constant.ALBUM_NAME = "";
        Constant.CURRENT_POSITION = 0;
        Constant.is_destroy = true;
        Constant.IS_PLAYING = false;
        SleepCounter.counterIsLaunched = SleepCounter.timer_finished = false;
        for (Class<?> singleton : new Class<?>[] {MyPreference.class, ListPreference.class, RadiophonyService.class})
            setStatic(singleton, singleton == RadiophonyService.class ? "service" : "instance", null);
        setStatic(RadiophonyService.class, "station", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Ends the streams and the metadata reader, then runs the main looper until answers still on their way
     * (loopj, Picasso) have come, so that none lands in the next test's start.
     */
    @After
    public void settle() throws InterruptedException {
        if (RadiophonyService.exoPlayer != null) RadiophonyService.exoPlayer.release();
        AudiostreamMetadataManager.getInstance().setUri(Uri.parse(StubServer.BASE + "/none")).start();
        for (int round = 0, quiet = 0; round < 300 && quiet < 20; round++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static int icon(Activity screen, int id) {
        return icon(screen.getWindow().getDecorView(), id);
    }

    /** Runs the main looper until the condition holds (results from other threads), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 1000 && !condition.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("condition reached", true, condition.getAsBoolean());
    }

    /** Plays the system's part for the next startActivity: checks its class and brings it up. */
    public static <T extends Activity> T startNextActivity(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Plays the system's part for every startService so far, in order. */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
