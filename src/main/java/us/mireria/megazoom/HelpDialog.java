package us.mireria.megazoom;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows the app's help from the Help menu item, in the manner of the about dialog.
 */
public class HelpDialog {

	public void showHelp(Activity activity) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(R.string.help_title);
		adb.setMessage(R.string.help_text);
		adb.setPositiveButton(android.R.string.ok, null);
		adb.show();
	}
}
