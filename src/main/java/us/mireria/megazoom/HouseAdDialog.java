package us.mireria.megazoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

/**
 * Offers the app named by the remote config: its downloaded icon and package name, with a button
 * to its market page and one that closes the dialog.
 */
public class HouseAdDialog {

	public void showHouseAd(final Activity activity, final String packageName, Bitmap icon) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setIcon(new BitmapDrawable(activity.getResources(), icon));
		adb.setTitle(packageName);
		adb.setMessage(R.string.house_ad_text);
		adb.setPositiveButton(R.string.house_ad_get, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					// no market app: the dialog just closes
				}
			}});
		adb.setNegativeButton(android.R.string.cancel, null);
		adb.show();
	}
}
