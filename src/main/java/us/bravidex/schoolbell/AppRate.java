/*
 * Counts each app start in the private "apprate" preferences and shows a rate dialog once the
 * count reaches a stored threshold, starting at FIRST_WAIT. "Rate" stores a threshold of 0, which
 * ends all asking, and opens the store page. "Later" moves the threshold by the retry policy.
 */
package us.bravidex.schoolbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and, from the FIRST_WAIT-th start on, asks the user to rate the app.
 */
public class AppRate {

	private static final int FIRST_WAIT = 5;
	private final Activity activity;
	private final SharedPreferences prefs;
	private RetryPolicy policy = RetryPolicy.EXPONENTIAL;

	private AppRate(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("apprate", Context.MODE_PRIVATE);
	}

	public static AppRate with(Activity activity) {
		return new AppRate(activity);
	}

	public void checkAndShow() {
		// The incremented count is saved before the threshold check, so a start counts even when
		// no dialog is shown.
		int starts = prefs.getInt("starts", 0) + 1;
		// The start at which to ask; 0 once it must never ask again.
		final int askAt = prefs.getInt("askAt", FIRST_WAIT);
		prefs.edit().putInt("starts", starts).apply();
		// Example: on the fifth start with no stored threshold, starts 5 equals askAt 5, so the
		// dialog shows.
		if(askAt == 0 || starts < askAt) return;
		new AlertDialog.Builder(activity)
		.setTitle("Rate School Bell")
		.setMessage("If you enjoy School Bell, please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putInt("askAt", 0).apply();
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		})
		.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int next = 0;
				// Example: with EXPONENTIAL, Later at askAt 5 stores 10. A policy matching neither
				// branch leaves next at 0, which stops asking.
				if(policy == RetryPolicy.EXPONENTIAL) next = askAt * 2;
				else if(policy == RetryPolicy.INCREMENTAL) next = askAt + FIRST_WAIT;
				prefs.edit().putInt("askAt", next).apply();
			}
		})
		.show();
	}
}
