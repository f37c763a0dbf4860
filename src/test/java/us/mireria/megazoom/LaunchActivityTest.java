/*
 * Drives LaunchActivity through Robolectric: its buttons, menu, house-apps row, tile animation
 * loop, about and share actions, and the interstitial fallbacks taken when nothing can open an
 * intent. The static helpers launch, idle, install, nothingOpensIntents and
 * assertInterstitialTried are also used by HouseAdTest, Start and ZoomActivityTest. Each test
 * assigns controller so the @After method can pause the activity and stop its animation loop.
 */
package us.mireria.megazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private ActivityController<LaunchActivity> controller;

	/** Launches as the launcher does, with the launch count at runned (1: no promo fetch). */
	static ActivityController<LaunchActivity> launch(long runned) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the activity reads this count when it is created.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putLong("runned", runned).commit();
		// The launch intent is resolved from the manifest, as the home screen does.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume; idle then runs the work they posted to the main
		// looper.
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		// Runs only the tasks already due; tasks scheduled for later stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// An installed package is left out of the house-apps row and the promo dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Makes startActivity throw when nothing can open the intent, as a device does. */
	static void nothingOpensIntents() {
		// With activity checking on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves; the log is cleared so the next assertion sees only new entries.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowLog.clear();
	}

	/** The interstitial chain ends, with no ad network, in StartApp's showAd. */
	static void assertInterstitialTried() {
		idle();
		assertTrue(ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(log -> log.msg.startsWith("showAd")));
	}

	private String nextStartedUri() {
		return shadowOf(controller.get()).getNextStartedActivity().getDataString();
	}

	private LinearLayout row() {
		return controller.get().findViewById(R.id.houseapps);
	}

	@After
	public void pause() {
		controller.pause();
	}

	@Test
	public void launcherStartsTheScreenWithItsButtonsRowAndMenu() {
		controller = launch(1);
		LaunchActivity activity = controller.get();
		for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.houseapps})
			assertTrue(activity.findViewById(id).isShown());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Help", menu.findItem(R.id.action_settings).getTitle());
		assertEquals("Rate", menu.findItem(R.id.action_settings2).getTitle());
	}

	@Test
	public void rowShowsFirstFourUninstalledAppsAndOpensTheirMarketPage() {
		// With appPackages[1] installed the row holds appPackages 0, 2, 3 and 4, so child 1 is the
		// tile for appPackages[2].
		install(LaunchActivity.appPackages[1]);
		controller = launch(1);
		assertEquals(4, row().getChildCount());
		ImageView beer = (ImageView) row().getChildAt(1);
		assertEquals(R.drawable.beer, shadowOf(beer.getDrawable()).getCreatedFromResId());
		beer.performClick();
		assertEquals("market://details?id=" + LaunchActivity.appPackages[2], nextStartedUri());

		nothingOpensIntents();
		// Now the market intent throws, so the click falls back to the interstitial.
		beer.performClick();
		assertInterstitialTried();
	}

	@Test
	public void placeholderTileSwapsImagesOnPressAndReleaseThenShowsInterstitial() {
		for (String packageName : LaunchActivity.appPackages)
			install(packageName);
		controller = launch(1);
		ShadowLog.clear();
		// With every listed package installed, only the placeholder tile is left.
		assertEquals(1, row().getChildCount());
		ImageView tile = (ImageView) row().getChildAt(0);
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.appdayon, shadowOf(tile.getDrawable()).getCreatedFromResId());
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.appdayoff, shadowOf(tile.getDrawable()).getCreatedFromResId());
		assertInterstitialTried();
	}

	@Test
	public void animationLoopAnimatesOneTileEveryFiveSecondsStopsOnPauseAndRestartsOnResume() throws Exception {
		controller = launch(1);
		// Sleeps past the loop's 5-second interval in real time, because the loop runs on its own
		// thread.
		Thread.sleep(5500);
		// Tasks run one by one, so the tick's animation is seen before the host plays it to its
		// end and clears it. Ticks of earlier tests' paused loops may come first.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int animated = 0;
		// Stops at the first task that leaves a tile animated, or when the queue is empty.
		while (animated == 0 && !looper.isIdle()) {
			looper.runOneTask();
			for (int i = 0; i < row().getChildCount(); i++)
				if (row().getChildAt(i).getAnimation() != null)
					animated++;
		}
		assertEquals(1, animated);

		Field threadField = LaunchActivity.class.getDeclaredField("animationThread");
		threadField.setAccessible(true);
		// The thread field is static, so it is read with a null instance.
		Thread first = (Thread) threadField.get(null);
		controller.pause();
		// Waits longer than the loop's 5-second sleep, giving the thread time to wake, see the
		// pause and end.
		first.join(6000);
		assertFalse(first.isAlive());
		controller.resume();
		Thread second = (Thread) threadField.get(null);
		assertNotSame(first, second);
		assertTrue(second.isAlive());

		// Resumed within the loop's sleep: the old loop still ends, and only the new one runs.
		controller.pause();
		controller.resume();
		second.join(6000);
		assertFalse(second.isAlive());
		assertTrue(((Thread) threadField.get(null)).isAlive());
	}

	@Test
	public void aboutDialogCannotBeCancelledAndItsOkRunsTheInterstitialFallbacks() {
		controller = launch(1);
		ShadowLog.clear();
		controller.get().findViewById(R.id.imageView2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ABOUT", shadowOf(dialog).getTitle());
		// Not cancelable, so back cannot dismiss it and OK is the only way out.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			log.append(item.tag).append(": ").append(item.msg).append('\n');
		// (?s) lets the dots span newlines; the pattern fixes the order of Appnext's error,
		// AdMob's load and no-fill failure, and StartApp's showAd.
		assertTrue(log.toString(), log.toString().matches("(?s).*Interstitial: adError.*"
				+ "InterstitialAd: loadAd.*InterstitialAd: onAdFailedToLoad.*StartAppAd: showAd.*"));
	}

	@Test
	public void shareStartsChooserWithAppNameAndStoreLinkOrFallsBackToInterstitial() {
		controller = launch(1);
		View share = controller.get().findViewById(R.id.imageView3);
		share.performClick();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the text share in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("MegaZoom", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=us.mireria.megazoom", send.getStringExtra(Intent.EXTRA_TEXT));

		nothingOpensIntents();
		share.performClick();
		assertInterstitialTried();
	}

	@Test
	public void helpMenuShowsHelpDialog() {
		controller = launch(1);
		shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("HELP", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("ZOOM opens the camera zoom screen"));
	}

	@Test
	public void rateMenuOpensThisAppsMarketPageOrFallsBackToInterstitial() {
		controller = launch(1);
		shadowOf(controller.get()).clickMenuItem(R.id.action_settings2);
		assertEquals("market://details?id=us.mireria.megazoom", nextStartedUri());

		nothingOpensIntents();
		shadowOf(controller.get()).clickMenuItem(R.id.action_settings2);
		assertInterstitialTried();
	}
}
