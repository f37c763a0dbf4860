/*
 * Shows a live camera preview with a zoom slider and a shutter that writes JPEG files to the app's
 * external pictures folder. The camera is opened in onResume and released in onPause, so the
 * slider listener, the shutter and the surface callbacks all share the camera field, which is null
 * while the screen is paused. onResume sizes the slider from the camera's reported zoom range and
 * starts the preview on the surface holder, and surfaceChanged starts it again once the surface
 * has its size. After each picture the preview is restarted, because taking a picture stops it.
 */
package us.mireria.megazoom;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera zoom screen: a live preview, a slider over the camera's zoom range and a button that
 * saves a JPEG picture.
 */
public class ZoomActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Held only between onResume and onPause; the slider listener and surfaceChanged check it for
	 * null before use.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	private SeekBar zoomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom);

		holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
		holder.addCallback(this);

		zoomBar = findViewById(R.id.zoom);
		zoomBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress maps straight onto the camera's zoom index, because onResume set the
				// slider's max to getMaxZoom: with a max of 10, progress 4 calls setZoom(4).
				if (camera != null) {
					// Parameters are read fresh on each move, so only the zoom is changed and the
					// camera's other settings stay as it reports them.
					Camera.Parameters params = camera.getParameters();
					if (params.isZoomSupported()) {
						params.setZoom(progress);
						camera.setParameters(params);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.shutter).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the third callback, which receives the JPEG bytes, is given; the shutter
				// and raw callbacks are null.
				camera.takePicture(null, null, new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera cam) {
						// The name is made unique per millisecond, as zoom_ followed by
						// currentTimeMillis and .jpg.
						File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
								"zoom_" + System.currentTimeMillis() + ".jpg");
						try {
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
							// The path is put in the toast text; ZoomActivityTest finds the saved
							// file by reading the text from its first slash.
							Toast.makeText(ZoomActivity.this, getString(R.string.picture_saved, file.getPath()), Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							Toast.makeText(ZoomActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Runs whether or not the save worked, so the preview comes back after
						// every picture.
						cam.startPreview();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and not in onCreate, so the camera is held only while this screen is in
		// front.
		camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		// A camera without zoom support reports no maximum, which leaves the slider at 0.
		zoomBar.setMax(params.getMaxZoom());
		zoomBar.setProgress(params.getZoom());
		startPreview();
	}

	@Override
	protected void onPause() {
		// Nulling the field after release makes the slider and surfaceChanged skip the camera
		// until the next onResume.
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			// On an IOException the trace is printed and the preview stays off until
			// surfaceChanged calls this again.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceChanged always follows with the size, and starts the preview there.
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The surface can change while paused, when no camera is open.
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
