/*
 * Follows the zoom button from the launcher into ZoomActivity and checks that the camera previews,
 * that the slider sets the camera's zoom, that the shutter saves a file in the app's pictures
 * folder and restarts the preview, and that pausing releases the camera.
 */
package us.mireria.megazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZoomActivityTest {

	@Test
	public void zoomButtonOpensCameraScreenWhoseSliderZoomsAndWhoseShutterSavesAPicture() throws Exception {
		// The device's camera reports a zoom range, as a real one does.
		Camera device = Camera.open();
		// These parameters are set and released before launch, so ZoomActivity's own Camera.open
		// reads the same zoom range.
		Camera.Parameters reported = device.getParameters();
		reported.set("zoom-supported", "true");
		reported.set("max-zoom", "10");
		device.setParameters(reported);
		device.release();

		ActivityController<LaunchActivity> launcher = LaunchActivityTest.launch(1);
		launcher.get().findViewById(R.id.imageView1).performClick();
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		// Pausing the launcher stops its animation loop before the second activity is built.
		launcher.pause();
		assertEquals(ZoomActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<ZoomActivity> zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup();
		Field cameraField = ZoomActivity.class.getDeclaredField("camera");
		cameraField.setAccessible(true);
		// The camera is reached through its private field, because the activity exposes no
		// accessor.
		Camera camera = (Camera) cameraField.get(zoom.get());
		assertTrue(shadowOf(camera).isPreviewing());

		SeekBar slider = zoom.get().findViewById(R.id.zoom);
		assertEquals(10, slider.getMax());
		// setProgress fires the listener, which passes 4 to setZoom.
		slider.setProgress(4);
		assertEquals(4, camera.getParameters().getZoom());

		zoom.get().findViewById(R.id.shutter).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast text holds the absolute path after other words, so the path starts at its
		// first slash.
		File picture = new File(saved.substring(saved.indexOf('/')));
		assertTrue(saved, picture.isFile());
		assertEquals(zoom.get().getExternalFilesDir("Pictures"), picture.getParentFile());
		assertTrue(shadowOf(camera).isPreviewing());

		zoom.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}
