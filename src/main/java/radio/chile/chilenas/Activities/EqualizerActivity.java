/*
 * Builds an equalizer screen at run time. After setting up the toolbar, it turns on an Equalizer
 * for the output mix and adds a frequency label and a SeekBar to the "bands" layout for each band
 * the effect reports. Each bar's listener writes that band's level straight to the shared
 * equalizer field.
 */
package radio.chile.chilenas.Activities;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import radio.chile.chilenas.R;

/**
 * Equalizer screen: one SeekBar per band of an Equalizer on the output mix, labelled with the
 * band's centre frequency, that sets that band's level.
 */
public class EqualizerActivity extends AppCompatActivity {

    Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Priority 0 on audio session 0, the output mix.
        equalizer = new Equalizer(0, 0);
        equalizer.setEnabled(true);
        // Levels are in millibels and SeekBar counts up from 0, so progress is the level minus
        // minLevel. For example, a range of -1500..1500 gives a maximum of 3000, and progress 1500
        // means 0 mB.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bands = findViewById(R.id.bands);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // A final copy of the loop counter, so that each listener keeps its own band number.
            final short thisBand = band;
            TextView label = new TextView(this);
            // getCenterFreq reports milliHertz, so 60000 becomes "60 Hz".
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            // Starts flat: 0 mB.
            seekBar.setProgress(-minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress back to millibels: progress 0 gives minLevel. It runs for user
                    // drags and for programmatic changes alike, because fromUser is not checked.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(seekBar);
        }
    }
}
