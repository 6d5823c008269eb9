/*
 * Checks the settings and equalizer screens. The push switch must mirror the "count" integer in
 * default shared preferences, 1 meaning on, and a click must flip that value. The equalizer and
 * sleep-timer rows must open their activities. The equalizer screen must lay out one label and one
 * seek bar per band and pass each bar's progress to the matching band of its private Equalizer.
 */
package radio.chile.chilenas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.app;
import static radio.chile.chilenas.AppTestSupport.startNextActivity;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.chile.chilenas.Activities.EqualizerActivity;
import radio.chile.chilenas.Activities.SettingsActivity;
import radio.chile.chilenas.Activities.SleeperActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestSupport {

    @Test
    public void pushSwitchIsRestoredAndSavedAndRowsOpenTheirScreens() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        SettingsActivity settings = null;
        // Round 0 stores 0, so the switch starts off and a click must store 1. Round 1 stores 1,
        // so the switch starts on and a click must store 0; both cases are 1 - count.
        for (int count = 0; count < 2; count++) {
            preferences.edit().putInt("count", count).commit();
            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Switch push = settings.findViewById(R.id.switch_push);
            assertEquals(count == 1, push.isChecked());
            push.performClick();
            assertEquals(1 - count, preferences.getInt("count", -1));
        }
        settings.findViewById(R.id.tv_equalizer).performClick();
        startNextActivity(EqualizerActivity.class);
        settings.findViewById(R.id.tv_sleep_timer).performClick();
        startNextActivity(SleeperActivity.class);
    }

    @Test
    public void eachBandControlSetsThatBand() throws Exception {
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // The Equalizer is private, so it is read by reflection to check the levels the bars set.
        Field field = EqualizerActivity.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(screen);
        ViewGroup bands = screen.findViewById(R.id.bands);
        // Ten children are five label and bar pairs in that order: band b has its label at 2b and
        // its bar at 2b + 1.
        assertEquals(10, bands.getChildCount());
        for (short band = 0; band < 5; band++) {
            assertEquals("0 Hz", ((TextView) bands.getChildAt(2 * band)).getText().toString());
            SeekBar bar = (SeekBar) bands.getChildAt(2 * band + 1);
            // Band b gets progress b + 1 as a user change, e.g. band 2 gets 3. The second loop
            // expects the band level to equal the progress unchanged, with no offset or scaling.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, band + 1, true);
        }
        for (short band = 0; band < 5; band++) {
            assertEquals(band + 1, equalizer.getBandLevel(band));
        }
    }
}
