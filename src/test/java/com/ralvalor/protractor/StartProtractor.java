package com.ralvalor.protractor;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric plays the device. It builds and resumes ProtractorActivity, waits until
 * DeferredTask has loaded and a dial frame has been drawn, writes that frame to
 * target/protractor.png, and closes the activity so that its threads end.
 * Run it with: mvn -q test -Dtest=StartProtractor
 */
@RunWith(RobolectricTestRunner.class)
public class StartProtractor {

	/** Builds and resumes the activity and waits until DeferredTask(8) has finished loading. */
	static ActivityController<ProtractorActivity> launch() throws InterruptedException {
		final ActivityController<ProtractorActivity> controller = Robolectric.buildActivity(ProtractorActivity.class).setup();
		controller.get().taskThread.join(20000);
		return controller;
	}

	static Bitmap frame(ProtractorActivity activity) throws InterruptedException {
		return SurfaceShadow.holderOf(activity.view).nextFrame();
	}

	@Test
	public void start() throws Exception {
		final ActivityController<ProtractorActivity> controller = launch();
		final Bitmap frame = frame(controller.get());
		final File picture = new File("target/protractor.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
		System.out.println("Dial frame written to " + picture.getAbsolutePath());
		assertTrue(picture.length() > 0);
	}
}
