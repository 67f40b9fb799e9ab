package com.ralvalor.protractor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part, played by the host: Robolectric's SurfaceView has no surface, so this shadow
 * gives every SurfaceView a valid one whose canvas draws into a screen-sized Bitmap and keeps the
 * last posted frame.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static Holder holderOf(SurfaceView view) {
		return (Holder) view.getHolder();
	}

	public static final class Holder extends FakeSurfaceHolder {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		private Bitmap drawing;
		private Bitmap posted;
		private int frames;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public synchronized Canvas lockCanvas() {
			final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			drawing = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (posted != null)
				posted.recycle();
			posted = drawing;
			frames++;
			notifyAll();
		}

		/** Waits for a frame begun after this call and returns a copy of it. */
		public synchronized Bitmap nextFrame() throws InterruptedException {
			final int wanted = frames + 2;
			final long end = System.currentTimeMillis() + 10000;
			while (frames < wanted && System.currentTimeMillis() < end)
				wait(100);
			if (frames < wanted)
				throw new AssertionError("no frame drawn");
			return posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
