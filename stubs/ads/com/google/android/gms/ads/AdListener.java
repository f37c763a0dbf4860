// Stand-in for the AdMob SDK's ad listener. Only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
