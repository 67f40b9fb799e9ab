package com.ralvalor.protractor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import task.DeferredTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.protractor.view.CalibrationView;
import app.protractor.view.LinkClickListener;

/**
 * A protractor screen with two draggable markers on a dial, an optional camera preview behind it,
 * and accelerometer-based tilt angles corrected by a stored calibration (beta, gamma, epsilon).
 */
public class ProtractorActivity extends Activity implements View.OnTouchListener, SensorEventListener, SurfaceHolder.Callback
{
	//
	// Drawing and layout variables
	//

	public CalibrationView view;	// the drawing surface
	public FrameLayout rootLayout;	// the top level layout
	public RelativeLayout cameraLayout;	// holds the camera preview surface
	public SurfaceView surfaceView;	// the camera preview surface
	public SurfaceHolder surfaceHolder;	// the holder of the camera preview surface
	public Bitmap frameBitmap;
	public Bitmap dialBitmap;
	public Bitmap torchBitmap;
	public Bitmap infoBitmap;
	public Bitmap plumbToggleBitmap;
	public Bitmap cameraButtonBitmap;
	public Bitmap flashBitmap;
	public Bitmap cameraSwitchBitmap;
	public Bitmap copyButtonBitmap;
	public Bitmap touchRing;
	public Bitmap arrowNormal;
	public Bitmap arrowPressed;
	public Bitmap arrowDim;
	public Bitmap tickBitmap;
	public Bitmap calibrateLeftIcon;
	public Bitmap calibrateRightIcon;
	public Paint fillPaint;
	public Paint titlePaint;
	public Paint valuePaint;
	public Paint unitPaint;
	public Paint labelPaint;
	public Paint bgPaint;
	public Paint bitmapPaintB;
	public Paint bitmapPaintC;
	public Paint grayPaint;
	public Paint grayFadePaint;
	public Paint bitmapPaintA;
	public Paint rotatedSatPaint;
	public Paint purpleThinPaint;
	public Paint purpleMidPaint;
	public Paint purpleThickPaint;
	public Paint greenThinPaint;
	public Paint greenMidPaint;
	public Paint greenThickPaint;
	public Paint tealThinPaint;
	public Paint arcLinePaint;
	public Paint tealMidPaint;
	public Paint blueMidPaint;
	public Paint blueThickPaint;
	public Paint blueWidePaint;
	public Paint orangeThinPaint;
	public Paint messagePaint;
	public Paint clearTextPaint;
	public Paint clearAccentPaint;
	public Paint calibrateTextPaint;
	public Paint cancelTextPaint;
	public Paint cancelAccentPaint;
	public Paint darkBgPaint;
	public Paint midBgPaint;
	public Paint buttonPaint;
	public Paint buttonPaint2;
	public Paint fadePaint;
	public Paint accentPaint;
	public Paint yellowPaint;
	public Paint greyPaint;
	public Paint darkTextPaint;
	public Paint ripplePaint;
	public Path plumbPath;
	public Canvas canvas;
	public final Path plumbArcPath = new Path();
	public final Matrix matrix1 = new Matrix();
	public final Matrix matrix2 = new Matrix();
	public final Matrix matrix3 = new Matrix();
	public final Matrix matrix4 = new Matrix();
	public final Matrix matrix5 = new Matrix();

	// Camera Handling Variables

	public Boolean hasCamera=Boolean.valueOf(false);	// flag for camera
	public Camera camera=null;	// Need the camera for the camera view
	public Camera.Parameters cameraParameters;	// the camera parameters for camera control
	public Boolean cameraOpened=Boolean.valueOf(false);	// flag for camera state
	public Boolean previewRunning=Boolean.valueOf(false);	// flag for camera state
	public int cameraCount;	// number of cameras
	public int cameraIndex;	// the index of the camera
	public int cameraOrientation = 0;
	public int displayRotation = 0;	// the rotation of the display
	public boolean cameraPermitted = false;	// flag for camera permission
	public boolean flashOn = false;	// flag for flash state
	public boolean hasFlash = false;	// flag for flash
	/**
	 * Paused (2) keeps the camera open with the preview stopped. onResume turns 2 back into 1.
	 */
	public int cameraMode = 0;	// 0 = off, 1 = on, 2 = paused

	// UI control variables
	public int plumbMode = 0;	// flag for plumb mode UI
	public Boolean gyroMode = Boolean.valueOf(false);	// flag for calibration mode UI
	public final float referenceWidth = 2000.0f;
	public final float referenceCameraWidth = 1110.0f;
	public final float referenceCameraHeight = 109.0f;
	public final float referenceDistance = 1000.0f;
	public float canvasHeight;
	public float canvasWidth;
	public float markerSize;
	public float leftButtonInset;
	public float leftButtonX;
	public float leftButtonY;
	public float degreesY;
	public float degreesX;
	public float radiansX;
	public float toggleHalfSize;
	public float torchHalfSize;
	public float ringWidth;
	public float ringHeight;
	public float dotRadiusBig;
	public float titleTextSize;
	public float calTextSize;
	public float largeTextSize;
	public float bodyTextSize;
	public float cancelTextSize;
	public float pivot3X;
	public float pivot3Y;
	public float pivot4X;
	public float pivot4Y;
	public float clearArrowLen;
	public float cancelArrowLen;
	public float textSize;
	public Toast toast;
	/**
	 * Snap angles used in plumb mode, in degrees, on the same scale as the markers.
	 */
	public float markerAngleA = 0.0f;
	public float markerAngleB = 90.0f;
	/**
	 * 0 means none. 1 and 2 are marker 1 or 2 at snap angle A; 3 and 4 are marker 1 or 2 at snap
	 * angle B.
	 */
	public int selectedMarker = 0;	// Which plumb marker is selected?
	/**
	 * The horizontal stretch applied to dial x offsets, set in onCreate to about xDpi / yDpi.
	 */
	public float pixelScale = 1.0f;
	public boolean resumed = false;	// Is the application in the resumed state?
	public int loadStep = 0;
	public boolean computingOrientation = false;	// flag for thread synch
	public boolean writingSamples = false;	// flag for thread synch
	public long fadeInStart = 0;
	public long frameTime;	// the drawing thread's current frame time
	public long lastFrameTime;	// the previous frame's time

	// Angle measurement variables
	public float marker1Angle = 0.0f;	// The current angle of the first marker in degrees
	public float marker2Angle = 30.0f;	// The current angle of the second marker in degrees
	public float betaAngle = 0.0f;	// Angle from NW edge to plumb in degrees
	public float gammaAngle = 0.0f;	// Angle from gravity to plumb in degrees
	public float epsilonAngle = 0.0f;	// Angle from Yc to calibration flat in degrees
	public String angleReadout = "";	// A string containing the current angle readout
	public String degreesText = "";
	public String radiansText = "";
	public String copyMessage = "";

	// Shared Preferences Handling Variables

	public SharedPreferences prefs;
	public int runCount=0;
	public float savedBeta;
	public float savedGamma;
	public float savedEpsilon;
	public float savedXScale;
	public float savedYScale;
	public float savedZScale;

	// Drag marker variables

	public boolean dragMarker1 = false;	// Is marker 1 being dragged?
	public boolean dragMarker2 = false;	// Is marker 2 being dragged?
	public float grabAngle1;	// The angle at which the first marker was grabbed.
	public float grabAngle2;	// The angle at which the second marker was grabbed.
	public float grabMarker1;
	public float grabMarker2;

	// Calibration Display Reset Handling Variables

	public boolean leftKnobSet = false;

	public boolean animating = false;
	public long animStartTime = 0;	// The animation start time
	public int animDuration = 1200;
	public int secondAnimDuration = 1200;
	public boolean fadingOut = false;
	public long fadeOutStart = 0;

	// Reset Animation Variables

	public boolean resetActive = false;	// Is the Reset Animation active?
	public long resetPressTime = 0;
	public boolean showComplete = false;
	public long completeStartTime = 0;

	// Restore Animation Variables

	public long resetAnimTime = 0;	// The start of the RESET animation (in elapsed time ms)
	public long restoreAnimTime = 0;	// The start of the RESTORE animation (in elapsed time ms)

	public boolean restoring = false;	// Is the saved calibration being restored?

