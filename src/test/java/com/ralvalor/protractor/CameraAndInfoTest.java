/*
 * Robolectric tests of the camera button, the camera permission flow and the info dialog.
 * giveBackCamera must run before start so that the faked back camera, its features and,
 * optionally, the granted permission exist when the activity launches. Each test taps a button's
 * centre and then checks activity fields, saved preferences, the shadow camera's preview and flash
 * state, toasts or started intents.
 */
package com.ralvalor.protractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class CameraAndInfoTest extends ProtractorTestBase {

	/**
	 * Declares camera and flash features, registers camera id 0 as back-facing, and grants CAMERA
	 * only when permitted is true; with false the activity has to request it.
	 */
	private void giveBackCamera(boolean permitted) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		final Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		if (permitted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private void tapCamera() {
		// The camera button's rectangle starts at y 0, and tapButton aims at its middle.
		tapButton(a.cameraButtonX, 0, a.cameraButtonWidth, a.cameraButtonHeight);
	}

	@Test
	public void cameraPreviewPauseAndTorch() throws Exception {
		giveBackCamera(true);
		start();
		tapCamera();
		assertEquals(1, a.cameraMode);
		assertEquals(1, a.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("CameraMode", 0));
		final ShadowCamera camera = shadowOf(a.camera);
		assertTrue(camera.isPreviewing());
		// The switch moves mode 1 to 2 and stops the preview, and a second tap brings the preview
		// back.
		tapButton(a.cameraSwitchX, a.cameraSwitchY, a.cameraSwitchWidth, a.cameraSwitchHeight);
		assertEquals(2, a.cameraMode);
		assertFalse(camera.isPreviewing());
		tapButton(a.cameraSwitchX, a.cameraSwitchY, a.cameraSwitchWidth, a.cameraSwitchHeight);
		assertTrue(camera.isPreviewing());
		// Successive torch taps alternate the camera's flash mode between torch and off.
		tapButton(a.torchX, a.torchY, a.torchWidth, a.torchHeight);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, a.camera.getParameters().getFlashMode());
		tapButton(a.torchX, a.torchY, a.torchWidth, a.torchHeight);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, a.camera.getParameters().getFlashMode());
		// A second tap on the camera button returns to mode 0 and stops the preview.
		tapCamera();
		assertEquals(0, a.cameraMode);
		assertFalse(camera.isPreviewing());
	}

	@Test
	public void asksForTheCameraPermission() throws Exception {
		giveBackCamera(false);
		start();
		// With no permission, launching already makes a request with code 2, and tapping the
		// camera makes one with code 0.
		assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
		tapCamera();
		assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
		// A denied result keeps mode 0 and shows the denial toast, while a granted result for the
		// same code switches to mode 1 and records cameraPermitted.
		a.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(0, a.cameraMode);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Camera Permission has been denied."));
		a.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(1, a.cameraMode);
		assertTrue(a.cameraPermitted);
		// After the grant, a full restart makes the launch request use code 1 instead of 2.
		controller.pause().stop().destroy();
		start();
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
	}

	/**
	 * Depth-first walk that adds the root and every descendant of the given type, in child order.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/**
	 * Clicks the link and expects the next started activity to be a VIEW intent whose data string
	 * equals the given string resource.
	 */
	private void assertOpens(TextView link, int address) {
		link.performClick();
		final Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(a.getString(address), intent.getDataString());
	}

	@Test
	public void infoShowsTheGuideAndTheLinks() throws Exception {
		start();
		tapButton(a.infoX, a.infoY, a.infoWidth, a.infoHeight);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		final List<WebView> webViews = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), WebView.class, webViews);
		// The first WebView in the dialog must have loaded the guide from the app's assets, and
		// that asset must be non-empty.
		assertEquals("file:///android_asset/index_protractor.html", shadowOf(webViews.get(0)).getLastLoadedUrl());
		assertTrue(a.getAssets().open("index_protractor.html").available() > 0);
		final List<TextView> texts = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), TextView.class, texts);
		// Links are recognised by their visible text, not by view ids.
		for (TextView text : texts) {
			if (text.getText().toString().contains("more apps"))
				assertOpens(text, R.string.more_apps_url);
			if (text.getText().toString().contains("Privacy Policy"))
				assertOpens(text, R.string.privacy_policy_url);
		}
	}
}
