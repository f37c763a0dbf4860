/*
 * Checks the launcher's promo step against a local HTTP server that serves stubs/promo: on a first
 * launch it shows a dialog for a promoted package that is not installed, it shows none when that
 * package is installed, and a launch count of 1 leads to the splash with no dialog. servePromo is
 * shared with Start. Each test stores its controller, and stop pauses it, clears the proxy
 * properties and stops the server.
 */
package us.mireria.megazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.mireria.megazoom.LaunchActivityTest.launch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

	/** The package that stubs/promo/ads.html names. */
	private static final String PROMOTED = "us.mireria.promo.flashlight";

	private PromoServer server;
	private ActivityController<LaunchActivity> controller;

	/**
	 * Serves folder as the promo server, with the app's HTTP pointed at it; the fetch and the
	 * download run at once, so a launch settles in one idle.
	 */
	static PromoServer servePromo(File folder) throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports for the proxy
		// setting.
		PromoServer server = new PromoServer(folder, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// AsyncTask work runs inline on the calling thread, so the fetch and icon download finish
		// before the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	@Before
	public void startPromoServer() throws Exception {
		server = servePromo(new File("stubs/promo"));
	}

	@After
	public void stop() {
		controller.pause();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private long runned() {
		Context app = RuntimeEnvironment.getApplication();
		// Gives -1 when the launch count was never stored.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("runned", -1);
	}

	@Test
	public void firstLaunchShowsHouseAdForUninstalledPackageAndCountsTheLaunch() {
		controller = launch(0);
		// The first launch raises the stored count from 0 to 1.
		assertEquals(1, runned());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(PROMOTED, shadowOf(dialog).getTitle());
		ImageView icon = dialog.findViewById(android.R.id.icon);
		// A width of 96 shows the dialog's icon is the bitmap downloaded from the server.
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The market intent is looked up only after the looper has run the click's posted work.
		LaunchActivityTest.idle();
		assertEquals("market://details?id=" + PROMOTED,
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void configNamingAnInstalledPackageShowsNoDialog() {
		LaunchActivityTest.install(PROMOTED);
		controller = launch(3);
		// The installed package is not offered, so no dialog was built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherLaunchesShowTheSplashAndFetchNothing() {
		controller = launch(1);
		assertEquals(2, runned());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(log -> log.msg.startsWith("showSplash")));
	}
}
