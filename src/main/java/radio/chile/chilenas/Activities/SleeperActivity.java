/*
 * Lets the user pick a sleep-timer length on hour, minute and second wheels, then creates or
 * cancels a shared SleepCounter. When a wheel stops scrolling, updateStatus copies the chosen
 * values into the selected fields. The button's label doubles as its mode: in set mode it turns
 * those fields into milliseconds and builds the counter. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, refreshes the remaining-time text from SleepCounter's static
 * fields and ends the whole process once the timer has finished.
 */
package radio.chile.chilenas.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import radio.chile.chilenas.R;
import radio.chile.chilenas.Utility.SleepCounter;
import radio.chile.chilenas.Wheel.ArrayWheelAdapter;
import radio.chile.chilenas.Wheel.OnWheelScrollListener;
import radio.chile.chilenas.Wheel.WheelView;

public class SleeperActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Labels are filled in onCreate with the plain numbers 0 to 23 and 0 to 59, so each item's
     * index equals its value; updateStatus parses these labels back into ints.
     */
    private String[] hoursarr = new String[24];
    private final String[] minutesarr = new String[60];
    private final String[] secsarr = new String[60];
    private Button btnStartStop;
    private TextView tvTimerValue;
    private int mSelctedHours, mSelectedMins, mSelectedSecs;
    /**
     * Static so the counter outlives this screen, which closes right after setting a timer; a
     * later visit reaches the same counter through this field to cancel it.
     */
    public static SleepCounter mSleepCounter;
    private SleeperTimeBroadcast mSTimeBroadcast;
    boolean isInternetPresent;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sleep Timer");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView txt_timer_top = findViewById(R.id.txt_timer_top);
        // Fades the header from invisible to visible over one second, reversing on each repeat; a
        // repeat count of 5 gives six passes in all.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(5);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        txt_timer_top.startAnimation(anim);


        btnStartStop = findViewById(R.id.btnSetCancel);
        tvTimerValue = findViewById(R.id.tvSleeperTime);
        for (int i = 0; i <= 23; i++) {
            hoursarr[i] = "" + i;

        }
        for (int i = 0; i < 60; i++)
            minutesarr[i] = "" + i;
        for (int i = 0; i < 60; i++)
            secsarr[i] = "" + i;
        initWheel1_hours(R.id.p1);
        initWheel2_minutes(R.id.p2);
        initWheel3_sec(R.id.p3);

        getWheel(R.id.p1).setCurrentItem(0);
        getWheel(R.id.p2).setCurrentItem(0);
        getWheel(R.id.p3).setCurrentItem(0);
        btnStartStop.setOnClickListener(this);

        // When a counter is already running from an earlier visit, the button starts in cancel
        // mode, and onClick acts on that label.
        if (SleepCounter.counterIsLaunched)
            btnStartStop.setText("Cancel");

        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Registered on the application context through the local manager, so onDestroy must
        // unregister it through the same manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));
    }


    private void initWheel1_hours(int id) {
        WheelView sleeperWheel = findViewById(id);
        sleeperWheel.setViewAdapter(new ArrayWheelAdapter<>(this, hoursarr));
        sleeperWheel.setCurrentItem(0);
        sleeperWheel.addScrollingListener(scrolledListener);
    }

    private void initWheel2_minutes(int id) {
        WheelView sleeperWheel = findViewById(id);
        sleeperWheel.setViewAdapter(new ArrayWheelAdapter<>(this, minutesarr));
        sleeperWheel.setCurrentItem(0);
        sleeperWheel.addScrollingListener(scrolledListener);
    }

    private void initWheel3_sec(int id) {
        WheelView sleeperWheel = findViewById(id);
        sleeperWheel.setViewAdapter(new ArrayWheelAdapter<>(this, secsarr));
        sleeperWheel.setCurrentItem(0);
        sleeperWheel.addScrollingListener(scrolledListener);
    }

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Only the end of a scroll refreshes the selection, so the fields keep their previous
            // values while a wheel is still moving.
            updateStatus();
        }

        public void onScrollStarts(WheelView wheel) {

        }

        public void onScrollEnds(WheelView wheel) {

        }
    };

    private void updateStatus() {
        // Maps index to label to int; with the labels built in onCreate, index 5 gives 5.
        mSelctedHours = Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]);
        mSelectedMins = Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]);
        mSelectedSecs = Integer.parseInt(secsarr[getWheel(R.id.p3).getCurrentItem()]);


    }

    private WheelView getWheel(int id) {
        return findViewById(id);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnStartStop)) {
            // Any label equal to set, ignoring case, starts a timer; every other label cancels the
            // running one.
            if (btnStartStop.getText().toString().equalsIgnoreCase("set")) {
                // The fields start at 0 and change only when a scroll ends, so wheels the user
                // never touched count as zero and trigger this prompt.
                if (mSelctedHours == 0 && mSelectedMins == 0 && mSelectedSecs == 0) {
                    Toast.makeText(getApplicationContext(), "Please select duration", Toast.LENGTH_SHORT).show();
                } else {
                    btnStartStop.setText("Cancel");
                    // Multiplies in int before widening to long. For example, 1 h 30 min 15 s
                    // gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms. The largest choice,
                    // 23:59:59, gives 86,399,000, which still fits in int.
                    long time = ((mSelctedHours * 60 * 60 * 1000) + (mSelectedMins * 60 * 1000) + (mSelectedSecs * 1000));
                    // The application context is stored on the class statically before the counter
                    // is built, so the timer does not hold a reference to this screen.
                    SleepCounter.context = getApplicationContext();
                    mSleepCounter = new SleepCounter(time, 500);
                    Toast.makeText(getApplicationContext(), "Timer has been Set", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } else {
                // Stops the counter, clears the shared running flag and drops the reference, so
                // the next visit opens in set mode; then resets the display to zero.
                mSleepCounter.cancel();
                SleepCounter.counterIsLaunched = false;
                mSleepCounter = null;
                tvTimerValue.setText("" + "00" + ":" + "00" + ":" + "00");
                btnStartStop.setText("Set");
            }
        }
    }

    public void LoadAd() {
    }


    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the timer has finished, the receiver kills the entire app process, not just
            // this screen.
            if (SleepCounter.timer_finished) {
                Log.d("finish", "finish");
                btnStartStop.setText("Set");
                mSleepCounter = null;
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                // Otherwise, each broadcast shows the latest remaining time that SleepCounter
                // stored in its static timerValue.
                tvTimerValue.setText(SleepCounter.timerValue);
                Log.d("finish!", "finish!");
            }
        }
    }
}
