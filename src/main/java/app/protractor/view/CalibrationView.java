/*
 * Runs a frame loop on a SurfaceView that draws one of three screens on each pass: a filling
 * loading ring until touchReady, an accelerometer calibration screen while gyroMode holds, and
 * otherwise the protractor dial with two markers, optional plumb lines, readouts and buttons.
 * Every value it reads or changes lives in public fields of the ProtractorActivity it was built
 * with. The loop reads sensor angles and tap times there, advances timed state such as calibration
 * steps, button flashes and fades, and writes flags and marker angles back. Each pass paces itself
 * to about 15 ms, locks the holder's canvas, draws, and posts only if the lock succeeded. The loop
 * runs while running is true; nothing in this class starts the thread or sets running.
 */
package app.protractor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvalor.protractor.ProtractorActivity;

/**
 * Implements Runnable so the same object can be handed to a Thread. run holds the whole frame loop
 * and returns at once if running is false on entry.
 */
public final class CalibrationView extends SurfaceView implements Runnable {

	/**
	 * Holds every value the loop reads and writes: sensor angles, timers, flags, paints, bitmaps
	 * and layout positions are all public fields there, and the canvas for the current frame is
	 * stored there too.
	 */
	public final ProtractorActivity activity;
	/**
	 * Starts as null; nothing in this class assigns or starts it.
	 */
	public Thread thread = null;
	/**
	 * Checked once per loop pass, so after it turns false the pass in progress still finishes its
	 * frame before run returns. Nothing in this class sets it to true.
	 */
	public boolean running = false;
	/**
	 * Cached in the constructor. Each frame locks its canvas, draws and posts through it, and the
	 * validity of its surface decides whether a pass draws at all.
	 */
	public final SurfaceHolder holder;

