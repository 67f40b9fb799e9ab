/*
 * Robolectric tests of ProtractorActivity's dial drawing, marker dragging, copying, plumb mode,
 * tilt, two-step calibration and settings kept across restarts. Each test launches through start
 * and then drives the activity with the base class's touch, tap, tilt and frame helpers. It checks
 * public activity fields, saved preferences or pixels of a rendered frame. Screen points come from
 * dial, so they follow the activity's centre, scale and radius. Sensor-driven results are polled
 * with waitFor because they are not yet in place when the sensor event has been sent.
 */
package com.ralvalor.protractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProtractorActivityTest extends ProtractorTestBase {

	/**
	 * Float coordinates are truncated to whole pixels.
	 */
	private int pixel(Bitmap frame, float[] point) {
		return frame.getPixel((int) point[0], (int) point[1]);
	}

	@Test
	public void loadsAndDrawsTheDial() throws Exception {
		start();
		assertTrue(a.touchReady);
		// After start, touch input must be ready and loading must stand at step 20.
		assertEquals(20, a.loadStep);
		final Bitmap frame = frame();
		// The pie point at 15°, 70% out, lies between the default 0° and 30° markers, so it must
		// differ from the dial and from both marker lines.
		final int dial = pixel(frame, dial(120, 0.5f));
		final int pie = pixel(frame, dial(15, 0.7f));
		assertNotEquals(0xFF000000, dial);
		assertNotEquals(dial, pie);
		assertNotEquals(pie, pixel(frame, dial(0, 0.7f)));
		assertNotEquals(pie, pixel(frame, dial(30, 0.7f)));
	}

	@Test
	public void dragsAMarkerClampedToTheDial() throws Exception {
		start();
		// 30° is 30π/180 ≈ 0.5236 rad, shown with one decimal for degrees and three for radians.
		assertEquals("30.0\u00B0, 0.524 radians", a.angleReadout);
		// The drag passes 200°, which must clamp to 180°, before dropping at 60°.
		final float[] grab = dial(30, 0.8f), over = dial(200, 0.8f), drop = dial(60, 0.8f);
		touch(MotionEvent.ACTION_DOWN, grab[0], grab[1]);
		touch(MotionEvent.ACTION_MOVE, over[0], over[1]);
		assertEquals(180f, a.marker2Angle, 0.01f);
		touch(MotionEvent.ACTION_MOVE, drop[0], drop[1]);
		assertTrue(a.dragMarker2);
		// Captured while still dragging, this pixel must change once the marker is released.
		final int highlighted = pixel(frame(), dial(60, 0.7f));
		touch(MotionEvent.ACTION_UP, drop[0], drop[1]);
		// 60π/180 ≈ 1.047 rad, and the other marker stays at 0°.
		assertEquals("60.0\u00B0, 1.047 radians", a.angleReadout);
		assertEquals(0f, a.marker1Angle, 0.01f);
		assertNotEquals(highlighted, pixel(frame(), dial(60, 0.7f)));
	}

	@Test
	public void copiesTheReadingAndShowsTheMessage() throws Exception {
		start();
		tapButton(a.copyButtonX, a.copyButtonY, a.copyButtonWidth, a.copyButtonHeight);
		final ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("30.0\u00B0, 0.524 radians", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("\"30.0\u00B0, 0.524 radians\" copied to clipboard", a.copyMessage);
		assertTrue(a.copyMessageShown);
		// After sleeping 2.1 s, one drawn frame must be enough to hide the message.
		Thread.sleep(2100);
		frame();
		assertFalse(a.copyMessageShown);
		// With an empty reading, copying must show no message.
		a.angleReadout = "";
		a.copyMessageShown = false;
		tapButton(a.copyButtonX, a.copyButtonY, a.copyButtonWidth, a.copyButtonHeight);
		assertFalse(a.copyMessageShown);
	}

	@Test
	public void plumbModeSnapsAndSelectsAMarker() throws Exception {
		start();
		// The flash-toggle rectangle switches plumb mode, which is saved as PlumbMode.
		tapButton(a.flashToggleX, 0, a.flashToggleWidth, a.flashToggleHeight);
		assertEquals(1, a.plumbMode);
		assertEquals(1, a.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("PlumbMode", 0));
		// Gravity of 9.81 along +y must settle markers A and B at 180° and 90°.
		tilt(0, 9.81f, 0);
		waitFor(() -> a.markerAngleA == 180f && a.markerAngleB == 90f);
		final float[] nearA = dial(175, 0.5f);
		// The first tap near A snaps marker 2 to 180° with nothing selected, and a second tap on
		// the same spot selects marker 2.
		tap(nearA[0], nearA[1]);
		assertEquals(180f, a.marker2Angle, 0.01f);
		assertEquals(0, a.selectedMarker);
		tap(nearA[0], nearA[1]);
		assertEquals(2, a.selectedMarker);
		// Gravity turned 20° from y gives x = 9.81·sin20 ≈ 3.36 and y = 9.81·cos20 ≈ 9.22, and the
		// selected marker must follow to 20°.
		tilt((float) (9.81 * Math.sin(Math.toRadians(20))), (float) (9.81 * Math.cos(Math.toRadians(20))), 0);
		waitFor(() -> Math.abs(a.marker2Angle - 20f) < 0.1f);
		// Leaving plumb mode also clears the selection.
		tapButton(a.flashToggleX, 0, a.flashToggleWidth, a.flashToggleHeight);
		assertEquals(0, a.plumbMode);
		assertEquals(0, a.selectedMarker);
	}

	@Test
	public void tiltTurnsThePlumbAnglesAndTheButtons() throws Exception {
		start();
		tilt(0, 9.81f, 0);
		assertTrue(a.sampleCount > 0);
		waitFor(() -> a.markerAngleA == 180f && !a.upsideDown);
		// Reversed gravity sets upsideDown and brings marker A to 0°.
		tilt(0, -9.81f, 0);
		waitFor(() -> a.upsideDown && Math.abs(a.markerAngleA) < 0.01f);
	}

	@Test
	public void withoutAnAccelerometerAToastSaysSo() throws Exception {
		// The sensor has to be removed before start, because the check happens at launch.
		sensors.removeSensor(accelerometer);
		start();
		assertEquals("No Accelerometer Sensor Detected!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Calibration is reached only through plumb mode, so plumb mode is switched on first if
	 * needed, then the plumb toggle is tapped.
	 */
	private void enterCalibration() throws InterruptedException {
		if (a.plumbMode == 0)
			tapButton(a.flashToggleX, 0, a.flashToggleWidth, a.flashToggleHeight);
		tapButton(a.plumbToggleX, a.plumbToggleY, a.plumbToggleWidth, a.plumbToggleHeight);
		waitFor(() -> a.gyroMode);
	}

	@Test
	public void calibratesInTwoSteps() throws Exception {
		start();
		enterCalibration();
		// Step one lies flat (gravity on z) at pivot 1, where leftKnobPending is set at once and
		// leftKnobSet later, and step two stands upright at pivot 2.
		tilt(0, 0, 9.81f);
		tap(a.pivot1X, a.pivot1Y);
		assertTrue(a.leftKnobPending);
		waitFor(() -> a.leftKnobSet);
		tilt(0, 9.81f, 0);
		tap(a.pivot2X, a.pivot2Y);
		waitFor(() -> a.showComplete);
		// These two poses yield beta 90, gamma 0 and epsilon 90, and calibration then ends by
		// itself.
		assertEquals(90f, a.betaAngle, 0.01f);
		assertEquals(0f, a.gammaAngle, 0.01f);
		assertEquals(90f, a.epsilonAngle, 0.01f);
		waitFor(() -> !a.gyroMode);
	}

	@Test
	public void clearCancelAndBackLeaveCalibration() throws Exception {
		// The stored values 10, 20 and 30 let the test tell a restore apart from a reset.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
			.putFloat("Beta", 10).putFloat("Gamma", 20).putFloat("Epsilon", 30).commit();
		start();
		enterCalibration();
		a.betaAngle = 50;
		// This button discards the edited 50 and restores the stored 10.
		tapButton(a.saveButtonX, a.saveButtonY, a.saveButtonWidth, a.saveButtonHeight);
		assertEquals(10f, a.betaAngle, 0f);
		waitFor(() -> !a.gyroMode);
		enterCalibration();
		a.betaAngle = 50;
		// Back inside calibration also restores 10 and leaves calibration without finishing the
		// activity.
		a.onBackPressed();
		assertEquals(10f, a.betaAngle, 0f);
		assertFalse(a.isFinishing());
		waitFor(() -> !a.gyroMode);
		enterCalibration();
		// Reset zeroes beta and gamma, sets epsilon to baseEpsilon, writes Gamma 0 to the prefs
		// and raises resetPending.
		tapButton(a.resetButtonX, a.resetButtonY, a.resetButtonWidth, a.resetButtonHeight);
		assertEquals(0f, a.betaAngle, 0f);
		assertEquals(0f, a.gammaAngle, 0f);
		assertEquals(a.baseEpsilon, a.epsilonAngle, 0f);
		assertEquals(0f, a.getSharedPreferences("prefs", Context.MODE_PRIVATE).getFloat("Gamma", -1), 0f);
		assertTrue(a.resetPending);
		waitFor(() -> !a.gyroMode);
	}

	@Test
	public void remembersSettingsAcrossRuns() throws Exception {
		start();
		assertEquals(1, a.runCount);
		a.marker1Angle = 40;
		a.marker2Angle = 100;
		a.plumbMode = 1;
		a.betaAngle = 12;
		// Values set directly on the fields must survive destroy and relaunch, and runCount goes
		// from 1 to 2.
		controller.pause().stop().destroy();
		start();
		assertEquals(2, a.runCount);
		assertEquals(40f, a.marker1Angle, 0f);
		assertEquals(100f, a.marker2Angle, 0f);
		assertEquals(1, a.plumbMode);
		assertEquals(12f, a.betaAngle, 0f);
	}

	@Test
	public void backOutsideCalibrationCloses() throws Exception {
		start();
		// Outside calibration, back finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
