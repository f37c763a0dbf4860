// Stand-in for the AdMob SDK's interstitial: there is no ad network here, so every load fails
// with no fill on the main thread, as a network answer would come, and show only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	private final Handler handler;
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.i(TAG, "show: no ad loaded, nothing shown");
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId);
		handler.post(new Runnable() {
			public void run() {
				Log.i(TAG, "onAdFailedToLoad: no fill");
				if (adListener != null)
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