	/**
	 * Takes the activity whose fields drive all drawing, plus the Context that SurfaceView needs.
	 */
	public CalibrationView(ProtractorActivity activity, Context context) {
		super(context);
		this.activity = activity;
		holder = getHolder();
		// The transparent format lets the CLEAR in run show what lies behind this surface.
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public final void run() {
		// One pass per frame. When the surface is not valid, the pass does nothing and loops again
		// straight away, with no sleep, until the surface becomes valid or running turns false.
		while (running) {
			if (holder.getSurface().isValid()) {
				// The frame time is written to the activity so that every timer below compares
				// against the same instant.
				final long frameTimeInMillis = System.currentTimeMillis();
				activity.frameTime = frameTimeInMillis;

				// Frame pacing: a 15 ms pause runs when under 15 ms have passed since the last frame.
				if((frameTimeInMillis - activity.lastFrameTime) < 15 ) {//frame delay
				    // An interrupt only cuts the pause short and the loop carries on, because only
				    // running ends it.
				    try {Thread.sleep(15);} catch (InterruptedException e) {}
				    // The time is read again after the pause so the timers see the post-sleep
				    // instant. Example: lastFrameTime 1000 and a current time of 1008 give a gap
				    // of 8, so the loop sleeps and frameTime becomes about 1023.
				    activity.frameTime = System.currentTimeMillis();
				}
				// Kept for the next pass's gap check, so lastFrameTime holds the previous frame's
				// time, the post-sleep time when a pause ran.
				activity.lastFrameTime = activity.frameTime;


				// Loading screen
				if (!activity.touchReady) {
							// Prepare
					final Paint labelPaintG = new Paint();
					// These paints are built anew on every loading frame; they are local and not
					// shared with the activity.
					labelPaintG.setColor(Color.argb(255, 255, 255, 250));
					// Text height is 10% of screenWidth, so a screen 1080 px wide gets 108 px
					// text.
					labelPaintG.setTextSize(activity.screenWidth * 0.10f);//text size
					labelPaintG.setStrokeWidth(1);
					Paint ripple = new Paint();
					ripple.setColor(Color.argb(255, 220, 210, 150));
					ripple.setStrokeWidth(5);
					// The ring radius is 30% of screenWidth. A width of 1080 px gives 324 px, and
					// each tick runs from there in to 75% of it, 243 px.
					double radius = (float) (0.300f * activity.screenWidth);//set up loading circle

					// lockCanvas returns null when the surface cannot be locked; then nothing is
					// drawn or posted on this pass.
					activity.canvas = holder.lockCanvas();
					if (activity.canvas != null) {//draw loading screen
						activity.canvas.drawRGB(0, 0, 0);

						// loadStep 18 fills the circle. Example: 9 gives 180 degrees of ticks,
						// and anything past 18 is clamped to 360.
						float rippleAngle = activity.loadStep * 360.0f / 18.0f;
						if (rippleAngle > 360) {
							rippleAngle = 360;
						}

						// One tick per whole degree of rippleAngle. s is a float stepped by 1, so
						// a rippleAngle of 90 gives ticks at 0 to 89.
						for (float s = 0.0f; s < rippleAngle; s++) {

							// sParam grows from 0 to just under 150 as s goes round, so the base
							// alpha climbs from 50 toward 200 along the ring.
							float sParam = s * 150 / 360;

							// Converts degrees to radians. Canvas y grows downward, so a rising s
							// moves the tick clockwise on screen, starting at the right of the
							// centre.
							double myAngle = (float) (((float) s / 180.0f) * Math.PI);
							float myX = (float) (radius * Math.cos(myAngle));
							float myY = (float) (radius * Math.sin(myAngle));

							int myAlpha = (int) (50 + sParam);

							// Once the sweep passes 120 degrees, a brighter band grows from the
							// start at 1.5 times the excess. Example: a rippleAngle of 200
							// brightens the ticks with s below 120. At 360 the band reaches 360,
							// so every tick gets base 104, topping out at 104+149=253 alpha.
							if (rippleAngle > 120  &&  s < (((float)rippleAngle - 120.0f) * 1.5f )) {
								myAlpha = (int) (104 + sParam);
							}

							ripple.setAlpha(myAlpha);

							// Each tick is a radial segment from the full radius in to 75% of it,
							// centred on the screen.
							activity.canvas.drawLine(activity.screenWidth * 0.50f + myX,
									activity.screenHeight * 0.50f + myY,
									activity.screenWidth * 0.50f + myX * 0.75f,
									activity.screenHeight * 0.50f + myY * 0.75f,
									ripple);
						}

						// Half the label width, used as the distance from the centre to each end
						// of the text path.
						float l = labelPaintG.measureText("Loading");//LOADING
						l = (float) (l * 0.5f);
						activity.plumbPath = new Path();

						// At 90 degrees the cosine is about 0, so x is near 0 and y is the half
						// width. The path runs straight down through the centre, so the word is
						// drawn turned a quarter turn and reads top to bottom.
						double angle = (float) (Math.PI * 0.50f);
						float x = (float) (l * Math.cos(angle));
						float y = (float) (l * Math.sin(angle));
						activity.plumbPath.moveTo((activity.screenWidth * 0.50f) - x,
								(activity.screenHeight*0.50f)-y);

						activity.plumbPath.lineTo((activity.screenWidth * 0.50f) + x,
								(activity.screenHeight*0.50f)+y);
						// The vertical offset of 4% of screenWidth moves the text off the path
						// line; because the path points down, that shift is sideways on screen.
						activity.canvas.drawTextOnPath("Loading", activity.plumbPath, 0f, (activity.screenWidth * 0.04f), labelPaintG);

						// Posting hands the drawn frame to the screen; it runs only when a canvas
						// was locked.
						holder.unlockCanvasAndPost(activity.canvas);
					}

				} else {

					//current frame
					activity.frameTime = System.currentTimeMillis();

			//calibration step timers

					if(activity.gyroMode){

						// Step 1 completes 2 seconds after the press; leftKnobSet then enables step 2
						// in the hints and arrows.
						if(activity.leftKnobPending){
							// The wait is measured against this frame's time, so the step
							// completes on the first frame more than 2000 ms after the tap.
							// Clearing leftKnobPending after saving makes this run once per tap.
							if(( activity.frameTime - activity.leftKnobTapTime) > 2000 ){//2 seconds after press
								activity.saveStartAngles();//calibrate
								activity.leftKnobSet = true;
								activity.leftKnobPending = false;
							}
						}

						if(activity.rightKnobPending){
							// The second step waits the same 2000 ms. saveReferenceAngles runs
							// before computeTiltAngles, and the completion animation starts in the
							// same frame.
							if(( activity.frameTime - activity.rightKnobTapTime) > 2000 ){
								activity.saveReferenceAngles();
								activity.computeTiltAngles();
								// Both timers take one instant, so the Complete message fade and
								// the screen fade-out start together.
								activity.completeStartTime = activity.animStartTime = System.currentTimeMillis();//display Complete message

						        activity.showComplete = true;
						        activity.animProgress = 0;
						        // animating starts the fade-out overlay further down, greys the
						        // step 2 hint and dims both arrows; settled draws the second tick.
						        activity.animating = true;
						        activity.settled = true;
						        activity.rightKnobPending = false;
							}
						}
					}

					// Orientation is recomputed on every pass of the main branch, before
					// azimuthAngle and zenithAngle are read below.
					activity.computeOrientation();


			// reset angle offset

					if(0 != activity.animProgress){
						// Because animProgress is forced to 0 here on each frame, the subtraction
						// below leaves azimuthAngle unchanged before wrapping.
						activity.animProgress=0;
					}

					// angle calculation
					float rawAngle = activity.azimuthAngle;

					float angle = rawAngle - activity.animProgress;

					// One wrap in each direction: -30 becomes 330 and 370 becomes 10, which covers
					// inputs from -360 to 720. Exactly 0 and 360 are left as they are.
					if (angle < 0){ angle += 360;}
					if (angle > 360){ angle -= 360;}

					// Example: an angle of 330 gives 240 here, which is folded below to 60 for
					// markerAngleA and 150 for markerAngleB.
					float needleAngle = angle-90;

					// This flag is true only for angle strictly between 80 and 260 with
					// zenithAngle above 15. Below it flips the buttons and readout text by 180
					// degrees.
					if(angle < 260 && angle > 80 && activity.zenithAngle > 15){
						activity.upsideDown = true;
					} else {
				  		activity.upsideDown = false;
					}

					// Folding into 0 to 180 treats a line and its reverse as the same direction.
					// Both 0 and 180 are kept because the checks are strict. Example: -60 becomes
					// 120.
					while (needleAngle < 0){needleAngle += 180;}
					while (needleAngle > 180){needleAngle -= 180;}

					activity.markerAngleA = needleAngle;
					// markerAngleB is the perpendicular, also folded into 0 to 180: an A of 120
					// gives 210, then 30.
					needleAngle = needleAngle + 90;
					while (needleAngle > 180){needleAngle -= 180;}
					activity.markerAngleB = needleAngle;

			//set selected marker from current angle

					if ((activity.plumbMode>0) && (activity.selectedMarker>0)) {

						// Only while plumb mode is on and a marker is selected does the chosen
						// marker follow the device: 1 and 2 take markerAngleA, and 3 and 4 take
						// markerAngleB. Any other positive value changes no marker but still
						// refreshes the readout.
						if(activity.selectedMarker==1){
							activity.marker1Angle = activity.markerAngleA;
						}
						if(activity.selectedMarker==2){
							activity.marker2Angle = activity.markerAngleA;
						}

						if(activity.selectedMarker==3){
							activity.marker1Angle = activity.markerAngleB;
						}
						if(activity.selectedMarker==4){
							activity.marker2Angle = activity.markerAngleB;
						}

						// In this mode the readout is rebuilt on every frame from the marker
						// angles just set.
						ProtractorActivity.refreshReadout(activity);

					}//updates angle text

			//render////////////////////////////////////////////
					activity.canvas = holder.lockCanvas();

					// The timers and flags above have already been advanced, so a null canvas
					// skips only the drawing for this pass.
					if (activity.canvas != null) {         //start drawing

							// While gyroMode holds, the calibration screen replaces the dial
							// entirely; the dial branch runs after the fade-out ends.
							if(activity.gyroMode){

								// Clean screen
								activity.canvas.drawRGB(0, 0, 0);

								//"CALIBRATE ACCELEROMETER"
								float calibrate = activity.calibrateTextPaint.measureText("Calibrate Accelerometer");//string width total
								// Half the title width. The path starts that far above the
								// vertical centre, so the text, read top to bottom, is centred,
								// and it ends 10% further down to leave room.
								calibrate = (float) (calibrate * 0.5f);
								activity.plumbArcPath.reset();

								activity.plumbArcPath.moveTo(0.0f+(activity.canvasWidth * 0.90f), 0.0f+( (activity.canvasHeight * 0.50f) - calibrate ));
								activity.plumbArcPath.lineTo(0.0f+(activity.canvasWidth * 0.90f), 0.0f+( (activity.canvasHeight * 0.50f) + (calibrate * 1.10f) ));
								activity.canvas.drawTextOnPath("Calibrate Accelerometer", activity.plumbArcPath, 0.0f, 0.0f, activity.calibrateTextPaint);

								// The icons sit near the top, at 55% and 20% of the canvas width
								// and 5% of its height, and both are drawn on every calibration
								// frame.
								activity.canvas.drawBitmap(activity.calibrateLeftIcon, 0.0f+(activity.canvasWidth * 0.55f), 0.0f+(activity.canvasHeight * 0.05f), null);

								activity.canvas.drawBitmap(activity.calibrateRightIcon, 0.0f+(activity.canvasWidth * 0.20f), 0.0f+(activity.canvasHeight * 0.05f), null);


								//"1. LAY FLAT & TOUCH CAL":////////////////////////DRAW HINTS
								activity.plumbPath = new Path();
								// The hint text runs down a vertical line at 78.5% of the width,
								// from 5% of the height to the bottom edge, right of the divider
								// at 52.5%.
								activity.plumbPath.moveTo((float) (0.0f+(activity.canvasWidth * 0.785)), 0.0f+(activity.canvasHeight * 0.05f));
								activity.plumbPath.lineTo((float) (0.0f+(activity.canvasWidth * 0.785)), 0.0f+activity.canvasHeight);
								// Until step 1 is done its hint is highlighted: a dark copy offset
								// by 2 px along and 2 px across the path lies under the yellow
								// text as a shadow. Once step 1 is done the hint is grey.
								if(!activity.leftKnobSet){
									activity.canvas.drawTextOnPath("1. Lay flat & Touch CAL", activity.plumbPath, 12.0f, 2.0f, activity.darkTextPaint);
									activity.canvas.drawTextOnPath("1. Lay flat & Touch CAL", activity.plumbPath, 10.0f, 0.0f, activity.yellowPaint);
								}else{
									activity.canvas.drawTextOnPath("1. Lay flat & Touch CAL", activity.plumbPath, 10.0f, 0.0f, activity.greyPaint);
								}

								//"2. STAND HORIZONTAL & TOUCH CAL":
								activity.plumbPath.reset();
								// Step 2's hint runs at 44% of the width, left of the divider.
								activity.plumbPath.moveTo((float) (0.0f+(activity.canvasWidth * 0.440)), 0.0f+(activity.canvasHeight * 0.05f));
								activity.plumbPath.lineTo((float) (0.0f+(activity.canvasWidth * 0.440)), 0.0f+activity.canvasHeight);
								// Step 2 is highlighted only between the end of step 1 and the
								// start of the completion fade.
								if(activity.leftKnobSet==true && !activity.animating){//active
									activity.canvas.drawTextOnPath("2. Stand Horizontal & Touch CAL", activity.plumbPath, 12.0f, 2.0f, activity.darkTextPaint);
									activity.canvas.drawTextOnPath("2. Stand Horizontal & Touch CAL", activity.plumbPath, 10.0f, 0.0f, activity.yellowPaint);
								}else{
									activity.canvas.drawTextOnPath("2. Stand Horizontal & Touch CAL", activity.plumbPath, 10.0f, 0.0f, activity.greyPaint);
								}
								activity.canvas.drawLine(0.0f+(activity.canvasWidth * 0.525f), 0.0f+(activity.canvasHeight * 0.05f), 0.0f+(activity.canvasWidth * 0.525f), 0.0f+(activity.canvasHeight * 0.95f), activity.accentPaint);//divider


								//draw clear button
									activity.plumbPath.reset();
									// The label path runs vertically through the button at 32% of
									// its width, starting clearArrowLen above the button's middle
									// and ending 1.1 times that length below it.
									activity.plumbPath.moveTo(	(0.0f + activity.resetButtonX + (activity.resetButtonWidth * 0.32f)	) , (0.0f+activity.resetButtonY+(activity.resetButtonHeight * 0.50f)) - activity.clearArrowLen);
									activity.plumbPath.lineTo(	activity.resetButtonX + (activity.resetButtonWidth * 0.32f)	 , (0.0f+activity.resetButtonY+(activity.resetButtonHeight * 0.50f)) + (activity.clearArrowLen * 1.10f) );
									// resetActive gives the button a pressed look, with
									// darkBgPaint and the accent text.
									if(activity.resetActive){
											activity.canvas.drawRect(0.0f + activity.resetButtonX, 0.0f + activity.resetButtonY, 0.0f + activity.resetButtonX + activity.resetButtonWidth, 0.0f + activity.resetButtonY + activity.resetButtonHeight, activity.darkBgPaint );//outline
											activity.canvas.drawTextOnPath("Clear CAL", activity.plumbPath, 0.0f, 0.0f, activity.clearAccentPaint);

											// The pressed look clears itself 400 ms after
											// resetPressTime. The flag is reset here in the draw
											// code, so it ends only on a drawn frame.
											if((activity.frameTime - activity.resetPressTime)>400){
													activity.resetActive = false;
											}

									}else{
											activity.canvas.drawRect(0.0f + activity.resetButtonX, 0.0f + activity.resetButtonY, 0.0f + activity.resetButtonX + activity.resetButtonWidth, 0.0f + activity.resetButtonY + activity.resetButtonHeight, activity.buttonPaint );//outline
											activity.canvas.drawTextOnPath("Clear CAL", activity.plumbPath, 0.0f, 0.0f, activity.clearTextPaint);
									}
								//draw cancel button

									activity.plumbPath.reset();
									// The Cancel label uses the same layout as Clear CAL, placed
									// by the saveButton fields and cancelArrowLen.
									activity.plumbPath.moveTo(	(0.0f + activity.saveButtonX + (activity.saveButtonWidth * 0.32f)	) , (0.0f+activity.saveButtonY+(activity.saveButtonHeight * 0.50f)) - activity.cancelArrowLen);
									activity.plumbPath.lineTo(	activity.saveButtonX + (activity.saveButtonWidth * 0.32f)	 , (0.0f+activity.saveButtonY+(activity.saveButtonHeight * 0.50f)) + (activity.cancelArrowLen * 1.10f) );
									// restoring shows the pressed look for 400 ms from
									// restoreAnimTime; the frame that clears it still draws the
									// accent text.
									if(activity.restoring){
										  activity.canvas.drawRect(0.0f + activity.saveButtonX, 0.0f + activity.saveButtonY, 0.0f + activity.saveButtonX + activity.saveButtonWidth, 0.0f + activity.saveButtonY + activity.saveButtonHeight, activity.midBgPaint );//outline
									  if((activity.frameTime - activity.restoreAnimTime)>400){
												activity.restoring = false;
										}
										activity.canvas.drawTextOnPath("Cancel", activity.plumbPath, 0.0f, 0.0f, activity.cancelAccentPaint);
									}else{
										 activity.canvas.drawRect(0.0f + activity.saveButtonX, 0.0f + activity.saveButtonY, 0.0f + activity.saveButtonX + activity.saveButtonWidth, 0.0f + activity.saveButtonY + activity.saveButtonHeight, activity.buttonPaint2 );//outline
										activity.canvas.drawTextOnPath("Cancel", activity.plumbPath, 0.0f, 0.0f, activity.cancelTextPaint);
									}



								if(!activity.animating){//if we're not about to hide calibration image, draw arrows and handle flash logic for them

										//ARROWS
									if(activity.leftKnobLatched){//need to flash left arrow
										// The pressed arrow is drawn for 2000 ms from
										// leftKnobHoldStart. Then the latch clears, and the next
										// frame shows the dim or normal arrow.
										activity.canvas.drawBitmap(activity.arrowPressed, activity.matrix2, null);
										long FlashTime = activity.frameTime - activity.leftKnobHoldStart;

										if(FlashTime>2000){
											activity.leftKnobLatched = false;
										}
								    }else{
								    	if(activity.leftKnobSet){//left arrow
								    		// After step 1 the left arrow is dim; before it, the
								    		// arrow is normal.
								    		activity.canvas.drawBitmap(activity.arrowDim, activity.matrix2, null);//step1complete
								    	}else{
								    		activity.canvas.drawBitmap(activity.arrowNormal, activity.matrix2, null);
								    	}
								    }
									if(activity.rightKnobLatched){//right arrow
										// The right arrow has the same 2000 ms latch, timed from
										// rightKnobHoldStart.
										activity.canvas.drawBitmap(activity.arrowPressed, activity.matrix3, null);

										long FlashTime = activity.frameTime - activity.rightKnobHoldStart;
										if(FlashTime>2000){
											activity.rightKnobLatched = false;
										}

								    }else{
										// The right arrow turns normal once step 1 is set and is
										// dim before that.
										if(activity.leftKnobSet && !activity.animating){//active ->highlighted
											activity.canvas.drawBitmap(activity.arrowNormal, activity.matrix3, null);
										}else{
											activity.canvas.drawBitmap(activity.arrowDim, activity.matrix3, null);//not active ->dim
										}
								    }
								}else{//dim arrows on finish
									// During the completion fade both arrows are dim, and the
									// latches are neither drawn nor timed out here.
									activity.canvas.drawBitmap(activity.arrowDim, activity.matrix2, null);//left arrow
									activity.canvas.drawBitmap(activity.arrowDim, activity.matrix3, null);//right arrow
								}

								if(activity.leftKnobPending){
									// Time since the tap. The ring draws only during the 2000 ms
									// wait; after that the step completes above.
									long PressTime = activity.frameTime - activity.leftKnobTapTime;

									if(PressTime < 2000){
										// The cast binds to PressTime, so the arithmetic is
										// integer: 1000 ms gives 1000*360/2000 = 180 degrees, and
										// 1999 ms gives 359.
										float rippleangle = (int) PressTime * 360 / 2000;//2000mills
										// A tap time later than the frame time gives a negative
										// value, which is held at 0 so that no ticks draw.
										if (rippleangle < 0) {
											rippleangle = 0;
										}
										if (rippleangle > 360) {
											rippleangle = 360;
										}

										// Ticks every 5 degrees, at most 72, drawn from
										// 1.1*dotRadius inward to 70% of that.
										for (float s = 0.0f; s < rippleangle; s+=5.0f) {

											// Like the loading ring, but stepped by 5 degrees and
											// starting at base alpha 25; sParam still climbs to
											// just under 150.
											float sParam = s * 150.0f / 360.0f;

											double myAngle = (float) (((float) s / 180.0f) * Math.PI);
											float myX = (float) ((1.10f*activity.dotRadius) * Math.cos(myAngle));
											float myY = (float) ((1.10f*activity.dotRadius) * Math.sin(myAngle));

											int myAlpha = (int) (25 + sParam);
											// Example: a rippleangle of 240 brightens the ticks
											// with s below 180 to base 104.
											if (rippleangle > 120  &&  s < (((float)rippleangle - 120.0f) * 1.5f )) {
												myAlpha = (int) (104 + sParam);
											}
											activity.ripplePaint.setAlpha(myAlpha);

											activity.canvas.drawLine(	(activity.pivot1X + myX),
										        						(activity.pivot1Y + myY),
										        						(activity.pivot1X + (0.70f * myX)),
										        						(activity.pivot1Y + (0.70f * myY)),
										        						activity.ripplePaint);
										}
									}
						        }

								if(activity.rightKnobPending){
									// The right-hand ring has the same timing and look as the left
									// one, but it is centred on pivot2 and timed from
									// rightKnobTapTime.
									long PressTime = activity.frameTime - activity.rightKnobTapTime;

									if(PressTime < 2000){
										float rippleangle = (int) PressTime * 360 / 2000;//2000mills
										if (rippleangle < 0) {
											rippleangle = 0;
										}
										if (rippleangle > 360) {
											rippleangle = 360;
										}

										for (float s = 0.0f; s < rippleangle; s+=5.0f) {

											float sParam = s * 150.0f / 360.0f;
											double myAngle = (float) (((float) s / 180.0f) * Math.PI);
											float myX = (float) ((1.10f*activity.dotRadius) * Math.cos(myAngle));
											float myY = (float) ((1.10f*activity.dotRadius) * Math.sin(myAngle));

											int myAlpha = (int) (25 + sParam);
											if (rippleangle > 120  &&  s < (((float)rippleangle - 120.0f) * 1.5f )) {
												myAlpha = (int) (104 + sParam);
											}
											activity.ripplePaint.setAlpha(myAlpha);

											activity.canvas.drawLine(	(activity.pivot2X + myX),
										        						(activity.pivot2Y + myY),
										        						(activity.pivot2X + (0.70f * myX)),
										        						(activity.pivot2Y + (0.70f * myY)),
										        						activity.ripplePaint);
										}

									}
						        }

								if(activity.leftKnobSet){//draw tick mark - horizontal flat
									// The step 1 tick at matrix4 is shown whenever leftKnobSet is
									// true.
									activity.canvas.drawBitmap(activity.tickBitmap, activity.matrix4, null);
								}

								if(activity.settled){
					          // settled, which is set when step 2 completes, adds the second tick
					          // at matrix5.
					          activity.canvas.drawBitmap(activity.tickBitmap, activity.matrix5, null);
								}

								//fade in
								long fadeElapsed = activity.frameTime - activity.fadeInStart;
								// The fade-in overlay covers the first 400 ms after fadeInStart:
								// alpha 255 at 0 ms, 130 at 200 ms, about 5 near the end, and
								// after that it is no longer drawn. The clamps matter only if
								// fadeInStart is ahead of frameTime, which would push alpha past
								// 255.
								if (fadeElapsed < 400) {
									int alpha = (int) (255 - (fadeElapsed * 250 / 400));

									if (alpha < 0) {
										alpha = 0;
									}
									if (alpha > 255) {
										alpha = 255;
									}

									activity.fadePaint.setAlpha(alpha);
									activity.canvas.drawRect(0.0f, 0.0f, 0.0f + activity.canvasWidth, 0.0f + activity.canvasHeight, activity.fadePaint);
								}

								//fade out calibration screen
								if(activity.animating){

									// Fade-out overlay alpha rises from 0 to 250 over
									// animDuration. Example: halfway through gives 125.
									// animDuration must be positive because it is the divisor.
									int alpha = (int) ( ( (activity.frameTime - activity.animStartTime) * 250) / activity.animDuration);
									// The clamp holds 255 once time passes the end. With an
									// animDuration of 1000, 1100 ms gives 275, which is drawn as
									// 255.
									if (alpha < 0) { alpha = 0; }
									if (alpha > 255) { alpha = 255; }
									activity.fadePaint.setAlpha(alpha);
									activity.canvas.drawRect(0.0f, 0.0f, 0.0f + activity.canvasWidth, 0.0f + activity.canvasHeight, activity.fadePaint);


									// Once the fade passes animDuration, gyroMode turns off so the
									// next frame draws the dial, and fadingOut starts the overlay
									// that fades the dial in.
									if((activity.frameTime - activity.animStartTime) > activity.animDuration){
										activity.fadingOut = true;
										activity.fadeOutStart = System.currentTimeMillis();
										activity.gyroMode = false;
									}

								}

							}else{//gyroMode = false

									// Clean screen
									if(activity.cameraMode == 0 ){
										// Camera mode 0 gets an opaque light fill; the other modes
										// clear to transparent.
										activity.canvas.drawRGB(250, 250, 250);//light gray
									}else{
										activity.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
									}


										// Draw background
									if (activity.cameraMode>0) {
										// In camera modes the dial is drawn with rotatedSatPaint,
										// otherwise with no paint.
										activity.canvas.drawBitmap(activity.dialBitmap, 0, 0, activity.rotatedSatPaint);
									} else {
										// The dial is drawn first and the frame bitmap over it,
										// both at the canvas origin.
										activity.canvas.drawBitmap(activity.dialBitmap, 0.0f, 0.0f, null);
									}
					        activity.canvas.drawBitmap(activity.frameBitmap, (float) 0, (float) 0, null);
									//ANGLE 1
										// needle1
									float myAngle = (float) (((activity.marker1Angle - 90) / 180.0f) * Math.PI);

										// scale2 - PIXEL SCALE
									float myX = (float) ((activity.pixelScale * activity.dialRadius) * Math.cos(myAngle));
									// Only the x part is multiplied by pixelScale, so a pixelScale
									// other than 1 stretches the needle horizontally. A marker
									// angle of 90 gives 0 radians, a needle pointing right; 0
									// gives a needle pointing up.
									float myY = (float) ((activity.dialRadius) * Math.sin(myAngle));

									// While marker 1 is being dragged it is drawn as three stacked
									// purple strokes, thick under thin; otherwise it is one teal
									// stroke.
									if(activity.dragMarker1){
											activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleThickPaint);// draw marker 1 outer
											activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleMidPaint);// draw marker 1 mid
											activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleThinPaint);// draw marker 1 inner
									}else{
											activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.tealMidPaint);// draw marker 1
									}

									// The thin teal tip line is drawn over either look.
									activity.canvas.drawLine(	(activity.centerX),//tip line
											(activity.centerY),
											(activity.centerX + myX),
											(activity.centerY + myY),
											activity.tealThinPaint);

									//ANGLE 2
										// needle2
									myAngle = (float) (((activity.marker2Angle - 90) / 180.0f) * Math.PI);

										// scale2 - PIXEL SCALE
									myX = (float) ((activity.pixelScale * activity.dialRadius) * Math.cos(myAngle));
									myY = (float) ((activity.dialRadius) * Math.sin(myAngle));

									// Marker 2 uses the same geometry and drag highlight as marker
									// 1.
									if(activity.dragMarker2){
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleThickPaint);// draw marker 2 outer
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleMidPaint);// draw marker 2 mid
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.purpleThinPaint);// draw marker 2 inner
									}else{
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.tealMidPaint);// draw marker 2
									}

									activity.canvas.drawLine(	(activity.centerX),//tip line
											(activity.centerY),
											(activity.centerX + myX),
											(activity.centerY + myY),
											activity.tealThinPaint);

									//plumb lines
			                		if((activity.plumbMode>0)){

			                			// The plumb line uses angle directly, without the 90
			                			// degree offset the markers get, folded into -90 to 90.
			                			// Example: 330 becomes 150, then -30.
			                			while (angle < -90){angle += 180;}
						                while (angle > 90){angle -= 180;}

										myAngle = (float) ((angle / 180.0f) * Math.PI);

										// scale
										myX = (float) ((activity.dialRadius*activity.pixelScale) * Math.cos(myAngle));
										myY = (float) (activity.dialRadius * Math.sin(myAngle));

										// Three green strokes, thick to thin, form the plumb line
										// from the dial centre.
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.greenThickPaint);// draw
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.greenMidPaint);// draw
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.greenThinPaint);// draw

										// For the perpendicular, -30 becomes 60, and 60 becomes
										// 150 and then -30, so the result stays in -90 to 90.
										angle = angle + 90;
										while (angle > 90){angle -= 180;}

											// perpendicular line

										myAngle = (float) ((angle / 180.0f) * Math.PI);

											// scale2 - PIXEL SCALE
										myX = (float) ((activity.dialRadius*activity.pixelScale) * Math.cos(myAngle));
										myY = (float) (activity.dialRadius * Math.sin(myAngle));

										// The perpendicular is drawn in three blue strokes, widest
										// first.
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.blueWidePaint);
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.blueThickPaint);
										activity.canvas.drawLine((activity.centerX), (activity.centerY), (activity.centerX + myX), (activity.centerY + myY), activity.blueMidPaint);
									}

									//draw pie between needles
									activity.canvas.drawArc(activity.innerRect, activity.marker1Angle - 90f, activity.marker2Angle - activity.marker1Angle, true, activity.orangeThinPaint);

									// draw protractor arc with stops and arc length
									float cornerArcLength = (activity.screenHeight*0.017f);
									// The arc length between the markers along plumbRadius, in
									// pixels. Example: markers at 30 and 60 with a plumbRadius of
									// 400 give pi/6*400, about 209.
									float arcLength = (float) ((Math.abs(activity.marker1Angle - activity.marker2Angle) / 180.0f) * Math.PI * activity.plumbRadius);

									// The stop marks are 40% of that arc but no longer than 1.7%
									// of screenHeight. In the example, 84 against 32.6 on a 1920
									// px screen keeps 32.6, while markers at 30 and 31 give about
									// 2.8, so close markers get short stops.
									arcLength = 0.40f * (arcLength);
									if(arcLength < cornerArcLength){
												cornerArcLength = arcLength;
									}

									// When marker 2 is below marker 1 the sweep is negative, and
									// the sign flip turns the stop marks round to match.
									if(activity.marker2Angle < activity.marker1Angle){
												cornerArcLength = -cornerArcLength;
									}


									// The arc starts at marker 1 and sweeps by the signed
									// difference on outerRect; the pie above uses innerRect.
									activity.canvas.drawArc(activity.outerRect, activity.marker1Angle - 90f, activity.marker2Angle - activity.marker1Angle, false, activity.arcLinePaint);


									// draw stop 1
									float markerAngle = (float) ((activity.marker1Angle-90) / 180.0f * Math.PI);
									float myX2 = (float) ((activity.pixelScale * activity.plumbRadius) * Math.cos(markerAngle));// scale
									float myY2 = (float) ((activity.plumbRadius) * Math.sin(markerAngle));// scale
									// Stop 1's base sits on the plumbRadius circle at marker 1,
									// with x scaled by pixelScale like the needles.
									float baseX2 = (myX2 + activity.centerX);
									float baseY2 = (myY2 + activity.centerY);


									//draw first line
									float arcAngle = (float) ((Math.PI / 4)+markerAngle);
									// Two short lines leave the base at 45 and 135 degrees past
									// the radial direction and form a V.
									myX2 = (float) ((cornerArcLength)*Math.cos(arcAngle));
									myY2 = (float) ((cornerArcLength)*Math.sin(arcAngle));
									activity.canvas.drawLine(baseX2, baseY2, baseX2+myX2, baseY2+myY2, activity.arcLinePaint);

									//draw second line
									arcAngle = (float) ((Math.PI / 2)+arcAngle);
									myX2 = (float) ((cornerArcLength)*Math.cos(arcAngle));
									myY2 = (float) ((cornerArcLength)*Math.sin(arcAngle));
									activity.canvas.drawLine(baseX2, baseY2, baseX2+myX2, baseY2+myY2, activity.arcLinePaint);




									// draw stop 2
									markerAngle = (float) ((activity.marker2Angle-90) / 180.0f * Math.PI);
									myX2 = (float) ((activity.pixelScale * activity.plumbRadius) * Math.cos(markerAngle));// scale
									myY2 = (float) ((activity.plumbRadius) * Math.sin(markerAngle));// scale
									baseX2 = (myX2 + activity.centerX);
									baseY2 = (myY2 + activity.centerY);

									//draw first line
									arcAngle = (float) ((Math.PI / 4)+markerAngle);
									myX2 = (float) ((cornerArcLength)*Math.cos(arcAngle));
									myY2 = (float) ((cornerArcLength)*Math.sin(arcAngle));
									// Stop 2 subtracts the same offsets, which mirrors the V so
									// that it faces the arc from the other end.
									activity.canvas.drawLine(baseX2, baseY2, (baseX2-myX2), (baseY2-myY2), activity.arcLinePaint);

									//draw second line
									arcAngle = (float) ((Math.PI / 2)+arcAngle);
									myX2 = (float) ((cornerArcLength)*Math.cos(arcAngle));
									myY2 = (float) ((cornerArcLength)*Math.sin(arcAngle));
									activity.canvas.drawLine(baseX2, baseY2, (baseX2-myX2), (baseY2-myY2), activity.arcLinePaint);


								//angle text

					    	float l1 = activity.titlePaint.measureText(activity.degreesText);//string width total
					    	// Half the text width centres the vertical path on degreesY, and the
					    	// path extends 1.2 times that length below.
					    	l1 = (float) (l1 * 0.5f);//string width half
					    	activity.plumbArcPath.reset();

					    	// When flipped, the path runs bottom to top so the text reads upside
					    	// down. The baseline is moved by 0.72*markerSize to keep it in
					    	// place.
					    	if(activity.upsideDown){
					    		activity.plumbArcPath.moveTo(activity.degreesX, (activity.degreesY + l1));
					    		activity.plumbArcPath.lineTo(activity.degreesX, (activity.degreesY - (l1*1.20f)));
					    		activity.canvas.drawTextOnPath(activity.degreesText, activity.plumbArcPath, 0.0f, activity.markerSize*0.72f, activity.titlePaint);
					    	}else{
					    		activity.plumbArcPath.moveTo(activity.degreesX, (activity.degreesY - l1));
					    		activity.plumbArcPath.lineTo(activity.degreesX, (activity.degreesY + (l1*1.2f)));
					    		activity.canvas.drawTextOnPath(activity.degreesText, activity.plumbArcPath, 0.0f, 0.0f, activity.titlePaint);
					    	}

					    	// The radians text uses the same centring and flip, placed by radiansX
					    	// and leftButtonY, with leftButtonInset as its flipped offset.
					    	l1 = activity.unitPaint.measureText(activity.radiansText);//string width total
					    	l1 = (float) (l1 * 0.5f);
					    	activity.plumbArcPath.reset();

					    	if(activity.upsideDown){
						    	activity.plumbArcPath.moveTo(activity.radiansX, (activity.leftButtonY + l1)  );
						    	activity.plumbArcPath.lineTo(activity.radiansX, (activity.leftButtonY - (l1*1.20f))  );
					    		activity.canvas.drawTextOnPath(activity.radiansText, activity.plumbArcPath, 0.0f, activity.leftButtonInset*0.72f, activity.unitPaint);
					    	}else{
					    		activity.plumbArcPath.moveTo(activity.radiansX, (activity.leftButtonY - l1)  );
						    	activity.plumbArcPath.lineTo(activity.radiansX, (activity.leftButtonY +(l1*1.2f))  );
						    	activity.canvas.drawTextOnPath(activity.radiansText, activity.plumbArcPath, 0.0f, 0.0f, activity.unitPaint);
					    	}

							    	//draw PLUMB button (in plumb mode only)//
							    		//step1: flip icon if facing 180
							    	activity.matrix1.reset();
							    	// Each button reuses matrix1: reset, then a 180 degree
							    	// rotation about the icon's centre at toggleHalfSize, then a
							    	// translate. Rotating before translating flips the icon in
							    	// place.
							    	if(activity.upsideDown){
							    		activity.matrix1.postRotate(180,activity.toggleHalfSize,activity.toggleHalfSize);
							    	}
							    	activity.matrix1.postTranslate( activity.plumbToggleX , activity.plumbToggleY );

										// After a tap, the touch ring and the icon are drawn with
										// bitmapPaintC for 200 ms from plumbToggleFeedbackTime.
										// The ring is drawn at the plain position, so it is not
										// rotated. These flash timers read the clock directly
										// instead of frameTime.
										if(activity.plumbToggleFeedback){
												activity.canvas.drawBitmap(activity.touchRing, activity.plumbToggleX, activity.plumbToggleY, activity.bitmapPaintC);
												activity.canvas.drawBitmap(activity.plumbToggleBitmap, activity.matrix1, activity.bitmapPaintC);
												if((System.currentTimeMillis()-activity.plumbToggleFeedbackTime)>200){
													activity.plumbToggleFeedback=false;
												}
										}else{
												// With no flash showing, the plumb icon is drawn
												// only while plumb mode is on.
												if(activity.plumbMode>0){
														activity.canvas.drawBitmap(activity.plumbToggleBitmap, activity.matrix1,  activity.bitmapPaintA);
												}
										}

											//camera button//

									activity.matrix1.reset();
									if(activity.upsideDown){
										activity.matrix1.postRotate(180,activity.toggleHalfSize,activity.toggleHalfSize);
									}
									// The camera button sits on the top edge at cameraButtonX; its
									// flash lasts 150 ms from cameraToggleTime.
									activity.matrix1.postTranslate( activity.cameraButtonX , 0.0f );

									if(activity.cameraToggleFeedback){

											activity.canvas.drawBitmap(activity.touchRing, activity.cameraButtonX, 0.0f, activity.bitmapPaintC);
											activity.canvas.drawBitmap(activity.cameraButtonBitmap, activity.matrix1, activity.bitmapPaintC);

											if((System.currentTimeMillis()-activity.cameraToggleTime)>150){
												activity.cameraToggleFeedback=false;
											}

									}else{

											// The camera button is dimmed with grayPaint unless
											// a camera exists and is permitted.
											if(activity.hasCamera && activity.cameraPermitted){
												// bitmapPaintB marks camera mode as on, and
												// bitmapPaintA as off.
												if(activity.cameraMode>0){
													activity.canvas.drawBitmap(activity.cameraButtonBitmap, activity.matrix1, activity.bitmapPaintB);
												}else{
													activity.canvas.drawBitmap(activity.cameraButtonBitmap, activity.matrix1, activity.bitmapPaintA);
												}

											} else {
												activity.canvas.drawBitmap(activity.cameraButtonBitmap, activity.matrix1, activity.grayPaint);
											}
									}

									//Copy button
									activity.matrix1.reset();
									if(activity.upsideDown){
										activity.matrix1.postRotate(180,activity.toggleHalfSize,activity.toggleHalfSize);
									}
									// The copy button flash lasts 200 ms from copyFeedbackTime.
									activity.matrix1.postTranslate( activity.copyButtonX , activity.copyButtonY );

									if(activity.copyFeedback){
											activity.canvas.drawBitmap(activity.touchRing, activity.copyButtonX, activity.copyButtonY, activity.bitmapPaintC);

											activity.canvas.drawBitmap(activity.copyButtonBitmap, activity.matrix1, activity.bitmapPaintC);

													//check time to end flash

											if((System.currentTimeMillis()-activity.copyFeedbackTime)>200){
												activity.copyFeedback=false;
											}

									}else{
										// The copy button is dimmed with grayFadePaint while there
										// is no readout to copy.
										if(activity.angleReadout.length() > 0){
												activity.canvas.drawBitmap(activity.copyButtonBitmap, activity.matrix1, activity.bitmapPaintA);
										}else{
												activity.canvas.drawBitmap(activity.copyButtonBitmap, activity.matrix1, activity.grayFadePaint);
										}
									}

						    //draw INFO button
								//CORNER INFO BUTTON
									activity.matrix1.reset();
									if(activity.upsideDown){
										activity.matrix1.postRotate(180,activity.toggleHalfSize,activity.toggleHalfSize);
									}
									// The info button flash lasts 2000 ms from infoFeedbackTime;
									// otherwise the icon is always shown with bitmapPaintA.
									activity.matrix1.postTranslate( activity.infoX , activity.infoY );

									if(activity.infoFeedback){
										activity.canvas.drawBitmap(activity.touchRing, activity.infoX, activity.infoY, activity.bitmapPaintC);
										activity.canvas.drawBitmap(activity.infoBitmap, activity.matrix1, activity.bitmapPaintC);
											if((System.currentTimeMillis()-activity.infoFeedbackTime)>2000){
												activity.infoFeedback=false;
											}
									}else{
										//corner info button
										activity.canvas.drawBitmap(activity.infoBitmap, activity.matrix1, activity.bitmapPaintA);
									}
								//draw FLASHLIGHT button
									activity.matrix1.reset();
									if(activity.upsideDown){
										activity.matrix1.postRotate(180,activity.toggleHalfSize,activity.toggleHalfSize);
									}
									// This button's flash lasts 150 ms. Its resting look follows
									// plumbMode and uses bitmapPaintB while plumb mode is on.
									activity.matrix1.postTranslate( activity.flashToggleX , 0.0f );

										if(activity.flashToggleFeedback){
												activity.canvas.drawBitmap(activity.touchRing, activity.flashToggleX, 0.0f, activity.bitmapPaintC);
												activity.canvas.drawBitmap(activity.flashBitmap, activity.matrix1, activity.bitmapPaintC);
												if((System.currentTimeMillis()-activity.flashToggleTime)>150){
													activity.flashToggleFeedback=false;
												}
										}else{
											if( activity.plumbMode>0 ){
												activity.canvas.drawBitmap(activity.flashBitmap, activity.matrix1, activity.bitmapPaintB);//pressed
											}else{
												activity.canvas.drawBitmap(activity.flashBitmap, activity.matrix1, activity.bitmapPaintA);
											}
										}

							    	//draw CAMERA SWITCH button
										if(activity.cameraMode>0){

							    			// Drawn only in camera modes. This icon is placed at a
							    			// plain position without matrix1, so upsideDown does
							    			// not rotate it. Mode 1 uses bitmapPaintA and higher
							    			// modes use bitmapPaintB.
							    			if(activity.cameraSwitchFeedback){
							    				activity.canvas.drawBitmap(activity.touchRing, activity.cameraSwitchX, activity.cameraSwitchY, activity.bitmapPaintC);
							    				activity.canvas.drawBitmap(activity.cameraSwitchBitmap, activity.cameraSwitchX, activity.cameraSwitchY, activity.bitmapPaintC);
							    				if((System.currentTimeMillis()-activity.cameraSwitchTime)>150){
													activity.cameraSwitchFeedback=false;
												}
							    			}else{
							    				if(activity.cameraMode==1){
							    		    		activity.canvas.drawBitmap(activity.cameraSwitchBitmap, activity.cameraSwitchX, activity.cameraSwitchY, activity.bitmapPaintA);
							    		    	}else {
							    		    		activity.canvas.drawBitmap(activity.cameraSwitchBitmap, activity.cameraSwitchX, activity.cameraSwitchY, activity.bitmapPaintB);
							    		    	}
							    			}
							    		}

							    	//draw TORCH button
										if(activity.cameraMode>0){
							    			// Drawn only when hasFlash is true. The rotation uses
							    			// torchHalfSize because this icon has its own size.
							    			if(activity.hasFlash){
							    				//step1: flip icon if facing 180
										    	activity.matrix1.reset();
										    	if(activity.upsideDown){
										    		activity.matrix1.postRotate(180,activity.torchHalfSize,activity.torchHalfSize);
										    	}
										    	activity.matrix1.postTranslate( activity.torchX , activity.torchY );

										    	if(activity.torchFeedback){

										    		// During the flash the ring is scaled to 55% and
										    		// placed at torchX, torchY; a new Matrix is made on
										    		// each such frame.
										    		Matrix matrix55 = new Matrix();

										    		matrix55.reset();
										    		matrix55.postScale(0.55f,0.55f);
										    		matrix55.postTranslate( activity.torchX, activity.torchY);

										    		activity.canvas.drawBitmap(activity.touchRing, matrix55, activity.bitmapPaintC);
										    		activity.canvas.drawBitmap(activity.torchBitmap, activity.matrix1, activity.bitmapPaintC);

										    		if((System.currentTimeMillis()-activity.torchTime)>150){
														activity.torchFeedback=false;
													}

										    	}else{
										    		// bitmapPaintB is used while flashOn is true.
										    		if(activity.flashOn==false){
														activity.canvas.drawBitmap(activity.torchBitmap, activity.matrix1, activity.bitmapPaintA);
										    		}else{
										    			activity.canvas.drawBitmap(activity.torchBitmap, activity.matrix1, activity.bitmapPaintB);
										    		}
										    	}
										}
									}

									//copy message fade-out//
									if(activity.copyMessageShown){
										// The message shares copyFeedbackTime with the copy button
										// flash and stays for 2000 ms after it.
										if((System.currentTimeMillis()-activity.copyFeedbackTime)>2000){
											activity.copyMessageShown=false;
										}
											//draw message background
										float l3 = activity.labelPaint.measureText(activity.copyMessage);
										// The background strip spans 88% to 96% of screenWidth and
										// 1.1 half text widths on either side of centerY; the text
										// path at 90% runs inside it.
										l3 = (float) (l3 * 0.5f);
										activity.canvas.drawRect((activity.screenWidth*0.880f), (activity.centerY-(l3*1.10f)), (activity.screenWidth*0.960f), ((activity.centerY + (l3*1.10f))), activity.bgPaint);

										activity.plumbArcPath.reset();

										// When flipped, the text runs bottom to top with a
										// baseline offset of 0.73*textSize, like the readouts.
										if(activity.upsideDown){
											activity.plumbArcPath.moveTo(	(activity.screenWidth * 0.90f), (activity.centerY  + l3)  );
											activity.plumbArcPath.lineTo(	(activity.screenWidth * 0.90f), (activity.centerY - (l3 * 1.20f))  );
										    activity.canvas.drawTextOnPath(activity.copyMessage, activity.plumbArcPath, 0.0f, activity.textSize*0.73f, activity.labelPaint);
										}else{
											activity.plumbArcPath.moveTo(	(activity.screenWidth * 0.90f), (activity.centerY  - l3)  );
											activity.plumbArcPath.lineTo(	(activity.screenWidth * 0.90f), (activity.centerY + (l3 * 1.20f))  );
									    	activity.canvas.drawTextOnPath(activity.copyMessage, activity.plumbArcPath, 0.0f, 0.0f, activity.labelPaint);
										}

									}
							}//end gyroMode

							//fade out before reset
							if(activity.plumbStarted){

								// The overlay alpha rises by 250 per 400 ms from plumbToggleTime.
								// The reset fires past 260 ms, so the alpha peaks near 162 rather
								// than 250. This block runs in either mode.
								int alpha = (int) ( ( (activity.frameTime - activity.plumbToggleTime) * 250) / 400);
								if (alpha < 0) { alpha = 0; }
								if (alpha > 255) { alpha = 255; }
								activity.fadePaint.setAlpha(alpha);
								activity.canvas.drawRect(0.0f, 0.0f, 0.0f + activity.canvasWidth, 0.0f + activity.canvasHeight, activity.fadePaint);

								if((activity.frameTime - activity.plumbToggleTime) > 260){//260 millis fade
									//RESET
									activity.plumbStarted = false;
									// Returning to calibration clears both arrow latches and the
									// Complete message, turns gyroMode on, and starts the 400 ms
									// fade-in drawn in the calibration branch. leftKnobSet and
									// settled are not changed here.
									activity.rightKnobLatched = false;
									activity.leftKnobLatched = false;

									activity.showComplete = false;

									activity.gyroMode = true;
									activity.fadeInStart = System.currentTimeMillis();//fade in

								}
							}

							long myFadeTime = 0;
							if(activity.fadingOut) {
								// Elapsed fade time. myFadeTime stays 0 when no fade runs and is
								// not used in that case; secondAnimDuration must be positive
								// because it is the divisor.
								myFadeTime = (activity.frameTime - activity.fadeOutStart);
								// Reverse of the finishing fade: alpha 255 at the start, down to 5
								// after secondAnimDuration. The clamps hold it at 0 to 255 once time
								// runs past the end.
								int alpha = (int) ((255 - (myFadeTime * 250 / activity.secondAnimDuration)));
								if (alpha < 0) {
									alpha = 0;
								}
								if (alpha > 255) {
									alpha = 255;
								}
								activity.fadePaint.setAlpha(alpha);
								activity.canvas.drawRect(0.0f, 0.0f, 0.0f + activity.canvasWidth, 0.0f + activity.canvasHeight, activity.fadePaint);

								//stop fade when done
						        if((activity.frameTime - activity.fadeOutStart)>activity.secondAnimDuration){
									// The overlay stops once secondAnimDuration has passed.
									activity.fadingOut = false;
								}
							}

						    // Drawn after either branch, so the message overlays the dial once
						    // gyroMode turns off.
						    if(activity.showComplete){
						                    // "Calibration Complete" message
						                    long myFadeTime2 = activity.frameTime - activity.completeStartTime;
						                    // A 2400 ms fade: 255 at the start, 130 at 1200 ms and
						                    // about 5 at the end.
						                    int alpha = (int) (255 - (myFadeTime2 * 250 / 2400));
						                    if (alpha < 0) {
						                        alpha = 0;
						                    }
						                    if (alpha > 255) {
						                        alpha = 255;
						                    }
						                    // messagePaint's alpha is shared with the Cleared
						                    // message, and each block sets it before drawing.
						                    activity.messagePaint.setAlpha(alpha);

						    	float m = activity.messagePaint.measureText("Calibration");//string width total
						    	m = (float) (m * 0.5f);//string width half
						    	activity.plumbPath.reset();
						    	// "Calibration" runs down a vertical line at 55% of the width and
						    	// "Complete" at 42%, so the two words stand side by side, each
						    	// centred on the canvas height.
						    	activity.plumbPath.moveTo((0.0f+(activity.canvasWidth * 0.550f)), (0.0f+(float) ((activity.canvasHeight * 0.50f) - m)) );
						    	activity.plumbPath.lineTo((0.0f+(activity.canvasWidth * 0.550f)), (0.0f+(float)    ((activity.canvasHeight * 0.50f) + (m * 1.10f)))   );
						    	activity.canvas.drawTextOnPath("Calibration", activity.plumbPath, 0.0f, 0.0f, activity.messagePaint);


						    //"Complete"
						    float c = activity.messagePaint.measureText("Complete");//string width total
						    c = (float) (c * 0.5f);//string width half
						    activity.plumbPath.reset();
						    activity.plumbPath.moveTo((0.0f+(activity.canvasWidth * 0.420f)), (0.0f+(float) ((activity.canvasHeight * 0.50f) - c)) );
						    activity.plumbPath.lineTo((0.0f+(activity.canvasWidth * 0.420f)), (0.0f+(float)    ((activity.canvasHeight*0.50f) + (c * 1.10f)))   );
						    activity.canvas.drawTextOnPath("Complete", activity.plumbPath, 0.0f, 0.0f, activity.messagePaint);

						    // The message ends itself after 2400 ms.
						    if((activity.frameTime - activity.completeStartTime) > 2400){
								activity.showComplete = false;
							}

						}

					    //"Calibration Cleared" message
						if(activity.resetPending){
					                    // Uses the same layout as the Complete message; only the
					                    // second word differs.
					                    long myFadeTimeC = activity.frameTime - activity.resetAnimTime;
					                    // Same 2400 ms fade as the complete message, timed from
					                    // resetAnimTime.
					                    int alpha = (int) (255 - (myFadeTimeC * 250 / 2400));
					                    if (alpha < 0) {
					                        alpha = 0;
					                    }
					                    if (alpha > 255) {
					                        alpha = 255;
					                    }

					                    activity.messagePaint.setAlpha(alpha);

					    	//"Calibration"
					    	float m = activity.messagePaint.measureText("Calibration");//string width total
					    	m = (float) (m * 0.5f);//string width half
					    	activity.plumbPath.reset();
					    	activity.plumbPath.moveTo((0.0f+(activity.canvasWidth * 0.550f)), (0.0f+(float) ((activity.canvasHeight * 0.50f) - m)) );
					    	activity.plumbPath.lineTo((0.0f+(activity.canvasWidth * 0.550f)), (0.0f+(float)    ((activity.canvasHeight * 0.50f) + (m * 1.10f)))   );
					    	activity.canvas.drawTextOnPath("Calibration", activity.plumbPath, 0.0f, 0.0f, activity.messagePaint);

					    //"Cleared"
					    float c = activity.messagePaint.measureText("Cleared");//string width total
					    c = (float) (c * 0.5f);//string width half
					    activity.plumbPath.reset();
					    activity.plumbPath.moveTo((0.0f+(activity.canvasWidth * 0.420f)), (0.0f+(float) ((activity.canvasHeight * 0.50f) - c)) );
					    activity.plumbPath.lineTo((0.0f+(activity.canvasWidth * 0.420f)), (0.0f+(float)    ((activity.canvasHeight*0.50f) + (c * 1.10f)))   );
					    activity.canvas.drawTextOnPath("Cleared", activity.plumbPath, 0.0f, 0.0f, activity.messagePaint);

					    if((activity.frameTime - activity.resetAnimTime) > 2400){
							// The message is cleared once 2400 ms have passed since resetAnimTime.
							activity.resetPending = false;
						}
						}

						// One post per locked canvas: all drawing on the pass, from either branch
						// and from the overlays, happens between the lock and this call.
						holder.unlockCanvasAndPost(activity.canvas);
					}
				}
			}
		}
	}

}
