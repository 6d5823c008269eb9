/*
 * Drives the sleep timer screen under Robolectric. It is opened from settings or from the player,
 * a duration is set by dragging the seconds wheel, and the test follows the countdown, a cancel,
 * and a run to the end. At the end the app's exit must throw, which the test catches, and a posted
 * notification must be gone. A second test reads LocalBroadcastManager's private receiver map to
 * check that the favourite and player screens keep one timer receiver while alive and none after
 * destroy.
 */
package radio.chile.chilenas;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import radio.chile.chilenas.Activities.FavouriteActivity;
import radio.chile.chilenas.Activities.HomeActivity;
import radio.chile.chilenas.Activities.PlayerActivity;
import radio.chile.chilenas.Activities.SettingsActivity;
import radio.chile.chilenas.Activities.SleeperActivity;

@RunWith(RobolectricTestRunner.class)
public class SleeperActivityTest extends AppTestSupport {

    /**
     * Saved so tearDown can restore whatever manager was installed before.
     */
    final SecurityManager system = System.getSecurityManager();

    /** The app ends with System.exit: here that throws instead. */
    @Before
    public void setUp() throws Exception {
        // checkPermission is overridden to allow everything, so only exit is refused and the rest
        // of the run is unaffected.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {}

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(system);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due. The countdown
        // and the final exit are driven this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the view that opens the sleep timer and plays the system's part. */
    static ActivityController<SleeperActivity> open(Activity from, int row) {
        from.findViewById(row).performClick();
        // The click only queues an intent; building SleeperActivity from it does what Android
        // would.
        return Robolectric.buildActivity(SleeperActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
    }

    /** Drags the seconds wheel up by that many items and taps Set; the wheel animates only while drawn. */
    static TextView set(SleeperActivity sleeper, int seconds) {
        View wheel = sleeper.findViewById(R.id.p3);
        // y is the wheel's middle, and end is 20 px above it plus a third of the height per item.
        // For example, a 300 px wheel and 5 items give 150 - 20 - 500 = -370.
        float y = wheel.getHeight() / 2f, end = y - 20 - seconds * wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(obtain(0, 50, ACTION_MOVE, 10, y - 20, 0));
        wheel.dispatchTouchEvent(obtain(0, 100, ACTION_MOVE, 10, end, 0));
        // The events at 900 and 1000 ms stay at end, so the release follows a pause with no
        // movement.
        wheel.dispatchTouchEvent(obtain(0, 900, ACTION_MOVE, 10, end, 0));
        wheel.dispatchTouchEvent(obtain(0, 1000, ACTION_UP, 10, end, 0));
        // Fifty 16 ms frames give the wheel 800 ms of clock, each frame followed by a draw.
        for (int frame = 0; frame < 50; frame++) {
            idle(16);
            ((View) wheel.getParent()).draw(new Canvas());
        }
        TextView button = sleeper.findViewById(R.id.btnSetCancel);
        button.performClick();
        return button;
    }

    @Test
    public void timerCountsDownCancelsAndEndsTheApp() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActivityController<SleeperActivity> first = open(settings, R.id.tv_sleep_timer);
        first.get().findViewById(R.id.btnSetCancel).performClick();
        // Set with no duration chosen must only warn.
        assertEquals("Please select duration", ShadowToast.getTextOfLatestToast());
        TextView button = set(first.get(), 5);
        assertEquals("Timer has been Set", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", button.getText().toString());
        // After a successful set, the button must read Cancel and the screen must finish.
        assertTrue(first.get().isFinishing());
        first.destroy();

        ActivityController<SleeperActivity> again = open(settings, R.id.tv_sleep_timer);
        TextView time = again.get().findViewById(R.id.tvSleeperTime);
        button = again.get().findViewById(R.id.btnSetCancel);
        assertEquals("Cancel", button.getText().toString());
        // The time text parses as LocalTime, e.g. 00:00:04 and then 00:00:03 one second later.
        LocalTime left = LocalTime.parse(time.getText());
        idle(1000);
        assertEquals(left.minusSeconds(1), LocalTime.parse(time.getText()));
        button.performClick();
        // Five more seconds pass without the exit throwing, so the cancel stopped the timer and
        // reset it to 00:00:00.
        idle(5000);
        assertEquals("00:00:00", time.getText().toString());
        assertEquals("Set", button.getText().toString());
        again.destroy();

        // The end, with the player open over Home (count 1 by default: their timer receivers are on).
        Robolectric.buildActivity(HomeActivity.class).setup();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Notification id 2 is posted here and must be removed when the timer ends.
        manager.notify(2, new Notification());
        ActivityController<SleeperActivity> last = open(Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("from", "home")).setup().get(), R.id.iv_alarm);
        set(last.get(), 2);
        last.destroy();
        // 3 s of clock outlast the 2 s timer, and the exit's SecurityException surfaces from the
        // looper with checkExit's "exit" message.
        assertEquals("exit", assertThrows(SecurityException.class, () -> idle(3000)).getMessage());
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void screensKeepOneTimerReceiverAndDropItWhenClosed() throws Exception {
        // mReceivers is the manager's private map of registered receivers; its size counts them
        // across the app.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app()));
        for (Class<? extends Activity> type : List.of(FavouriteActivity.class, PlayerActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent().putExtra("from", "home")).setup();
            // Repeated pause and resume must leave exactly one receiver registered.
            screen.pause().resume().pause().resume();
            assertEquals(1, registered.size());
            // The map is shared, so the second screen starts from the zero the first left behind.
            screen.pause().stop().destroy();
            assertEquals(0, registered.size());
        }
    }
}
