/*
 * Live wallpaper that draws the launcher icon stretched to the display size and redraws it every
 * 100 ms while visible. Each engine runs its own handler loop. The loop starts when the wallpaper
 * becomes visible or its surface changes, and stops when it is hidden, when its surface is
 * destroyed, or when the engine is destroyed.
 */
package us.mireria.megazoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class WallpaperClass extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	private class WallpaperEngine extends Engine {

		private boolean visible = false;
		private final Handler handler = new Handler();
		private Bitmap wall;

		public WallpaperEngine() {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();  // deprecated
			int height = display.getHeight();  // deprecated
			wall = BitmapFactory.decodeResource(WallpaperClass.this.getResources(), R.drawable.ic_launcher);
			// Scaled once here, so each frame only copies the finished bitmap.
			wall = scaleBitmap(wall, width, height);
			
			

		}
		
		/**
		 * X and y scale independently, so the aspect ratio is not kept. Example: a 96x96 icon on a
		 * 1080x1920 display scales by 11.25 and 20. Filtering is off.
		 */
		public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
		    //get the original width and height
		    int width = bitmapToScale.getWidth();
		    int height = bitmapToScale.getHeight();
		    // create a matrix for the manipulation
		    Matrix matrix = new Matrix();
		    // resize the bit map
		    matrix.postScale(((float)newWidth/width), ((float)newHeight)/height);
		    // recreate the new Bitmap and set it back
		    return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, false);
		 }

		private final Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped, and unlock runs only if a lock was taken.
				c = holder.lockCanvas();
				if (c != null && wall != null) {
					// draw the scaled bitmap
					c.drawBitmap(wall, 0, 0, new Paint());										
	
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing before posting keeps at most one redraw pending, because
			// onVisibilityChanged and onSurfaceChanged also call drawFrame.
			handler.removeCallbacks(drawRunnable);
			if (visible) {
				handler.postDelayed(drawRunnable, 100);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			// Clearing visible and removing the pending redraw stops the loop once the surface is
			// gone.
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}
	}

}
