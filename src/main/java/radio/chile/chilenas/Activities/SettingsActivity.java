/*
 * Settings screen that shows a push switch tied to the count value in MyPreference and opens the
 * equalizer and sleep-timer screens. onCreate sets mactivity before calling init and SetListners,
 * because both pass it to MyPreference. init must run before SetListners, which attaches listeners
 * to the views that init looks up.
 */
package radio.chile.chilenas.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import radio.chile.chilenas.R;
import radio.chile.chilenas.Utility.MyPreference;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_back;
    Switch switch_push;
    TextView tv_equalizer, tv_sleep_timer;
    FragmentActivity mactivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        mactivity = this;
        init();
        SetListners();
    }

    public void init() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        switch_push = findViewById(R.id.switch_push);
        // The switch starts on only when the stored count is exactly 1; 0 or any other value
        // leaves it off.
        if (MyPreference.getInstance(mactivity).getCount() == 1) {
            switch_push.setChecked(true);
        } else {
            switch_push.setChecked(false);
        }

        tv_equalizer = findViewById(R.id.tv_equalizer);
        tv_sleep_timer = findViewById(R.id.tv_sleep_timer);
    }


    public void SetListners() {
        // This listener is attached after init has set the initial state, so restoring the switch
        // does not write back. Each later toggle stores 1 for on and 0 for off.
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyPreference.getInstance(mactivity).setCount(1);
                } else {
                    MyPreference.getInstance(mactivity).setCount(0);
                }
            }
        });

        tv_equalizer.setOnClickListener(this);
        tv_sleep_timer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both checks compare view identity, so a click from any other view does nothing.
        if (v == tv_equalizer) {
            startActivity(new Intent(this, EqualizerActivity.class));
        }
        if (v == tv_sleep_timer) {
            startActivity(new Intent(this, SleeperActivity.class));
        }
    }

    public void LoadAd() {
    }
}
