/*
 * Runs one first launch against a promo folder, prints what the launcher screen shows, and saves a
 * screenshot of it to target/launch-screen.png. It reuses HouseAdTest.servePromo and
 * LaunchActivityTest.launch, so the promo fetch and icon download have finished when the screen is
 * read. The dialog, if one is showing, is drawn centred over the activity.
 */
package us.mireria.megazoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import promo.PromoServer;

/**
 * The start: Robolectric hosts the app as a device would. Run with `mvn -q test -Dtest=Start`;
 * -Dpromo.dir names the folder that the promo server stand-in serves (stubs/promo by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The promo.dir system property picks the served folder, so other configs can be tried
		// without editing code.
		PromoServer server = HouseAdTest.servePromo(new File(System.getProperty("promo.dir", "stubs/promo")));
		// A first launch: the launch count starts at 0, so the promo config is fetched.
		ActivityController<LaunchActivity> controller = LaunchActivityTest.launch(0);
		LaunchActivity activity = controller.get();

		System.out.println("Launcher screen of " + activity.getString(R.string.app_name) + ":");
		String[] buttons = {"zoom button (imageView1)", "about button (imageView2)", "share button (imageView3)"};
		int[] ids = {R.id.imageView1, R.id.imageView2, R.id.imageView3};
		for (int i = 0; i < ids.length; i++)
			System.out.println("  " + buttons[i] + (activity.findViewById(ids[i]).isShown() ? " shown" : " hidden"));
		System.out.println("  house-apps row: " + ((ViewGroup) activity.findViewById(R.id.houseapps)).getChildCount() + " icon(s)");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("  menu item: " + menu.getItem(i).getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when this launch built no dialog, for example when the promoted package is
		// installed.
		boolean dialogShown = dialog != null && dialog.isShowing();
		if (dialogShown)
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());

		View root = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels, so the bitmap matches the decor
		// view's laid-out size.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		if (dialogShown) {
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog's window: with a root 480 wide and a dialog 400 wide the shift is
			// (480 - 400) / 2 = 40.
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File("target/launch-screen.png");
		// The stream is closed even if compress fails; PNG is lossless, so the quality of 100 has
		// no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());

		// Pausing stops the tile animation loop, and the server is stopped last so its port is
		// freed.
		controller.pause();
		server.stop();
	}
}
