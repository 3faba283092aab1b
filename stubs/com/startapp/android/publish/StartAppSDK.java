// Stand-in for the StartApp ad SDK: there is no ad network here, so there is nothing to set up.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static void init(Activity activity, String appId, boolean returnAds) {
	}
}
