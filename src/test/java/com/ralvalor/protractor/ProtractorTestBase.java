/*
 * Each test gets a fresh shadow accelerometer in @Before, so it exists before any launch; a test
 * that removes it must do so before start. start leaves the newest controller in a field, and
 * @After tears it down. tilt waits for drawn frames after sending a sample, while touch dispatches
 * synchronously and does not wait.
 */
package com.ralvalor.protractor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Starts the app as StartProtractor does and drives it: touches on its view, accelerometer events. */
@RunWith(RobolectricTestRunner.class)
public abstract class ProtractorTestBase {
	protected ActivityController<ProtractorActivity> controller;
	protected ProtractorActivity a;
	protected ShadowSensorManager sensors;
	protected Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void addAccelerometer() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
	}

	@After
	public void close() {
		// A test that never launched has no controller, and one that relaunched leaves only its
		// newest controller here.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	protected void start() throws InterruptedException {
		controller = StartProtractor.launch();
		a = controller.get();
	}

	protected Bitmap frame() throws InterruptedException {
		return StartProtractor.frame(a);
	}

	protected void tilt(float x, float y, float z) throws InterruptedException {
		// Sends one sample to every registered listener, then waits 20 ms and two posted frames so
		// that the reading reaches a drawn frame.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
		Thread.sleep(20);
		frame();
	}

	protected void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0, and the event is recycled once the view
		// has handled it.
		final MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		a.view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected void tapButton(float x, float y, float width, float height) {
		// For example, x 100 and width 40 aim at x 120.
		tap(x + width / 2, y + height / 2);
	}

	/** The screen point at a dial angle (0 up, 90 right) and a fraction of the dial radius. */
	protected float[] dial(float angle, float radius) {
		// Only x is scaled by pixelScale; at 90° and radius 0.5 the point is (centerX +
		// pixelScale·0.5·dialRadius, centerY).
		final double rad = Math.toRadians(angle);
		return new float[] {(float) (a.centerX + a.pixelScale * radius * a.dialRadius * Math.sin(rad)), (float) (a.centerY - radius * a.dialRadius * Math.cos(rad))};
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 s, then checks once more so that a timeout fails with
		// "timed out".
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue("timed out", condition.getAsBoolean());
	}
}
