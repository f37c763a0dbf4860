/*
 * Checks that the manifest registers WallpaperClass as a wallpaper service that requires
 * BIND_WALLPAPER, that its engine scales its bitmap to the display, and that it schedules a redraw
 * 100 ms ahead while visible and clears it when hidden.
 */
package us.mireria.megazoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperClassTest {

	@Test
	public void registeredWallpaperEngineScalesIconToDisplayAndRedrawsWhileVisible() throws Exception {
		List<ResolveInfo> wallpapers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0);
		// The query reads the manifest, so this fails if the service entry or its intent filter is
		// missing.
		assertEquals(WallpaperClass.class.getName(), wallpapers.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, wallpapers.get(0).serviceInfo.permission);

		WallpaperService.Engine engine = Robolectric.buildService(WallpaperClass.class).create().get().onCreateEngine();
		Field wallField = engine.getClass().getDeclaredField("wall");
		wallField.setAccessible(true);
		// 320 is the display width of Robolectric's default screen, so the bitmap was scaled to
		// it.
		assertEquals(320, ((Bitmap) wallField.get(engine)).getWidth());

		engine.onVisibilityChanged(true);
		// The delay is the next task's time minus now: 100 ms between redraws.
		assertEquals(Duration.ofMillis(100), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
				.minusMillis(android.os.SystemClock.uptimeMillis()));
		engine.onVisibilityChanged(false);
		// Duration.ZERO means nothing is left scheduled once the engine is hidden.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
