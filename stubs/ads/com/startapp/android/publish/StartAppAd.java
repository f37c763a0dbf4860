// Stand-in for the StartApp ad SDK: there is no ad network here, so no ad ever loads and showing
// one only logs what was asked.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i(TAG, "showSplash: no ad network, nothing shown");
	}

	public void showAd() {
		Log.i(TAG, "showAd: no ad loaded, nothing shown");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd: no ad network, nothing loaded");
	}
}
