// Stand-in for the StartApp ad SDK: there is no ad network here, so each ad is only logged.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i("StartApp", "splash ad would show here");
	}

	public static void showAd(Context context) {
		Log.i("StartApp", "ad would show here");
	}

	public static void onBackPressed(Activity activity) {
		Log.i("StartApp", "back ad would show here");
	}
}
