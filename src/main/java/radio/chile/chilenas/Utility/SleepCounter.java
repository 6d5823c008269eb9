/*
 * A sleep-timer countdown that starts as soon as it is built and reports through local broadcasts
 * sent with the static context. Each tick formats the remaining time into the static timerValue
 * and signals the sleeper screen. On finish it sets the static flags, signals the sleeper, player
 * and home screens in that order, and clears SleeperActivity's reference to it.
 */
package radio.chile.chilenas.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import radio.chile.chilenas.Activities.HomeActivity;
import radio.chile.chilenas.Activities.PlayerActivity;
import radio.chile.chilenas.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {
	private Intent mSleeperIntent;
	private Intent mHomeIntent;
	private Intent mPlayerIntent;
	public static Context context;
	public static String timerValue;
	public static boolean counterIsLaunched;
	public static boolean timer_finished;
	public boolean timeChanged = false;

	public SleepCounter(long countIn, long interval) {
		super(countIn, interval);
		counterIsLaunched = true;
		timer_finished = false;
		mSleeperIntent = new Intent("sleeper_time_broadcast");
		mHomeIntent=new Intent(HomeActivity.MESSAGE_TIMER);
		mPlayerIntent=new Intent(PlayerActivity.MESSAGE_TIMER);

		start();
	}

	@Override
	public void onFinish() {

		try {
			counterIsLaunched = false;
			timer_finished = true;

			LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent);
			// The player's receiver goes before the home screen's: it clears the notification,
			// and either one ends the app.
			LocalBroadcastManager.getInstance(context).sendBroadcast(mPlayerIntent);
			LocalBroadcastManager.getInstance(context).sendBroadcast(mHomeIntent);
			SleeperActivity.mSleepCounter = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try {
			if (counterIsLaunched) {
				// With 3,725,000 ms left: hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5,
				// giving "01:02:05"; hours wrap at 24.
				String hour = Long.toString((millisUntilFinished / (1000 * 60 * 60)) % 24);
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				String min = Long.toString((millisUntilFinished / (1000 * 60)) % 60);
				if (min.length() == 1) {
					min = "0" + min;
				}
				String sec = Long.toString((millisUntilFinished / 1000) % 60);
				if (sec.length() == 1) {
					sec = "0" + sec;
				}
				timerValue = hour + ":" + min + ":" + sec;
				LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent); //send time broadcast to update value
				counterIsLaunched = true;
				if(timeChanged)
				{
					// CountDownTimer.start restarts from the full duration passed to the
					// constructor, not from the time left.
					start();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