	public RectF innerRect;
	public RectF outerRect;
	public float xDpi;
	public float yDpi;
	public float screenWidth;
	public float screenHeight;
	public float viewHeight;
	public float viewHeightCm;
	public float scaleX;
	public float centerX;
	public float centerY;
	public float dialRadius;
	public float markerRadius;
	public float plumbRadius;
	public float infoX;
	public float infoY;
	public float infoWidth;
	public float infoHeight;
	public float cameraSwitchX;
	public float cameraSwitchY;
	public float cameraSwitchWidth;
	public float cameraSwitchHeight;
	public float torchX;
	public float torchY;
	public float torchWidth;
	public float torchHeight;
	public float resetButtonX;
	public float resetButtonY;
	public float resetButtonWidth;
	public float resetButtonHeight;
	public float saveButtonX;
	public float saveButtonY;
	public float saveButtonWidth;
	public float saveButtonHeight;
	public float cameraButtonX;
	public float cameraButtonWidth;
	public float cameraButtonHeight;
	public float plumbToggleX;
	public float plumbToggleY;
	public float plumbToggleWidth;
	public float plumbToggleHeight;
	public float flashToggleX;
	public float flashToggleWidth;
	public float flashToggleHeight;
	public float copyButtonX;
	public float copyButtonY;
	public float copyButtonWidth;
	public float copyButtonHeight;

	// control variables

	public boolean touchReady = false;
	public boolean infoFeedback;
	public boolean cameraToggleFeedback;
	public boolean plumbToggleFeedback;
	public long plumbToggleTime = 0;
	public long plumbToggleFeedbackTime;
	public boolean cameraSwitchFeedback;
	public boolean torchFeedback;
	public boolean copyFeedback;
	public boolean flashToggleFeedback;
	public boolean plumbStarted = false;
	public boolean leftKnobLatched = false;
	public boolean rightKnobLatched = false;
	public boolean leftKnobPending = false;
	public boolean rightKnobPending = false;
	public long leftKnobHoldStart = 0;
	public long rightKnobHoldStart = 0;
	public boolean resetPending = false;
	public long cameraSwitchTime;
	public long torchTime;
	public boolean marker1TapArmed = false;
	public long marker1TapTime;
	public boolean marker2TapArmed = false;
	public long marker2TapTime;
	public float pivot1X;
	public float pivot1Y;
	public float pivot2X;
	public float pivot2Y;
	public float dotRadius;
	public long leftKnobTapTime;
	public long rightKnobTapTime;
	public long startTime;	//creation time of this object
	public long cameraToggleTime;	//last time camera button was pressed
	public long flashToggleTime;	//last time plumb mode button was pressed
	public long copyFeedbackTime;
	public long infoFeedbackTime;
	public long createTime;	//creation time of this object
	public boolean settled = false;
	public boolean copyMessageShown;
	public long sampleCount=0;

	//
	// Accelerometer Variables
	//

	public SensorManager sensorManager;	//accelerometer manager object
	public Boolean upsideDown=Boolean.valueOf(false);
	public Boolean accelerometerAvailable=Boolean.valueOf(false);	//is there an accelerometer?

	// ring buffers of the last 100 samples
	public final float[] xSamples = new float[100];
	public final float[] ySamples = new float[100];
	public final float[] zSamples = new float[100];
	public final long[] sampleTimes = new long[100];
	public int sampleIndex = 0;
	public float avgX = 0.0f;
	public float avgY = 0.0f;
	public float avgZ = 0.0f;
	public float lastX = 0.0f;
	public float lastY = 0.0f;
	public float lastZ = 0.0f;
	public float adjustedX = 0.0f;
	public float adjustedY = 0.0f;
	public float adjustedZ = 0.0f;
	public float xScale = 1.0f;
	public float yScale = 1.0f;
	public float zScale = 1.0f;

	//
	// Thread Handling Variables
	//

	public Thread taskThread;	//built-in task thread

	public float animProgress = 0.0f;

	public static void refreshReadout(final ProtractorActivity activity)
	{
		activity.updateReadout();
	}

	/**
	 * These keys must match the ones read in onResume. commit writes synchronously, so the values
	 * are on disk before onPause returns.
	 */
	public final void savePreferences()
	{
		final SharedPreferences.Editor editor = prefs.edit();	// create the preferences editor
		editor.putInt("RunCount", runCount);
		editor.putInt("CameraMode", cameraMode);
		editor.putInt("PlumbMode", plumbMode);
		editor.putFloat("Beta", betaAngle);
		editor.putFloat("Gamma", gammaAngle);
		editor.putFloat("Epsilon", epsilonAngle);
		editor.putFloat("Xmf", xScale);
		editor.putFloat("Ymf", yScale);
		editor.putFloat("Zmf", zScale);
		editor.putFloat("Marker1_Angle", marker1Angle);
		editor.putFloat("Marker2_Angle", marker2Angle);
		editor.commit();	//flush the preferences changes to disk
	}

	public final void saveStartAngles()
	{
		// Waits while a sensor sample is being written, then copies the latest averaged vector.
		while(writingSamples)
			try	// Wait for the sample writing to finish.
			{
				Thread.sleep(1);	// Pause for one millisecond.
			}
			catch (final InterruptedException e)
			{}
		startX = lastX;
		startY = lastY;
		startZ = lastZ;
		final float xDiff = Math.abs(startX);
		final float yDiff = Math.abs(lastY);
		final float zDiff = Math.abs(lastZ);
	}

	public float startX;
	public float startY;
	public float startZ;
	public float refX;
	public float refY;
	public float refZ;

	public final void saveReferenceAngles()
	{
		while(writingSamples)
			try	// Wait for the sample writing to finish.
			{
				Thread.sleep(1);	// Pause for one millisecond.
			}
			catch (final InterruptedException e)
			{}
		refX = lastX;
		refY = lastY;
		refZ = lastZ;
		final float xDiff = Math.abs(refX);
		final float yDiff = Math.abs(lastY);
		final float zDiff = Math.abs(lastZ);
	}

	public final void startCameraPreview()	// Start the Camera input feed.
	{
		if(camera != null && cameraOpened && !previewRunning) // The camera has been opened.
			try
			{
				// The flag is set before the call and cleared again if the call throws, so a
				// failed start leaves the state as "not running".
				previewRunning = Boolean.valueOf(true);
				camera.startPreview();	// start the camera feed.
			}
			catch(final RuntimeException e)
			{
				e.printStackTrace();
				previewRunning = Boolean.valueOf(false);
			}
	}

	/**
	 * Turns the torch off and stops the preview but keeps the camera open. onPause is what
	 * releases it.
	 */
	public final void releaseCameraPreview()
	{
		if(camera != null && cameraOpened) // The camera has been opened.
		{
			if(flashOn)
			{
				try
				{
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // Turn off the flash.
					camera.setParameters(cameraParameters);
				}
				catch(final RuntimeException e)
				{
					e.printStackTrace();
				}
				flashOn = false;
			}
			if(previewRunning)
			{
				camera.stopPreview(); // Stop the camera feed.
				previewRunning = Boolean.valueOf(false);
			}
		}
	}

	public final void openCamera()	// Initialize the Camera.
	{
		if(!cameraOpened)	// The camera has not yet been opened.
		{
			try
			{
				camera = Camera.open(cameraIndex);	// Open the camera.
			}
			catch(final Exception e)	// The camera could not be opened.
			{
				camera = null;
				cameraMode = 0;
			} // end try-catch
			if(camera != null)	// The camera was opened successfully.
			{
				int rotation;
				// Adds 360 until the difference is non-negative. For example, camera 90 with
				// display 270 gives -180, which becomes 180.
				for(rotation = cameraOrientation - displayRotation; rotation < 0; rotation += 360)
				{}
				cameraParameters = camera.getParameters();	// get the camera parameters
				cameraParameters.isAutoExposureLockSupported();
				cameraParameters.isAutoWhiteBalanceLockSupported();

				// Prefers continuous video focus, then continuous picture focus; otherwise the
				// default focus mode is left as it is.
				if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

				// The preview takes the screen's size only where the camera lists it; another size
				// would make setParameters fail.
				for(final Camera.Size size : cameraParameters.getSupportedPreviewSizes())
					if(size.width == (int)screenHeight && size.height == (int)screenWidth)
						cameraParameters.setPreviewSize(size.width, size.height);
				camera.setParameters(cameraParameters);	// set the new camera parameters
				camera.setDisplayOrientation(rotation);
				try
				{
					camera.setPreviewDisplay(surfaceHolder); // Set the preview display.
					// The camera counts as opened only once the preview surface is attached. If
					// Camera.open fails, cameraMode drops to 0.
					cameraOpened = Boolean.valueOf(true); // Set this flag to true.
				}
				catch(final IOException e)
				{
					e.printStackTrace();
					camera.release();	// Free the camera so that a later open can take it again.
					camera = null;
				}
			}
		}
	}

