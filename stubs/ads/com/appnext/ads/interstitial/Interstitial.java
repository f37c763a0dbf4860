// Stand-in for the Appnext SDK's interstitial: there is no ad network here, so every load fails
// through the error callback on the main thread, as a network answer would come, and showAd only
// logs.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

	private static final String TAG = "Interstitial";

	private final Handler handler;
	private final String placementId;
	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
		handler = new Handler(context.getMainLooper());
		this.placementId = placementId;
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		this.onAdError = onAdError;
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
		Log.i(TAG, "showAd: no ad loaded, nothing shown");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd " + placementId);
		handler.post(new Runnable() {
			public void run() {
				Log.i(TAG, "adError: No Ads");
				if (onAdError != null)
					onAdError.adError("No Ads");
			}
		});
	}
}