	public final void detectCamera()	// Find the back-facing camera.
	{
		cameraCount = Camera.getNumberOfCameras();	// get the number of cameras
		final Camera.CameraInfo info = new Camera.CameraInfo();	// get the camera information
		for(int i = 0; i < cameraCount; i++)
		{
			Camera.getCameraInfo(i, info);	// populate the camera information
			// If there are several back cameras, the last one wins. If there is none, cameraIndex
			// and cameraOrientation keep their previous values.
			if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				cameraIndex = i;
				cameraOrientation = info.orientation;
			}
		}
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);	// Does the camera have a flash?
	}

	public final void computeTiltAngles()
	{
		while(writingSamples)
			try	// Wait for the sample writing to finish.
			{
				Thread.sleep(1);	// Pause for one millisecond.
			}
			catch (final InterruptedException e)
			{}
		final float xDiff = Math.abs(lastX);
		final float yDiff = Math.abs(lastY);
		final float zDiff = Math.abs(lastZ);
		if(xDiff > yDiff)
		{
			final int comparison = xDiff > zDiff ? 1 : xDiff == zDiff ? 0 : -1;
		}
		// The scales are forced back to 1 before use, so the start and reference vectors enter the
		// rotation unscaled.
		xScale = 1.0f;
		yScale = 1.0f;
		zScale = 1.0f;
		//
		// Find the start payload vector in the calibration coordinate system (Xc, Yc, Zc).
		//
		startX = startX * xScale;
		startY = startY * yScale;
		startZ = startZ * zScale;

		// gamma is the angle between the start vector and +Z, in the range 0..180. For example,
		// (0, 0, 9.8) gives 0. If the vector has zero length, gamma keeps its previous value.
		final float payloadMagnitude = (float)Math.sqrt(startZ * startZ + (startY * startY + startX * startX));
		if(payloadMagnitude > 0)	// Prevent divide by zero.
		{
			gammaAngle = (float)(Math.acos(startZ / payloadMagnitude) / Math.PI * 180.0);	// Angle from gravity to plumb.
		}
		// angleDegrees returns 0..360, and the checks below fold it to ±180. For example, 270
		// becomes -90.
		betaAngle = angleDegrees(startX, startY);	// Angle from NW edge to plumb.
		if(betaAngle < -180.0f)
			betaAngle += 360.0f;	// Make sure Beta is in the range +/-180 degrees.
		if(betaAngle > 180.0f)
			betaAngle -= 360.0f;	// Make sure Beta is in the range +/-180 degrees.
		//
		// Rotate the reference payload vector into the calibration coordinate system.
		//
		if(betaAngle == 0.0f && gammaAngle == 0.0f)	// Plumbline is vertical.
		{
			adjustedX = refX * xScale;
			adjustedY = refY * yScale;
			adjustedZ = refZ * zScale;
		}
		else
		{
			// Rotates the vector by beta about Z and then by gamma to bring it into the
			// calibration frame. The same formulas appear in computeOrientation, and the two must
			// stay identical for the calibration to match the live readings.
			final float rotatedX = (float)(refX * xScale * Math.cos(betaAngle / 180.0f * Math.PI) + refY * yScale * Math.sin(betaAngle / 180.0f * Math.PI));
			adjustedZ = (float)(rotatedX * Math.sin(gammaAngle / 180.0f * Math.PI) + refZ * zScale * Math.cos(gammaAngle / 180.0f * Math.PI));
			adjustedX = (float)(rotatedX * Math.cos(gammaAngle / 180.0f * Math.PI)
				+ refZ * zScale * Math.cos((gammaAngle + 90.0f) / 180.0f * Math.PI));
			adjustedY = (float)(refX * xScale * Math.cos((betaAngle + 90.0f) / 180.0f * Math.PI)
				+ refY * yScale * Math.sin((betaAngle + 90.0f) / 180.0f * Math.PI));
			// Beyond 90 degrees of gamma, the X and Y results are exchanged.
			if(gammaAngle > 90.0f)
			{
				final float temp = adjustedX;
				adjustedX = adjustedY;
				adjustedY = temp;
			}
		}
		//
		// Epsilon is the angle of the rotated reference vector in the Xc-Yc plane.
		//
		epsilonAngle = 90.0f - angleDegrees(adjustedX, adjustedY);
		if(epsilonAngle < -180.0f)
			epsilonAngle += 360.0f;	// Make sure Epsilon is in the range +/-180 degrees.
		if(epsilonAngle > 180.0f)
			epsilonAngle -= 360.0f;	// Make sure Epsilon is in the range +/-180 degrees.
	}

	public final void updateReadout()
	{
		final float angle = Math.abs(marker1Angle - marker2Angle);
		// Locale.US keeps a dot as the decimal separator. For example, markers at 0 and 30 give
		// "30.0°, 0.524 radians".
		degreesText = new StringBuilder().append(String.format(Locale.US, "%.1f", angle)).append("\u00B0").toString();
		radiansText = new StringBuilder().append(String.format(Locale.US, "%.3f",
			angle / 180.0f * Math.PI)).append(" radians").toString();
		angleReadout = degreesText + ", " + radiansText;
	}

	public float rollAngle;
	public float pitchAngle;
	public float azimuthAngle;
	public float zenithAngle;
	public float baseEpsilon = 0.0f;

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		switch(requestCode)
		{
			case 0:	// camera button pressed
			case 1:	// later runs
			case 2:	// first run
				// An empty result array, as when the request is cancelled, changes nothing.
				if(grantResults.length > 0)
				{
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						detectCamera();
						cameraPermitted = true;
						if(requestCode == 0)
						{
							cameraMode = 1;
							savePreferences();	// save the camera mode
						}
					}
					else
					{
						cameraPermitted = false;
						cameraMode = 0;
						savePreferences();	// save the camera mode
						// The denial toast is shown only for the camera button and for the first
						// run, not for later runs.
						if(requestCode == 0 || requestCode == 2)
						{
							if(toast != null)
								toast.cancel();
							toast = Toast.makeText(ProtractorActivity.this, "Camera Permission has been denied.  You can change the granted permissions for this app in the Android settings.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		// Events are ignored until onResume has finished and touchReady is set.
		if(touchReady && resumed)
		{
			final int action = event.getActionMasked();
			final int pointer = event.getActionIndex();
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:	// The touchscreen has been pressed.
					final float xDown = event.getX(pointer);
					final float yDown = event.getY(pointer);
					if(gyroMode)
					{
						// Reset zeroes beta and gamma, returns epsilon to the display-based value,
						// and saves at once. It is ignored while an animation is running.
						if(xDown > resetButtonX && xDown < resetButtonX + resetButtonWidth && yDown > resetButtonY && yDown < resetButtonY + resetButtonHeight)
						{
							if(!animating)
							{
								gammaAngle = 0.0f; // Reset Gamma.
								betaAngle = 0.0f; // Reset Beta.
								epsilonAngle = baseEpsilon; // Reset Epsilon.
								zScale = 1.0f; // Reset the scale factor.
								yScale = 1.0f; // Reset the scale factor.
								xScale = 1.0f; // Reset the scale factor.
								savePreferences();
								leftKnobSet = false;
								settled = false;
								animating = true;
								animProgress = 0.0f;
								resetActive = true;
								resetPressTime = System.currentTimeMillis();
								resetAnimTime = resetPressTime;	// Starting at that time.
								animStartTime = resetPressTime;	// Starting at that time.
								resetPending = true;
							}
						}
						// Restore uses 300 ms animations instead of the default 1200 ms.
						if(xDown > saveButtonX && xDown < saveButtonX + saveButtonWidth && yDown > saveButtonY && yDown < saveButtonY + saveButtonHeight)
						{
							if(!animating)	// Not already animating.
							{
								betaAngle = savedBeta;	// Restore Beta.
								gammaAngle = savedGamma;	// Restore Gamma.
								epsilonAngle = savedEpsilon;	// Restore Epsilon.
								xScale = savedXScale;	// Restore the scale factor.
								yScale = savedYScale;	// Restore the scale factor.
								zScale = savedZScale;	// Restore the scale factor.
								leftKnobSet = false;
								settled = false;
								animating = true;	// Begin animating.
								animProgress = 0.0f;
								animStartTime = System.currentTimeMillis();
								restoreAnimTime = animStartTime;
								animDuration = 300;
								secondAnimDuration = 300;
								restoring = true;
							}
						}
						// The hit circle is 10% larger than the drawn knob. The right knob is
						// accepted only after the left knob has been set, and neither is accepted
						// during an animation.
						if((float)Math.sqrt((pivot1Y - yDown) * (pivot1Y - yDown) + (pivot1X - xDown) * (pivot1X - xDown)) < dotRadius * 1.1f)
						{
							if(!leftKnobSet && !animating && !leftKnobLatched)
							{
								leftKnobTapTime = System.currentTimeMillis();
								leftKnobHoldStart = leftKnobTapTime;
								leftKnobLatched = true;
								leftKnobPending = true;
							}
						}
						if((float)Math.sqrt((pivot2Y - yDown) * (pivot2Y - yDown) + (pivot2X - xDown) * (pivot2X - xDown)) < dotRadius * 1.1f)
						{
							if(leftKnobSet && !animating && !rightKnobLatched)
							{
								rightKnobTapTime = System.currentTimeMillis();
								rightKnobHoldStart = rightKnobTapTime;
								rightKnobLatched = true;
								rightKnobPending = true;
							}
						}
					}
					else
					{
						// Only the plumb toggle (when plumb mode is on), copy and info set this
						// flag. Taps on the camera, switch, torch and plumb-mode buttons also go
						// on to the dial test.
						boolean handled = false;	// set when the touch must not reach the dial
						if(xDown > plumbToggleX && xDown < plumbToggleX + plumbToggleWidth && yDown > plumbToggleY && yDown < plumbToggleY + plumbToggleHeight)
						{
							// Snapshots the current calibration into the saved fields, so that
							// restore and Back can return to it later. It also clears all knob and
							// animation state.
							if(plumbMode > 0)	// Start the calibration and remember the current one.
							{
								plumbToggleFeedback = true;
								plumbToggleFeedbackTime = System.currentTimeMillis();
								plumbToggleTime = System.currentTimeMillis();
								restoring = false;
								resetPending = false;
								rightKnobLatched = false;
								leftKnobLatched = false;
								rightKnobPending = false;
								leftKnobPending = false;
								leftKnobSet = false;
								animating = false;
								settled = false;
								plumbStarted = true;
								savedBeta = betaAngle;	// Save the calibration.
								savedGamma = gammaAngle;	// Save the calibration.
								savedEpsilon = epsilonAngle;	// Save the calibration.
								savedXScale = xScale;	// Save the scale factor.
								savedYScale = yScale;	// Save the scale factor.
								savedZScale = zScale;	// Save the scale factor.
								animDuration = 1200;
								secondAnimDuration = 1200;
								handled = true;
							}
						}
						// This button's hit zone starts at the top edge of the screen, y = 0,
						// rather than at a stored y.
						if(xDown > cameraButtonX && xDown < cameraButtonX + cameraButtonWidth && yDown > 0f && yDown < 0f + cameraButtonHeight)
						{
							if(hasCamera)	// Does this device have a camera?
							{
								if(cameraPermitted)	// Permission to use the camera has been granted.
								{
									if(cameraMode > 0) // image is currently ON
									{
										cameraMode = 0;
										releaseCameraPreview();
									}
									else // image is currently OFF
									{
										cameraMode = 1;
										openCamera();	// Initialize the camera.
										startCameraPreview();	// Start the camera feed.
									}
									cameraToggleFeedback = true;
									cameraToggleTime = System.currentTimeMillis();
									savePreferences();	// save the camera mode
								}
								else	// Permission to use the camera has NOT been granted.
								{
									// Request code 0 tells onRequestPermissionsResult to switch
									// the camera on if permission is granted.
									requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
								}
							}
							else	// This device has no camera. Do not allow the image.
							{
								cameraMode = 0;
							}
						}
						// Pausing only stops the preview; the camera stays open, so resuming needs
						// just startCameraPreview.
						if(cameraMode > 0 && xDown > cameraSwitchX && xDown < cameraSwitchX + cameraSwitchWidth && yDown > cameraSwitchY && yDown < cameraSwitchY + cameraSwitchHeight)
						{
							if(cameraMode == 1) // Pause the camera feed.
							{
								cameraMode = 2;
								releaseCameraPreview();
							}
							else // Resume the camera feed.
							{
								cameraMode = 1;
								startCameraPreview();
							}
							cameraSwitchFeedback = true;
							cameraSwitchTime = System.currentTimeMillis();
						}
						if(cameraMode > 0 && xDown > torchX && xDown < torchX + torchWidth && yDown > torchY && yDown < torchY + torchHeight)
						{
							if(hasFlash)
							{
								if(cameraOpened)
								{
									try
									{
										if(flashOn)	// The torch is on.
										{
											cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // Turn OFF the Torch.
											camera.setParameters(cameraParameters);
											flashOn = false;
										}
										else	// The torch is off.
										{
											cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // Turn on the torch.
											camera.setParameters(cameraParameters);
											flashOn = true;
										}
										torchFeedback = true;
										torchTime = System.currentTimeMillis();
									}
									catch(final RuntimeException e)
									{
										e.printStackTrace();
										// If setting the flash mode fails, the torch button is
										// disabled for the rest of this run.
										hasFlash = false;
									}
								}
							}
						}
						// This button toggles plumbMode. Turning plumb mode off also clears the
						// marker selection.
						if(xDown > flashToggleX && xDown < flashToggleX + flashToggleWidth && yDown > 0f && yDown < 0f + flashToggleHeight)
						{
							if(plumbMode > 0)
							{
								plumbMode = 0;
								selectedMarker = 0;
							}
							else
								plumbMode = 1;
							flashToggleFeedback = true;
							flashToggleTime = System.currentTimeMillis();
							savePreferences();	// save the plumb mode
						}
						// Copying is ignored while the readout is empty.
						if(xDown > copyButtonX && xDown < copyButtonX + copyButtonWidth && yDown > copyButtonY && yDown < copyButtonY + copyButtonHeight && angleReadout.length() > 0)
						{
							copyFeedback = true;
							copyFeedbackTime = System.currentTimeMillis();
							final ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
							final ClipData clip = ClipData.newPlainText("Ruler Measurement", angleReadout);
							clipboard.setPrimaryClip(clip);
							copyMessage = "\"" + angleReadout + "\" copied to clipboard";
							copyMessageShown = true;
							handled = true;
						}
						// Invoke the information dialog.
						if(xDown > infoX && xDown < infoX + infoWidth && yDown > infoY && yDown < infoY + infoHeight)
						{
							infoFeedback = true;
							infoFeedbackTime = System.currentTimeMillis();
							final AlertDialog.Builder builder = new AlertDialog.Builder(this);
							final ScrollView scrollView = new ScrollView(this); // The dialog will contain the scroll view.
							final LinearLayout dialogLayout = new LinearLayout(this); // The header, the links, the guide title and a web view for the guide.
							final TextView headerView = new TextView(this); // The title in the header.
							final TextView instructionTitleView = new TextView(this);
							dialogLayout.setOrientation(LinearLayout.VERTICAL);
							final LinearLayout headerLayout = new LinearLayout(this); // The title and the apps link side by side.
							final String text2 = "A brief guide to this app follows:";
							headerLayout.setOrientation(LinearLayout.HORIZONTAL);
							headerView.setText("Info");
							headerView.setTextSize(20);
							headerView.setPadding(4, 0, 4, 2);
							headerLayout.addView(headerView);
							final TextView instructionView = new TextView(this);
							final String luapCaption = "    Tap here for more apps from Brightleaf Apps";
							instructionView.setText(luapCaption);
							instructionView.setTextColor(Color.rgb(30, 170, 250));
							instructionView.setTextSize(12);
							instructionView.setPadding(4, 20, 4, 16);
							headerLayout.addView(instructionView);
							instructionView.setOnClickListener(new LinkClickListener(ProtractorActivity.this, instructionView, 0));
							dialogLayout.addView(headerLayout);
							final TextView mWebViewLink = new TextView(this);
							final String luprivacy = "Tap here for Privacy Policy";
							mWebViewLink.setText(luprivacy);
							mWebViewLink.setTextColor(Color.rgb(30, 170, 250));
							mWebViewLink.setTextSize(12);
							mWebViewLink.setPadding(4, 20, 4, 20);
							mWebViewLink.setOnClickListener(new LinkClickListener(ProtractorActivity.this, mWebViewLink, 1));
							dialogLayout.addView(mWebViewLink);
							instructionTitleView.setText(text2);
							instructionTitleView.setTextSize(12);
							instructionTitleView.setPadding(4, 8, 4, 8);
							final WebView webView = new WebView(this);	// Webview for the user guide
							dialogLayout.addView(instructionTitleView);
							dialogLayout.addView(webView);
							scrollView.addView(dialogLayout);
							webView.loadUrl("file:///android_asset/index_protractor.html");
							builder.setView(scrollView);
							final AlertDialog dialog = builder.create();
							dialog.show();
							handled = true;
						}
						if(!handled)
						{
							// Dividing x by pixelScale undoes the horizontal stretch of the dial,
							// so angles and radii are measured on a true circle. Because screen y
							// grows downward, the +90 offset puts 0 straight above the centre, 90
							// to the right, 180 below and -90 to the left.
							final float xf = (xDown - centerX) / pixelScale;	// compensate for scale factor
							final float yf = yDown - centerY;
							final float touchRadius = (float)Math.sqrt(yf * yf + xf * xf);
							float touchAngle = angleDegrees(xf, yf);
							for(touchAngle += 90.0f; touchAngle < -180.0f; touchAngle += 360.0f)
							{}
							for(; touchAngle > 180.0f; touchAngle -= 360.0f)
							{}
							if(touchRadius <= dialRadius)	// Within the circle of the ruler?
							{
								if(plumbMode > 0)	// Plumb mode is ON.
								{
									// In plumb mode, touching within 10 degrees of snap angle A
									// moves whichever marker is nearer to the touch onto A and
									// starts dragging it.
									if(touchAngle > markerAngleA - 10.0f && touchAngle < markerAngleA + 10.0f)
									{
										if(Math.abs(touchAngle - marker1Angle) < Math.abs(touchAngle - marker2Angle))
										{
											marker1Angle = markerAngleA;
											dragMarker1 = true;
											grabAngle1 = touchAngle;
											grabMarker1 = marker1Angle;
											// A second tap within 1000 ms toggles the selection,
											// and a later tap clears it. The tap timer belongs to
											// snap position A, not to the marker. selectedMarker
											// is 1 for marker 1 at A, 2 for marker 2 at A, 3 for
											// marker 1 at B and 4 for marker 2 at B.
											if(marker1TapArmed)
											{
												if(System.currentTimeMillis() - marker1TapTime < 1000)
												{
													if(selectedMarker == 1)
														selectedMarker = 0;
													else
														selectedMarker = 1;
												}
												else
													selectedMarker = 0;
											}
											marker1TapArmed = true;
											marker1TapTime = System.currentTimeMillis();
										}
										else
										{
											marker2Angle = markerAngleA;
											dragMarker2 = true;
											grabAngle2 = touchAngle;
											grabMarker2 = marker2Angle;
											if(marker1TapArmed)
											{
												if(System.currentTimeMillis() - marker1TapTime < 1000)
												{
													if(selectedMarker == 2)
														selectedMarker = 0;
													else
														selectedMarker = 2;
												}
												else
													selectedMarker = 0;
											}
											marker1TapArmed = true;
											marker1TapTime = System.currentTimeMillis();
										}
									}
									else if(touchAngle > markerAngleB - 10.0f && touchAngle < markerAngleB + 10.0f)
									{
										if(Math.abs(touchAngle - marker1Angle) < Math.abs(touchAngle - marker2Angle))
										{
											marker1Angle = markerAngleB;
											dragMarker1 = true;
											grabAngle1 = touchAngle;
											grabMarker1 = marker1Angle;
											// Snap position B has its own tap timer,
											// marker2TapArmed, shared by both markers.
											if(marker2TapArmed)
											{
												if(System.currentTimeMillis() - marker2TapTime < 1000)
												{
													if(selectedMarker == 3)
														selectedMarker = 0;
													else
														selectedMarker = 3;
												}
												else
													selectedMarker = 0;
											}
											marker2TapArmed = true;
											marker2TapTime = System.currentTimeMillis();
										}
										else
										{
											marker2Angle = markerAngleB;
											dragMarker2 = true;
											grabAngle2 = touchAngle;
											grabMarker2 = marker2Angle;
											if(marker2TapArmed)
											{
												if(System.currentTimeMillis() - marker2TapTime < 1000)
												{
													if(selectedMarker == 4)
														selectedMarker = 0;
													else
														selectedMarker = 4;
												}
												else
													selectedMarker = 0;
											}
											marker2TapArmed = true;
											marker2TapTime = System.currentTimeMillis();
										}
									}
									else if(touchAngle > marker1Angle - 10.0f && touchAngle < marker1Angle + 10.0f && Math.abs(touchAngle - marker1Angle) < Math.abs(
										touchAngle - marker2Angle))
									{
										dragMarker1 = true;
										grabAngle1 = touchAngle;
										grabMarker1 = marker1Angle;
									}
									else if(touchAngle > marker2Angle - 10.0f && touchAngle < marker2Angle + 10.0f)
									{
										dragMarker2 = true;
										grabAngle2 = touchAngle;
										grabMarker2 = marker2Angle;
									}
								}
								else	// Plumb mode is OFF.
								{
									if(touchAngle > marker1Angle - 10.0f && touchAngle < marker1Angle + 10.0f && Math.abs(touchAngle - marker1Angle) < Math.abs(
										touchAngle - marker2Angle))
									{
										dragMarker1 = true;
										grabAngle1 = touchAngle;
										grabMarker1 = marker1Angle;
									}
									else if(touchAngle > marker2Angle - 10.0f && touchAngle < marker2Angle + 10.0f)
									{
										dragMarker2 = true;
										grabAngle2 = touchAngle;
										grabMarker2 = marker2Angle;
									}
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:	// A finger has been moved.
					final float xMove = event.getX(pointer);
					final float yMove = event.getY(pointer);
					if(dragMarker1)
					{
						final float xf = (xMove - centerX) / pixelScale;	// compensate for scale factor
						final float yf = yMove - centerY;
						final float radius = (float)Math.sqrt(yf * yf + xf * xf);
						float touchAngle;
						// Here the range is -90..270, so the wrap point sits straight left of the
						// centre. A marker dragged anywhere along its 0..180 arc on the right
						// never jumps 360 degrees.
						for(touchAngle = angleDegrees(xf, yf) + 90.0f; touchAngle < -90.0f; touchAngle += 360.0f)
						{}
						for(; touchAngle > 270.0f; touchAngle -= 360.0f)
						{}	// Set the angle range to -90..270.
						// The marker moves by how far the finger has turned since the grab, so it
						// does not snap to the finger. For example, grabbed at 40 with the marker
						// at 35, moving to 60 gives 55. The result is clamped to 0..180.
						float adjustedMarker1 = touchAngle - grabAngle1 + grabMarker1;
						if(adjustedMarker1 < 0.f)
							adjustedMarker1 = 0.0f;
						if(adjustedMarker1 > 180.0f)
							adjustedMarker1 = 180.0f;
						marker1Angle = adjustedMarker1;
						updateReadout();
					}
					if(dragMarker2)
					{
						final float xf = (xMove - centerX) / pixelScale;	// compensate for scale factor
						final float yf = yMove - centerY;
						final float radius = (float)Math.sqrt(yf * yf + xf * xf);
						float touchAngle;
						for(touchAngle = angleDegrees(xf, yf) + 90.0f; touchAngle < -90.0f; touchAngle += 360.0f)
						{}
						for(; touchAngle > 270.0f; touchAngle -= 360.0f)
						{}	// Set the angle range to -90..270.
						float adjustedMarker2 = touchAngle - grabAngle2 + grabMarker2;
						if(adjustedMarker2 < 0.f)
							adjustedMarker2 = 0.0f;
						if(adjustedMarker2 > 180.0f)
							adjustedMarker2 = 180.0f;
						marker2Angle = adjustedMarker2;
						updateReadout();
					}
					break;
				case MotionEvent.ACTION_UP:
					final float xUp = event.getX(pointer);
					final float yUp = event.getY(pointer);
					if(dragMarker1)
					{
						final float xf = (xUp - centerX) / pixelScale;	// compensate for scale factor
						final float yf = yUp - centerY;
						final float radius = (float)Math.sqrt(yf * yf + xf * xf);
						float touchAngle;
						for(touchAngle = angleDegrees(xf, yf) + 90.0f; touchAngle < -90.0f; touchAngle += 360.0f)
						{}
						for(; touchAngle > 270.0f; touchAngle -= 360.0f)
						{}	// Set the angle range to -90..270.
						float adjustedMarker1 = touchAngle - grabAngle1 + grabMarker1;
						if(adjustedMarker1 < 0.f)
							adjustedMarker1 = 0.0f;
						if(adjustedMarker1 > 180.0f)
							adjustedMarker1 = 180.0f;
						marker1Angle = adjustedMarker1;
						dragMarker1 = false;
						updateReadout();
					}
					if(dragMarker2)
					{
						final float xf = (xUp - centerX) / pixelScale;	// compensate for scale factor
						final float yf = yUp - centerY;
						final float radius = (float)Math.sqrt(yf * yf + xf * xf);
						float touchAngle;
						for(touchAngle = angleDegrees(xf, yf) + 90.0f; touchAngle < -90.0f; touchAngle += 360.0f)
						{}
						for(; touchAngle > 270.0f; touchAngle -= 360.0f)
						{}	// Set the angle range to -90..270.
						float adjustedMarker2 = touchAngle - grabAngle2 + grabMarker2;
						if(adjustedMarker2 < 0.f)
							adjustedMarker2 = 0.0f;
						if(adjustedMarker2 > 180.0f)
							adjustedMarker2 = 180.0f;
						marker2Angle = adjustedMarker2;
						dragMarker2 = false;
						updateReadout();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					dragMarker1 = false;
					dragMarker2 = false;
					break;
			}
		}
		//
		// Pause briefly after each touch event.
		//
		try
		{
			Thread.sleep(20);
		}
		catch(final InterruptedException ex)
		{
			ex.printStackTrace();
		}
		// Returning true consumes every event, including ACTION_DOWN, so the MOVE and UP events
		// for a drag keep arriving.
		return (true);
	}

	/**
	 * Returns the direction of (x, y) in degrees, in the range 0..360, measured from +x towards
	 * +y. For example, (1,1) gives 45, (-1,1) gives 135, (-1,-1) gives 225 and (1,-1) gives 315. x
	 * = 0 gives exactly 90 when y >= 0, so the origin also gives 90, and x = 0 gives 270 when y <
	 * 0.
	 */
	public static float angleDegrees(final float xCoord, final float yCoord)	//compute angle 0-360 from x and y coordinates
	{
		if(yCoord >= 0.0f)	//top half of circle
		{
			if(xCoord >= 0.0f)	//top right quadrant
			{
				if(xCoord == 0.0f)
					return 90.0f;
				return (float)(Math.atan(yCoord / xCoord) / Math.PI * 180.0);
			}
			return (float)(180.0 - Math.atan(yCoord / -xCoord) / Math.PI * 180.0);	//top left quadrant
		}
		if(xCoord >= 0.0f)	//bottom right quadrant
			return xCoord == 0.0f ? 270.0f : (float)(360.0 - Math.atan(-yCoord / xCoord) / Math.PI * 180.0);
		return (float)(Math.atan(yCoord / xCoord) / Math.PI * 180.0 + 180.0);	//bottom left quadrant
	}

	@Override
	public final void onSensorChanged(final SensorEvent event)
	{
		// computeOrientation and this callback hand the ring buffer back and forth through the
		// computingOrientation and writingSamples flags. Each side spins in 1 ms sleeps until the
		// other side's flag clears.
		while(computingOrientation)
			try	// Wait for the orientation computation to finish.
			{
				Thread.sleep(1);	// Pause for one millisecond.
			}
			catch (final InterruptedException e)
			{}
		writingSamples = true;
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		xSamples[sampleIndex] = x;
		ySamples[sampleIndex] = y;
		zSamples[sampleIndex] = z;
		sampleTimes[sampleIndex] = System.currentTimeMillis();
		// This is a 100-slot ring. At the 25 ms sampling period requested in onResume, it holds
		// about 2.5 s of samples, which is more than the 1200 ms averaging window needs.
		sampleIndex++;
		if(sampleIndex >= 100)
			sampleIndex = 0;
		sampleCount++;
		writingSamples = false;
	}

	public final void computeOrientation()	// Compute the tilt angles.
	{
		while(writingSamples)
			try	// Wait for the sample writing to finish.
			{
				Thread.sleep(1);	// Pause for one millisecond.
			}
			catch (final InterruptedException e)
			{}
		computingOrientation = true;
		if(sampleCount > 0)
		{
			//
			// Set the interval for averaging.
			//
			long count = sampleCount;
			final long tMax = System.currentTimeMillis();	//get time now
			int index = sampleIndex - 1;	//point to the most recent entry in the sample arrays
			if(index < 0)
				index += 100;	//mod the index
			long tNew = sampleTimes[index];	//get the sample time of the newest sample
			avgX = 0.0f;	//seed the average
			avgY = 0.0f;	//seed the average
			avgZ = 0.0f;	//seed the average
			// If the newest sample is more than 1.2 s old, both windows would be empty, so that
			// sample is used on its own instead of a weighted average.
			if(tMax - tNew > 1200)	//the newest sample is too old for time weighting
			{
				avgX = xSamples[index];	//use the newest sample alone
				avgY = ySamples[index];
				avgZ = zSamples[index];
			}
			else	//sample is fairly recent and is eligible for time weighting
			{
				float totalWeight = 0.0f;	//seed the weight
				final int newest = index;	//the newest sample, used alone if no sample has weight
				// Triangular weighting peaks at 200 ms of age: a sample 0 ms old weighs 0, 100 ms
				// weighs 500, 200 ms weighs 1000. Fresh readings count little, which smooths
				// jitter at the cost of about 0.2 s of lag.
				while(tMax - tNew < 200 && count > 0L)	//samples 0-200ms preceding current time
				{
					final float weight = (tMax - tNew) * 5L;
					avgX += xSamples[index] * weight;
					avgY += ySamples[index] * weight;
					avgZ += zSamples[index] * weight;
					totalWeight += weight;
					count--;
					index--;
					if(index < 0)
						index += 100;	//mod the index
					tNew = sampleTimes[index];	//get the sample time of the next newest sample
				}
				// The weight then falls from 1000 at 200 ms to 0 at 1200 ms; for example, a sample
				// 700 ms old weighs 500. count stops the walk after sampleCount entries, so ring
				// slots never written are not averaged.
				while(tMax - tNew < 1200 && count > 0L)	//samples 200-1200ms preceding current time
				{
					final float weight = 1200 - (tMax - tNew);
					avgX += xSamples[index] * weight;
					avgY += ySamples[index] * weight;
					avgZ += zSamples[index] * weight;
					totalWeight += weight;
					count--;
					index--;
					if(index < 0)
						index += 100;	//mod the index
					tNew = sampleTimes[index];	//get the sample time of the next newest sample
				}
				avgX /= totalWeight;
				avgY /= totalWeight;
				avgZ /= totalWeight;
				if(totalWeight == 0.0f)	//every sample in the window is 0 ms old, so none has weight
				{
					avgX = xSamples[newest];
					avgY = ySamples[newest];
					avgZ = zSamples[newest];
				}
			}
			lastX = avgX;
			lastY = avgY;
			lastZ = avgZ;
			//
			// Rotate the plumbline to calibrate it.
			//
			if(betaAngle == 0.0f && gammaAngle == 0.0f)	// Plumbline is vertical.
			{
				adjustedX = avgX * xScale;
				adjustedY = avgY * yScale;
				adjustedZ = avgZ * zScale;
			}
			else	// Plumbline is not vertical.
			{
				final float rotatedX = (float)(avgX * xScale * Math.cos(betaAngle / 180.0f * Math.PI) + avgY * yScale * Math.sin(betaAngle / 180.0f * Math.PI));
				adjustedZ = (float)(rotatedX * Math.sin(gammaAngle / 180.0f * Math.PI) + avgZ * zScale * Math.cos(gammaAngle / 180.0f * Math.PI));
				adjustedX = (float)(rotatedX * Math.cos(gammaAngle / 180.0f * Math.PI)
					+ avgZ * zScale * Math.cos((gammaAngle + 90.0f) / 180.0f * Math.PI));
				adjustedY = (float)(avgX * xScale * Math.cos((betaAngle + 90.0f) / 180.0f * Math.PI)
					+ avgY * yScale * Math.sin((betaAngle + 90.0f) / 180.0f * Math.PI));
				if(gammaAngle > 90.0f)
				{
					final float temp = adjustedX;
					adjustedX = adjustedY;
					adjustedY = temp;
				}
			}
			//
			// Rotate the plumbline Epsilon degrees to align with the calibration system.
			//
			final double previousX = adjustedX;
			adjustedX = (float)(adjustedX * Math.cos(epsilonAngle / 180.0f * Math.PI) - adjustedY * Math.sin(epsilonAngle / 180.0f * Math.PI));
			adjustedY = (float)(previousX * Math.sin(epsilonAngle / 180.0f * Math.PI) + adjustedY * Math.cos(epsilonAngle / 180.0f * Math.PI));
			// This is the full 3D length of the adjusted vector. Zenith is the angle between that
			// vector and Zc, in the range 0..180, and it is left unchanged if the length is zero.
			final float payloadHorizontalMagnitude = (float)Math.sqrt(adjustedZ * adjustedZ + (adjustedY * adjustedY + adjustedX * adjustedX));
			if(payloadHorizontalMagnitude > 0) // prevent divide by zero
			{
				zenithAngle = (float)(Math.acos(adjustedZ / payloadHorizontalMagnitude) / Math.PI * 180.0); // angle from Zc to payload
			}
			//
			// Compute the roll, pitch and azimuth angles.
			//
			final float payloadXZMagnitude = (float)Math.sqrt(adjustedZ * adjustedZ + adjustedX * adjustedX);
			final float payloadYZMagnitude = (float)Math.sqrt(adjustedZ * adjustedZ + adjustedY * adjustedY);
			// The second argument is never negative, so angleDegrees gives 0..180 and roll ends up
			// in -90..90. For example, adjustedY = 0 gives 90, so roll is 0.
			rollAngle = angleDegrees(adjustedY, payloadXZMagnitude);
			// Pitch follows the same pattern: adjustedX = 0 gives 90, so pitch is 0 after
			// subtracting 90, and a purely +X vector gives -90.
			pitchAngle = angleDegrees(adjustedX, payloadYZMagnitude);
			azimuthAngle = angleDegrees(adjustedY, adjustedX);
			pitchAngle -= 90.0f;
			if(pitchAngle < -180.0f)
				pitchAngle += 360.0f;	// Make sure Pitch is in the range +/-180 degrees.
			if(pitchAngle > 180.0f)
				pitchAngle -= 360.0f;	// Make sure Pitch is in the range +/-180 degrees.
			rollAngle = 90.0f - rollAngle;
			if(rollAngle < -180.0f)
				rollAngle += 360.0f;	// Make sure Roll is in the range +/-180 degrees.
			if(rollAngle > 180.0f)
				rollAngle -= 360.0f;	// Make sure Roll is in the range +/-180 degrees.
			if(azimuthAngle < -180.0f)
				azimuthAngle += 360.0f;	// Make sure Azimuth is in the range +/-180 degrees.
			if(azimuthAngle > 180.0f)
				azimuthAngle -= 360.0f;	// Make sure Azimuth is in the range +/-180 degrees.
		}
		computingOrientation = false;
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// Remove the title bar.
		final View decorView = getWindow().getDecorView();
		super.onCreate(savedInstanceState);
		//
		// If this is not the task root and it was started from the launcher, close it.
		//
		if(!isTaskRoot())
		{
			final Intent intent = getIntent();
			if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction()))
			{
				finish();
				return;
			}
		}
		//
		// Keep the screen on and use the portrait aspect.
		//
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final float xdpi = getResources().getDisplayMetrics().xdpi;
		final float ydpi = getResources().getDisplayMetrics().ydpi;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Caps the usable height at 1.8 times the width. For example, a 1080 px wide screen is
		// treated as at most 1944 px tall, and all dial geometry derives from this height.
		final float maxHeight = (int)(screenWidth * 1.8f);
		if(screenHeight > maxHeight)
			screenHeight = maxHeight;	// Limit the height to 1.8 times the width.
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		//
		// See how the device is currently oriented.
		//
		final int rotation = display.getRotation();
		if(rotation == Surface.ROTATION_0)
		{
			displayRotation = 0;
			baseEpsilon = 90;
		}
		if(rotation == Surface.ROTATION_90)
		{
			displayRotation = 90;
			baseEpsilon = 180;
		}
		if(rotation == Surface.ROTATION_180)
		{
			displayRotation = 180;
			baseEpsilon = -90;
		}
		if(rotation == Surface.ROTATION_270)
		{
			displayRotation = 270;
			baseEpsilon = 0;
		}
		// This overrides the values set above, giving 90, 180, 270 and 360 for rotations 0, 90,
		// 180 and 270. Those match the earlier values modulo 360.
		baseEpsilon = displayRotation + 90;	// The initial epsilon follows the display rotation.
		epsilonAngle = baseEpsilon;
		animProgress = 0.0f;

		if(displayRotation == 90 || displayRotation == 270)
		{
			xDpi = ydpi;	// swap the dpi values for landscape rotation
			yDpi = xdpi;
		}
		else
		{
			xDpi = xdpi;
			yDpi = ydpi;
		}
		// Falls back to 160 dpi if either value is non-positive or one is 0.4 times the other or
		// less. For example, 400 and 150 trigger it, because 150 <= 0.4 * 400.
		if(xDpi <= 0 || yDpi <= 0 || xDpi <= yDpi * 0.4f || yDpi <= xDpi * 0.4f)
			xDpi = yDpi = 160.0f;	// Use 160 dpi when the reported dpi values are unreliable.
		viewHeight = screenHeight;	// y pixels
		// Worked example: 1920 px at 480 dpi gives 1920 / (480 / 2.54) = 10.16 cm. The cropped
		// height is 10.16 * 2220 / 4000 = 5.64 cm, and scaleX is 188.98 px/cm * 5.64 cm, truncated
		// to 1065 px.
		viewHeightCm = 1 / (yDpi / 2.54f) * viewHeight;	// view height in cm
		final float croppedHeightCm = viewHeightCm / 4000.0f * 2220f;
		scaleX = (int)(xDpi / 2.54f * croppedHeightCm);	// same in x direction
		// This works out to roughly xDpi / yDpi, the pixel aspect ratio. It is about 1.0 when the
		// two dpi values are equal. Dial x offsets are multiplied by it so that the dial appears
		// round.
		pixelScale = scaleX / (referenceCameraWidth / referenceWidth * viewHeight);
		// With scaleX = 1065, centerX = 1065 * 109 / 1110, about 105 px from the left edge.
		// centerY is half the view height, for example 960 for a 1920 px view.
		centerX = scaleX * (referenceCameraHeight / referenceCameraWidth);
		centerY = viewHeight * (referenceDistance / referenceWidth);
		dialRadius = viewHeight * 0.51f;
		markerRadius = viewHeight * 0.5f;
		plumbRadius = viewHeight * 0.315f;
		innerRect = new RectF(centerX - markerRadius * pixelScale, centerY - markerRadius, centerX + markerRadius * pixelScale, centerY + markerRadius);
		outerRect = new RectF(centerX - plumbRadius * pixelScale, centerY - plumbRadius, centerX + plumbRadius * pixelScale, centerY + plumbRadius);
		hasCamera = Boolean.valueOf(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA));	// Does the device have a camera?
		cameraPermitted = false;	// no camera permission (yet)
		if(hasCamera)	// A camera has been detected.
			if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)	// Camera permission has NOT yet been granted.
			{
				// onResume has not run yet, so the run count is read here to choose request code 2
				// (first run) or 1 (later runs).
				prefs = getSharedPreferences("prefs", MODE_PRIVATE);	//create the shared preferences object and open a file called "prefs"
				SharedPreferences.Editor editor = prefs.edit();	//open the shared preferences file for editing
				if(!prefs.contains("RunCount"))	//create the preferences if they do not exist
					editor.putInt("RunCount", runCount);
				editor.commit();	//flush any changes to "prefs"
				runCount = prefs.getInt("RunCount", runCount);
				if(runCount <= 0)	// This is the first run.
				{
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
				}
				else	// This is a subsequent run.
				{
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
				}
			}
			else	// Camera permission HAS been granted.
			{
				cameraPermitted = true;	// set the flag for later use
			}
		if(hasCamera && cameraPermitted)	// A camera with permission has been detected.
			detectCamera();
		//
		// Start the task thread.
		//
		startTime = createTime = System.currentTimeMillis();	//set the start time of this activity
		final DeferredTask task = new DeferredTask(8, this);
		// onPause waits for this thread to end, so the task must finish by itself.
		taskThread = new Thread(task);
		taskThread.start();
		//
		// Create the drawing surface and the camera preview.
		//
		view = new CalibrationView(this, this);
		view.setOnTouchListener(this);
		rootLayout = new FrameLayout(this);
		rootLayout.addView(view);
		surfaceView = new SurfaceView(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		cameraLayout = new RelativeLayout(this);
		cameraLayout.addView(surfaceView);
		rootLayout.addView(cameraLayout);
		setContentView(rootLayout);
	} // end onCreate

	@Override
	public final void onPause()
	{
		super.onPause();
		//
		// Terminate the drawing thread.
		//
		view.running = false;
		try
		{
			// The drawing thread is stopped and joined before the camera and sensor are released.
			view.thread.join();
		}
		catch (final InterruptedException e)
		{
			e.printStackTrace();
		}
		//
		// Turn off the accelerometer.
		//
		if(accelerometerAvailable)
			sensorManager.unregisterListener(this);	// Release the accelerometer.
		//
		// Close the camera preview.
		//
		if(camera != null)	// The camera has been opened.
		{
			if(cameraOpened)	// The camera has been opened.
			{
				if(flashOn)	// The torch is on.
				{
					try
					{
						cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // Turn off the torch.
						camera.setParameters(cameraParameters);
					}
					catch(final RuntimeException e)
					{
						e.printStackTrace();
					}
					flashOn = false;
				}
				// The preview is stopped only if the camera was fully opened, but the camera is
				// released whenever it exists.
				camera.stopPreview(); // Stop the camera.
			}
			camera.release(); // Release the camera.
			camera = null;
		}
		savePreferences();	// Save the user interface state.
		if(taskThread.isAlive())	// The thread is still running.
		{
			try
			{
				taskThread.join();	// wait for the task thread to finish
			}
			catch (final InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		cameraOpened = Boolean.valueOf(false);	// Reset the state.
		previewRunning = Boolean.valueOf(false);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		//
		// Manage the layouts.
		//
		cameraLayout.removeAllViews();
		cameraLayout.addView(surfaceView);
		rootLayout.removeAllViews();
		rootLayout.addView(cameraLayout);
		rootLayout.addView(view);
		surfaceView.setZOrderMediaOverlay(false);
		view.setZOrderMediaOverlay(true);
		view.setZOrderOnTop(true);
		//
		// Reset the touch state.
		//
		infoFeedback = false;
		cameraToggleFeedback = false;
		plumbToggleFeedback = false;
		copyFeedback = false;
		flashToggleFeedback = false;
		cameraSwitchFeedback = false;
		torchFeedback = false;
		copyMessageShown = false;
		marker1TapArmed = false;
		marker2TapArmed = false;
		dragMarker1 = false;
		dragMarker2 = false;
		//
		// Pull user interface parameters from the shared preferences object.
		//
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);	//create the shared preferences object and open a file called "prefs"
		SharedPreferences.Editor editor = prefs.edit();	//open the shared preferences file for editing
		if(!prefs.contains("RunCount"))	//create the preferences if they do not exist
			editor.putInt("RunCount", runCount);
		if(!prefs.contains("CameraMode"))	//create the preferences if they do not exist
			editor.putInt("CameraMode", cameraMode);
		if(!prefs.contains("PlumbMode"))	//create the preferences if they do not exist
			editor.putInt("PlumbMode", plumbMode);
		if(!prefs.contains("Beta"))	//create the preferences if they do not exist
			editor.putFloat("Beta", betaAngle);
		if(!prefs.contains("Gamma"))	//create the preferences if they do not exist
			editor.putFloat("Gamma", gammaAngle);
		if(!prefs.contains("Epsilon"))	//create the preferences if they do not exist
			editor.putFloat("Epsilon", epsilonAngle);
		if(!prefs.contains("Xmf"))	//create the preferences if they do not exist
			editor.putFloat("Xmf", xScale);
		if(!prefs.contains("Ymf"))	//create the preferences if they do not exist
			editor.putFloat("Ymf", yScale);
		if(!prefs.contains("Zmf"))	//create the preferences if they do not exist
			editor.putFloat("Zmf", zScale);
		if(!prefs.contains("Marker1_Angle"))	//create the preferences if they do not exist
			editor.putFloat("Marker1_Angle", marker1Angle);
		if(!prefs.contains("Marker2_Angle"))	//create the preferences if they do not exist
			editor.putFloat("Marker2_Angle", marker2Angle);
		editor.commit();	//flush any changes to "prefs"
		runCount = prefs.getInt("RunCount", runCount);
		cameraMode = prefs.getInt("CameraMode", cameraMode);
		plumbMode = prefs.getInt("PlumbMode", plumbMode);
		betaAngle = prefs.getFloat("Beta", betaAngle);
		gammaAngle = prefs.getFloat("Gamma", gammaAngle);
		epsilonAngle = prefs.getFloat("Epsilon", epsilonAngle);
		xScale = prefs.getFloat("Xmf", xScale);
		yScale = prefs.getFloat("Ymf", yScale);
		zScale = prefs.getFloat("Zmf", zScale);
		marker1Angle = prefs.getFloat("Marker1_Angle", marker1Angle);
		marker2Angle = prefs.getFloat("Marker2_Angle", marker2Angle);
		//
		// Update the run count and the camera mode.
		//
		runCount++;	//increment the run count
		if(hasCamera)	// The device has a camera
			if(cameraPermitted)	// And it has permission.
			{
				// A paused camera (mode 2) comes back running.
				if(cameraMode > 0)	// If the camera was on at shutdown, turn it back on.
					cameraMode = 1;
			}
			else	// Permission has been denied.
				cameraMode = 0;	// Turn the camera off.
		else	// This device has no camera.
			cameraMode = 0;
		updateReadout();
		//
		// Register the accelerometer.
		//
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);	//create the accelerometer manager object
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);	//get the list of accelerometer sensors
		if(list.size() == 0)	//are there no accelerometers on the device?
		{
			accelerometerAvailable = Boolean.valueOf(false);	//set the flag
			toast = Toast.makeText(ProtractorActivity.this, "No Accelerometer Sensor Detected!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else	//there is at least one accelerometer on the device
		{
			accelerometerAvailable = Boolean.valueOf(true);	//set the flag
			final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);	//get the default accelerometer sensor
			// The period is given in microseconds: 25000 µs is 25 ms.
			sensorManager.registerListener(this, sensor, 25000);	//register the accelerometer with a 25ms sampling period
		}
		//
		// Start the drawing thread.
		//
		view.running = true;
		// A new Thread is created on every resume because a finished Thread cannot be started
		// again.
		view.thread = new Thread(view);
		view.thread.start();
		// This is set last, so touches are ignored until everything above is ready.
		resumed = true;	// The activity has successfully started.
	} // end onResume

	@Override
	public final void surfaceCreated(final SurfaceHolder holder)
	{
		// The Surface has been created, acquire the camera and tell it where to draw.
		if(hasCamera)	// A camera has been detected.
		{
			// The camera is opened here because setPreviewDisplay needs the preview surface to
			// exist.
			if(cameraMode > 0)	// Allow camera use.
				if(!cameraOpened)
				{
					if(!cameraPermitted)
						cameraMode = 0;
					else
					{
						openCamera();	// Initialize the camera.
						startCameraPreview(); // Start the camera feed.
					}
				}
		}
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder)
	{
	}

	@Override
	public final void onBackPressed()
	{
		// In calibration mode, Back restores the saved calibration with a 300 ms animation and is
		// ignored while an animation is running. Otherwise it closes the activity.
		if(gyroMode)	// The screen is currently in calibration mode.
		{
			if(!animating)
			{
				betaAngle = savedBeta;	// Restore Beta.
				gammaAngle = savedGamma;	// Restore Gamma.
				epsilonAngle = savedEpsilon;	// Restore Epsilon.
				xScale = savedXScale;	// Restore the scale factor.
				yScale = savedYScale;	// Restore the scale factor.
				zScale = savedZScale;	// Restore the scale factor.
				leftKnobSet = false; // Unset the Start button.
				settled = false;	// The floating display has not settled on the current angle.
				animating = true;	// Begin animating.
				animProgress = 0.0f;
				animStartTime = System.currentTimeMillis();
				restoreAnimTime = animStartTime;
				animDuration = 300;
				secondAnimDuration = 300;
				restoring = true;
			}
		}
		else	// The screen is NOT currently in calibration mode.
			finish();	// Exit the application.
	}
}
