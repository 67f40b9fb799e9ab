/*
 * Runs one deferred UI step on a target object, chosen by an action code fixed at construction. On
 * each run the target is cast to the type that action expects, and one of these steps is done on
 * it: a drawable redraw or reset, a toolbar menu refresh, one frame of auto-scroll, a sheet state
 * change, bottom sheet settling, or a programmatic end-icon click. The remaining action is a
 * one-time setup that derives the protractor screen layout, paints and scaled bitmaps from the
 * screen size. The auto-scroll action posts this same instance again each animation frame until
 * the scroll stops, so a single object drives the whole scroll.
 */
package task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import behavior.BottomSheetTask;

import view.ViewPostHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.ralvalor.protractor.ProtractorActivity;
import com.ralvalor.protractor.R;

import ui.ActionMenuController;
import ui.ChipDrawable;

import scroll.FlingAnimator;
import scroll.OverScroller;
import scroll.ScrollUtils;

import drag.Sheet;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch of run. Codes 0 to 4, 6 and 7 have their own cases. Every other value, 5
     * included, goes to the default branch, because a switch takes default only when no case label
     * matches, wherever default is written.
     */
    public final int action;
    /**
     * Cast in each branch to the type that branch needs. A target of another type is not caught
     * here; the cast throws ClassCastException only when run executes.
     */
    public final Object target;

    /**
     * Stores both values without any check, so an unknown code or a mismatched target only shows
     * up when the task runs.
     */
    public DeferredTask(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                FadeDrawable fadeDrawable = (FadeDrawable) this.target;
                // Activates the drawable, then invalidateSelf asks the drawable's callback to
                // redraw it, so the change appears on the next frame.
                fadeDrawable.setActive(true);
                fadeDrawable.invalidateSelf();
                return;
            case 1:
                ChipDrawable chipDrawable = (ChipDrawable) this.target;
                // The cache is cleared before drawableStateChanged, so the state update runs
                // without the value it held before.
                chipDrawable.cache = null;
                chipDrawable.drawableStateChanged();
                return;
            case 2:
                // The toolbar's menu view may not exist yet, and a menu view may have no
                // presenter. In either case this branch returns without doing anything.
                ActionMenuView actionMenuView = ((Toolbar) this.target).mMenuView;
                if (actionMenuView == null) {
                    return;
                }
                ActionMenuController actionMenuController = actionMenuView.mPresenter;
                if (actionMenuController != null) {
                    actionMenuController.refresh();
                    return;
                }
                return;
            case 3:
                // One auto-scroll step; reposts itself until the scroll stops.
                OverScroller overScroller = (OverScroller) this.target;
                // If running is already false, the task returns without posting itself again,
                // which ends the auto-scroll loop.
                if (overScroller.running) {
                    // Timing is set up on the first frame only. startTime and lastTime both become
                    // now, so the first delta is measured from this frame. endTime -1 keeps the
                    // stop test below from firing until an end time is set.
                    if (overScroller.firstFrame) {
                        overScroller.firstFrame = false;
                        FlingAnimator startingAnimator = overScroller.animator;
                        long startTime = startingAnimator.startTime = AnimationUtils.currentAnimationTimeMillis();
                        startingAnimator.endTime = -1L;
                        startingAnimator.lastTime = startTime;
                        startingAnimator.stopValue = 0.5f;
                    }
                    FlingAnimator flingAnimator = overScroller.animator;
                    // Scrolling continues while the scroller has a target and either endTime is
                    // not positive or the time has not passed endTime plus duration. For example,
                    // with endTime 1000 and duration 500, frames at 1400 and 1500 scroll, and a
                    // frame at 1501 stops.
                    if (!(flingAnimator.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > flingAnimator.endTime + flingAnimator.duration) && overScroller.hasTarget()) {
                        // The flag is cleared before the event is sent, so each arming of
                        // cancelPending produces exactly one cancel.
                        if (overScroller.cancelPending) {
                            overScroller.cancelPending = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // ACTION_CANCEL is sent once, so the view drops the
                            // touch sequence it was handling while auto-scroll takes over. The
                            // event is recycled right after use.
                            MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            overScroller.view.onTouchEvent(obtain);
                            obtain.recycle();
                        }
                        FlingAnimator flingAnimator2 = overScroller.animator;
                        // lastTime is zero only when the animator's timing was never set up. The
                        // first-frame branch above always sets it to the current animation time.
                        if (flingAnimator2.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float interpolate = flingAnimator2.interpolate(currentAnimationTimeMillis);
                        // elapsed is the time since the previous frame. lastTime is updated before
                        // the scroll, so the next frame measures its delta from this frame.
                        long elapsed = currentAnimationTimeMillis - flingAnimator2.lastTime;
                        flingAnimator2.lastTime = currentAnimationTimeMillis;
                        // With v the interpolated value, the factor 4v − 4v² equals 4v(1 − v): it
                        // is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5. For example, v =
                        // 0.25 gives 0.75, and with elapsed 16 and scale 10 the scroll is 120
                        // pixels. The int cast truncates toward zero, so a product smaller than 1
                        // in size scrolls nothing that frame. Because lastTime has already moved
                        // on, that lost time is not added to the next delta.
                        ScrollUtils.scrollBy(overScroller.scrollTarget, (int) (((interpolate * 4.0f) + ((-4.0f) * interpolate * interpolate)) * ((float) elapsed) * flingAnimator2.scale));
                        // Posting this same instance for the next animation frame keeps the loop
                        // going. The loop ends only through the returns that skip this post.
                        ViewPostHelper.postOnAnimation(overScroller.view, this);
                        return;
                    }
                    // Clearing running without posting again ends the loop. firstFrame is not
                    // touched here, so timing is set up again only if other code sets firstFrame
                    // back.
                    overScroller.running = false;
                    return;
                }
                return;
            case 4:
                ((Sheet) this.target).setState(0);
                return;
            default:
                // Derives the screen layout, paints and scaled bitmaps from the screen size, then marks loading done.
                ProtractorActivity protractorActivity = (ProtractorActivity) this.target;
                // The canvas takes the full screen size; the tablet icon sizes further down are
                // derived from canvasWidth.
                protractorActivity.canvasHeight = protractorActivity.screenHeight;
                protractorActivity.canvasWidth = protractorActivity.screenWidth;
                // These two values scale with scaleX, not screenWidth. For example, scaleX 1000
                // gives markerSize 140 and leftButtonInset 80. Both are used again below as paint
                // text sizes.
                protractorActivity.markerSize = (int) (protractorActivity.scaleX * 0.14f);
                protractorActivity.leftButtonInset = (int) (protractorActivity.scaleX * 0.08f);
                protractorActivity.leftButtonX = protractorActivity.leftButtonInset;
                // The left button and the degrees readout share one Y: half the screen height,
                // truncated to a whole pixel.
                protractorActivity.leftButtonY = (int) (protractorActivity.screenHeight * 0.5d);
                protractorActivity.degreesY = protractorActivity.leftButtonY;
                protractorActivity.degreesX = (int) (protractorActivity.scaleX * 0.35f);
                protractorActivity.radiansX = (int) (protractorActivity.scaleX * 0.48f);
                // Toggle side length scales with the screen height. For example, a height of 2000
                // gives 220 and a toggleHalfSize of 110. The other icon buttons reuse this size.
                protractorActivity.plumbToggleWidth = (int) ((protractorActivity.screenHeight / 2000.0f) * 220.0f);
                protractorActivity.toggleHalfSize = protractorActivity.plumbToggleWidth * 0.5f;
                protractorActivity.plumbToggleHeight = protractorActivity.plumbToggleWidth;
                // The toggle sits flush with the right edge, two toggle heights above the bottom.
                // On a 1200 by 2000 screen, toggles are 220 square: plumbToggleX is 980 and
                // plumbToggleY is 1560. The copy button is one toggle to the left at 760, with Y
                // 1780. The info button is at X 980, Y 1780, and the camera switch is at Y 220.
                protractorActivity.plumbToggleX = protractorActivity.screenWidth - protractorActivity.plumbToggleWidth;
                protractorActivity.plumbToggleY = (protractorActivity.screenHeight - protractorActivity.plumbToggleWidth) - protractorActivity.plumbToggleWidth;
                protractorActivity.cameraButtonWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.cameraButtonHeight = protractorActivity.plumbToggleHeight;
                protractorActivity.cameraButtonX = protractorActivity.plumbToggleX;
                protractorActivity.copyButtonWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.copyButtonHeight = protractorActivity.plumbToggleHeight;
                protractorActivity.copyButtonX = protractorActivity.plumbToggleX - protractorActivity.plumbToggleWidth;
                protractorActivity.copyButtonY = protractorActivity.screenHeight - protractorActivity.plumbToggleWidth;
                protractorActivity.infoWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.infoHeight = protractorActivity.plumbToggleHeight;
                protractorActivity.infoX = protractorActivity.plumbToggleX;
                protractorActivity.infoY = protractorActivity.screenHeight - protractorActivity.plumbToggleWidth;
                // The flash toggle takes the copy button's column; its size is the same toggle
                // size.
                protractorActivity.flashToggleX = protractorActivity.copyButtonX;
                protractorActivity.flashToggleWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.flashToggleHeight = protractorActivity.plumbToggleHeight;
                protractorActivity.cameraSwitchWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.cameraSwitchHeight = protractorActivity.plumbToggleHeight;
                protractorActivity.cameraSwitchX = protractorActivity.plumbToggleX;
                protractorActivity.cameraSwitchY = protractorActivity.plumbToggleHeight;
                // The torch is 0.55 of the toggle size and flush with the right edge. With a 220
                // toggle: 121 square, torchX 1079 on a 1200 width, and torchY 220 + 227.7 = 447.7.
                protractorActivity.torchWidth = protractorActivity.plumbToggleWidth * 0.55f;
                protractorActivity.torchHeight = protractorActivity.torchWidth;
                protractorActivity.torchX = protractorActivity.screenWidth - protractorActivity.torchWidth;
                protractorActivity.torchY = protractorActivity.plumbToggleHeight + (protractorActivity.plumbToggleHeight * 1.035f);
                protractorActivity.torchHalfSize = protractorActivity.torchWidth * 0.5f;
                protractorActivity.ringWidth = protractorActivity.plumbToggleWidth;
                protractorActivity.ringHeight = protractorActivity.plumbToggleHeight;
                // The int cast is applied before halving, so the diameter is a whole number while
                // the radius may end in .5. Width 1200 gives 1200 × 322 / 1600 = 241.5, truncated
                // to 241, so the radius is 120.5. The arrow bitmaps further down use (int)
                // dotRadius × 2 = 240.
                protractorActivity.dotRadius = ((int) ((protractorActivity.screenWidth * 322.0f) / 1600.0f)) / 2.0f;
                protractorActivity.dotRadiusBig = protractorActivity.dotRadius;
                protractorActivity.titleTextSize = (int) (protractorActivity.screenWidth * 0.12f);
                // The int cast drops any fraction of screenWidth before the reset and save button
                // math.
                float roundedWidth = (int) protractorActivity.screenWidth;
                protractorActivity.resetButtonWidth = 0.12f * roundedWidth;
                protractorActivity.resetButtonHeight = roundedWidth * 0.4f;
                // On a 1200 by 2000 screen, the reset button is 144 wide and 480 tall at X 12, Y
                // 1460. The save button has the same size and X, at Y 860, so it sits above the
                // reset button.
                protractorActivity.resetButtonY = (protractorActivity.screenHeight + 0.0f) - (roundedWidth * 0.45f);
                protractorActivity.resetButtonX = 0.0f + (0.01f * roundedWidth);
                protractorActivity.saveButtonWidth = protractorActivity.resetButtonWidth;
                protractorActivity.saveButtonHeight = protractorActivity.resetButtonHeight;
                protractorActivity.saveButtonY = (protractorActivity.screenHeight + 0.0f) - (roundedWidth * 0.95f);
                protractorActivity.saveButtonX = protractorActivity.resetButtonX;
                protractorActivity.calTextSize = (int) (protractorActivity.screenWidth * 0.055f);
                protractorActivity.largeTextSize = (int) (0.07f * protractorActivity.screenWidth);
                protractorActivity.bodyTextSize = protractorActivity.calTextSize;
                protractorActivity.cancelTextSize = (int) (protractorActivity.screenWidth * 0.06f);
                // Each coordinate is truncated to a whole pixel before being stored as a float. On
                // a 1200 by 2000 screen, the four pivots are (840, 1600), (420, 1600), (840, 1200)
                // and (420, 1200): two columns and two rows.
                protractorActivity.pivot1X = 0.0f + ((int) (protractorActivity.screenWidth * 0.7f));
                protractorActivity.pivot1Y = 0.0f + ((int) (protractorActivity.screenHeight * 0.8f));
                protractorActivity.pivot2X = 0.0f + ((int) (protractorActivity.screenWidth * 0.35f));
                protractorActivity.pivot2Y = protractorActivity.pivot1Y;
                protractorActivity.pivot3X = protractorActivity.pivot1X;
                protractorActivity.pivot3Y = 0.0f + ((int) (protractorActivity.screenHeight * 0.6f));
                protractorActivity.pivot4X = protractorActivity.pivot2X;
                protractorActivity.pivot4Y = protractorActivity.pivot3Y;
                // reset is needed because postTranslate adds to whatever the matrix already holds,
                // so running this again would otherwise pile up the offsets. Moving by the pivot
                // minus the radius puts the top-left of a square two radii wide so that the square
                // is centered on the pivot.
                protractorActivity.matrix2.reset();
                protractorActivity.matrix2.postTranslate(protractorActivity.pivot1X - protractorActivity.dotRadius, protractorActivity.pivot1Y - protractorActivity.dotRadius);
                protractorActivity.matrix3.reset();
                protractorActivity.matrix3.postTranslate(protractorActivity.pivot2X - protractorActivity.dotRadius, protractorActivity.pivot2Y - protractorActivity.dotRadius);
                protractorActivity.matrix4.reset();
                protractorActivity.matrix4.postTranslate(protractorActivity.pivot3X - protractorActivity.dotRadiusBig, protractorActivity.pivot3Y - protractorActivity.dotRadiusBig);
                protractorActivity.matrix5.reset();
                protractorActivity.matrix5.postTranslate(protractorActivity.pivot4X - protractorActivity.dotRadiusBig, protractorActivity.pivot4Y - protractorActivity.dotRadiusBig);
                // Progress counter. Over this branch it rises by 20 in total; the two full-view
                // bitmaps count 2 each and every other step counts 1.
                protractorActivity.loadStep++;
                protractorActivity.fillPaint = new Paint();
                protractorActivity.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                protractorActivity.fillPaint.setAlpha(75);
                protractorActivity.titlePaint = new Paint();
                protractorActivity.titlePaint.setColor(Color.argb(255, 33, 69, 150));
                protractorActivity.titlePaint.setTextSize(protractorActivity.markerSize);
                protractorActivity.titlePaint.setTextScaleX(0.85f);
                protractorActivity.titlePaint.setTypeface(Typeface.MONOSPACE);
                protractorActivity.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                protractorActivity.valuePaint = new Paint();
                protractorActivity.valuePaint.setColor(Color.argb(255, 150, 100, 42));
                // leftButtonX was set equal to leftButtonInset above, so value text and unit text
                // get the same size.
                protractorActivity.valuePaint.setTextSize(protractorActivity.leftButtonX);
                protractorActivity.valuePaint.setTextScaleX(0.85f);
                protractorActivity.valuePaint.setTypeface(Typeface.MONOSPACE);
                protractorActivity.valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                protractorActivity.unitPaint = new Paint();
                protractorActivity.unitPaint.setColor(Color.argb(255, 120, 100, 80));
                protractorActivity.unitPaint.setTextSize(protractorActivity.leftButtonInset);
                protractorActivity.unitPaint.setTextScaleX(0.85f);
                protractorActivity.unitPaint.setTypeface(Typeface.MONOSPACE);
                protractorActivity.unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Three percent of the screen height, 60 at a height of 2000. It is truncated to
                // an int when set on labelPaint.
                protractorActivity.textSize = protractorActivity.screenHeight * 0.03f;
                protractorActivity.labelPaint = new Paint();
                protractorActivity.labelPaint.setColor(Color.argb(255, 240, 240, 240));
                protractorActivity.labelPaint.setTextSize((int) protractorActivity.textSize);
                protractorActivity.labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                protractorActivity.bgPaint = new Paint();
                protractorActivity.bgPaint.setColor(Color.argb(180, 20, 100, 85));
                protractorActivity.bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The same matrix is reset and reused for several filters. This works because
                // ColorMatrixColorFilter copies the matrix when it is built, so later changes do
                // not reach earlier filters. setRotate(2, 90) rotates hue about the blue axis by
                // 90 degrees.
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.reset();
                colorMatrix.setRotate(2, 90.0f);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                protractorActivity.bitmapPaintB = new Paint();
                protractorActivity.bitmapPaintB.setColorFilter(colorMatrixColorFilter);
                protractorActivity.bitmapPaintB.setAlpha(100);
                colorMatrix.reset();
                // Rotates hue about the red axis by −90 degrees for bitmapPaintC.
                colorMatrix.setRotate(0, -90.0f);
                ColorMatrixColorFilter colorMatrixColorFilter2 = new ColorMatrixColorFilter(colorMatrix);
                protractorActivity.bitmapPaintC = new Paint();
                protractorActivity.bitmapPaintC.setColorFilter(colorMatrixColorFilter2);
                protractorActivity.bitmapPaintC.setAlpha(100);
                colorMatrix.reset();
                // Saturation 0 gives grayscale. grayPaint and grayFadePaint share this filter and
                // differ only in alpha, 100 against 35.
                colorMatrix.setSaturation(0.0f);
                ColorMatrixColorFilter colorMatrixColorFilter3 = new ColorMatrixColorFilter(colorMatrix);
                protractorActivity.grayPaint = new Paint();
                protractorActivity.grayPaint.setColorFilter(colorMatrixColorFilter3);
                protractorActivity.grayPaint.setAlpha(100);
                protractorActivity.grayFadePaint = new Paint();
                protractorActivity.grayFadePaint.setColorFilter(colorMatrixColorFilter3);
                protractorActivity.grayFadePaint.setAlpha(35);
                colorMatrix.reset();
                // colorMatrix is left holding this 0.4 saturation, because the combined matrix
                // below uses it as well.
                colorMatrix.setSaturation(0.4f);
                ColorMatrixColorFilter colorMatrixColorFilter4 = new ColorMatrixColorFilter(colorMatrix);
                protractorActivity.bitmapPaintA = new Paint();
                protractorActivity.bitmapPaintA.setColorFilter(colorMatrixColorFilter4);
                ColorMatrix colorMatrix2 = new ColorMatrix();
                colorMatrix2.reset();
                colorMatrix2.setRotate(0, -90.0f);
                // preConcat makes colorMatrix2 equal to rotation times saturation. Applied to a
                // color, the saturation cut comes first and the −90 degree red-axis rotation
                // second.
                colorMatrix2.preConcat(colorMatrix);
                ColorMatrixColorFilter colorMatrixColorFilter5 = new ColorMatrixColorFilter(colorMatrix2);
                protractorActivity.rotatedSatPaint = new Paint();
                protractorActivity.rotatedSatPaint.setColorFilter(colorMatrixColorFilter5);
                protractorActivity.rotatedSatPaint.setAlpha(150);
                protractorActivity.purpleThinPaint = new Paint();
                // The purple, green and blue families each keep one RGB and trade alpha against
                // stroke width: the thinner the stroke, the more opaque.
                protractorActivity.purpleThinPaint.setColor(Color.argb(225, 150, 50, 180));
                protractorActivity.purpleThinPaint.setStrokeWidth(1.0f);
                protractorActivity.purpleMidPaint = new Paint();
                protractorActivity.purpleMidPaint.setColor(Color.argb(120, 150, 50, 180));
                protractorActivity.purpleMidPaint.setStrokeWidth(3.0f);
                protractorActivity.purpleThickPaint = new Paint();
                protractorActivity.purpleThickPaint.setColor(Color.argb(70, 150, 50, 180));
                protractorActivity.purpleThickPaint.setStrokeWidth(5.0f);
                protractorActivity.greenThinPaint = new Paint();
                protractorActivity.greenThinPaint.setColor(Color.argb(225, 110, 180, 50));
                protractorActivity.greenThinPaint.setStrokeWidth(1.0f);
                protractorActivity.greenMidPaint = new Paint();
                protractorActivity.greenMidPaint.setColor(Color.argb(120, 110, 180, 50));
                protractorActivity.greenMidPaint.setStrokeWidth(3.0f);
                protractorActivity.greenThickPaint = new Paint();
                protractorActivity.greenThickPaint.setColor(Color.argb(70, 110, 180, 50));
                protractorActivity.greenThickPaint.setStrokeWidth(5.0f);
                protractorActivity.tealThinPaint = new Paint();
                protractorActivity.tealThinPaint.setColor(Color.argb(205, 20, 205, 170));
                protractorActivity.tealThinPaint.setStrokeWidth(1.0f);
                protractorActivity.arcLinePaint = new Paint();
                protractorActivity.arcLinePaint.setColor(Color.argb(205, 10, 105, 85));
                protractorActivity.arcLinePaint.setStrokeWidth(2.0f);
                protractorActivity.arcLinePaint.setStyle(Paint.Style.STROKE);
                protractorActivity.tealMidPaint = new Paint();
                protractorActivity.tealMidPaint.setColor(Color.argb(80, 20, 205, 170));
                protractorActivity.tealMidPaint.setStrokeWidth(3.0f);
                protractorActivity.blueMidPaint = new Paint();
                protractorActivity.blueMidPaint.setColor(Color.argb(155, 20, 155, 200));
                protractorActivity.blueMidPaint.setStrokeWidth(3.0f);
                protractorActivity.blueThickPaint = new Paint();
                protractorActivity.blueThickPaint.setColor(Color.argb(120, 20, 155, 200));
                protractorActivity.blueThickPaint.setStrokeWidth(5.0f);
                protractorActivity.blueWidePaint = new Paint();
                protractorActivity.blueWidePaint.setColor(Color.argb(80, 20, 155, 200));
                protractorActivity.blueWidePaint.setStrokeWidth(7.0f);
                protractorActivity.orangeThinPaint = new Paint();
                protractorActivity.orangeThinPaint.setColor(Color.argb(50, 20, 200, 170));
                protractorActivity.orangeThinPaint.setStrokeWidth(1.0f);
                protractorActivity.orangeThinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                protractorActivity.messagePaint = new Paint();
                protractorActivity.messagePaint.setColor(Color.argb(255, 255, 255, 255));
                protractorActivity.messagePaint.setTextSize((int) protractorActivity.titleTextSize);
                protractorActivity.messagePaint.measureText("Calibration Complete ");
                protractorActivity.clearTextPaint = new Paint();
                protractorActivity.clearTextPaint.setColor(Color.argb(255, 255, 255, 255));
                protractorActivity.clearTextPaint.setTextSize((int) protractorActivity.calTextSize);
                // Half the drawn width of the label at the text size set just before, so the text
                // size must be set before measuring. cancelArrowLen below is computed the same
                // way.
                protractorActivity.clearArrowLen = protractorActivity.clearTextPaint.measureText("Clear CAL") * 0.5f;
                protractorActivity.clearAccentPaint = new Paint();
                protractorActivity.clearAccentPaint.setColor(Color.argb(255, 50, 255, 200));
                protractorActivity.clearAccentPaint.setTextSize((int) protractorActivity.calTextSize);
                protractorActivity.calibrateTextPaint = new Paint();
                protractorActivity.calibrateTextPaint.setColor(Color.argb(255, 255, 255, 255));
                protractorActivity.calibrateTextPaint.setTextSize((int) protractorActivity.largeTextSize);
                protractorActivity.cancelTextPaint = new Paint();
                protractorActivity.cancelTextPaint.setColor(Color.argb(255, 255, 255, 255));
                protractorActivity.cancelTextPaint.setTextSize((int) protractorActivity.cancelTextSize);
                protractorActivity.cancelArrowLen = protractorActivity.cancelTextPaint.measureText("Cancel") * 0.5f;
                protractorActivity.cancelAccentPaint = new Paint();
                protractorActivity.cancelAccentPaint.setColor(Color.argb(255, 50, 255, 200));
                protractorActivity.cancelAccentPaint.setTextSize((int) protractorActivity.cancelTextSize);
                protractorActivity.darkBgPaint = new Paint();
                protractorActivity.darkBgPaint.setColor(Color.argb(255, 0, 25, 50));
                protractorActivity.midBgPaint = new Paint();
                protractorActivity.midBgPaint.setColor(Color.argb(255, 0, 50, 75));
                protractorActivity.buttonPaint = new Paint();
                protractorActivity.buttonPaint.setColor(Color.argb(255, 25, 80, 120));
                protractorActivity.buttonPaint2 = new Paint();
                protractorActivity.buttonPaint2.setColor(Color.argb(255, 25, 80, 120));
                protractorActivity.fadePaint = new Paint();
                protractorActivity.fadePaint.setColor(Color.argb(255, 0, 0, 0));
                protractorActivity.accentPaint = new Paint();
                protractorActivity.accentPaint.setColor(Color.argb(255, 0, 150, 255));
                protractorActivity.accentPaint.setStrokeWidth(5.0f);
                protractorActivity.yellowPaint = new Paint();
                protractorActivity.yellowPaint.setColor(Color.argb(255, 255, 200, 25));
                protractorActivity.yellowPaint.setTextSize((int) protractorActivity.bodyTextSize);
                protractorActivity.greyPaint = new Paint();
                protractorActivity.greyPaint.setColor(Color.argb(255, 70, 70, 70));
                protractorActivity.greyPaint.setTextSize((int) protractorActivity.bodyTextSize);
                protractorActivity.darkTextPaint = new Paint();
                protractorActivity.darkTextPaint.setColor(Color.argb(255, 25, 25, 45));
                protractorActivity.darkTextPaint.setTextSize((int) protractorActivity.bodyTextSize);
                protractorActivity.ripplePaint = new Paint();
                protractorActivity.ripplePaint.setColor(Color.argb(255, 245, 135, 20));
                protractorActivity.ripplePaint.setStrokeWidth(2.0f);
                protractorActivity.loadStep++;
                // With inScaled false, each resource is decoded at its own pixel size without
                // density scaling. createScaledBitmap then resizes it with filtering to a size
                // computed above, so every size must be set before this point.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inSampleSize = 1;
                options.inTargetDensity = 320;
                // The frame and dial images are sized to scaleX by viewHeight, not to the screen
                // size.
                protractorActivity.frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.protractor_top, options), (int) protractorActivity.scaleX, (int) protractorActivity.viewHeight, true);
                protractorActivity.loadStep += 2;
                protractorActivity.dialBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.protractor_under, options), (int) protractorActivity.scaleX, (int) protractorActivity.viewHeight, true);
                protractorActivity.loadStep += 2;
                protractorActivity.torchBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.torch, options), (int) protractorActivity.torchWidth, (int) protractorActivity.torchHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.infoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.info1, options), (int) protractorActivity.infoWidth, (int) protractorActivity.infoHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.plumbToggleBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.cal, options), (int) protractorActivity.plumbToggleWidth, (int) protractorActivity.plumbToggleHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.cameraButtonBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.camera, options), (int) protractorActivity.cameraButtonWidth, (int) protractorActivity.cameraButtonHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.flashBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.plumb, options), (int) protractorActivity.flashToggleWidth, (int) protractorActivity.flashToggleHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.cameraSwitchBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.pause, options), (int) protractorActivity.cameraSwitchWidth, (int) protractorActivity.cameraSwitchHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.copyButtonBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.copy, options), (int) protractorActivity.copyButtonWidth, (int) protractorActivity.copyButtonHeight, true);
                protractorActivity.loadStep++;
                protractorActivity.touchRing = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.ring, options), (int) protractorActivity.ringWidth, (int) protractorActivity.ringHeight, true);
                protractorActivity.loadStep++;
                // The three arrow states and the tick are squares of two truncated radii, for
                // example 240 for a radius of 120.5. The matrices above center them on the pivots.
                protractorActivity.arrowNormal = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.cal_button_nh, options), ((int) protractorActivity.dotRadius) * 2, ((int) protractorActivity.dotRadius) * 2, true);
                protractorActivity.loadStep++;
                protractorActivity.arrowPressed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.cal_button_h, options), ((int) protractorActivity.dotRadius) * 2, ((int) protractorActivity.dotRadius) * 2, true);
                protractorActivity.loadStep++;
                protractorActivity.arrowDim = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.cal_button_d, options), ((int) protractorActivity.dotRadius) * 2, ((int) protractorActivity.dotRadius) * 2, true);
                protractorActivity.loadStep++;
                protractorActivity.tickBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.green_tick, options), ((int) protractorActivity.dotRadiusBig) * 2, ((int) protractorActivity.dotRadiusBig) * 2, true);
                protractorActivity.loadStep++;
                // The tablet images are 0.3 by 0.45 of canvasWidth, which was set from screenWidth
                // above.
                protractorActivity.calibrateLeftIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.flat_tablet, options), (int) (protractorActivity.canvasWidth * 0.3f), (int) (protractorActivity.canvasWidth * 0.45f), true);
                protractorActivity.loadStep++;
                protractorActivity.calibrateRightIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(protractorActivity.getResources(), R.drawable.perp_tablet, options), (int) (protractorActivity.canvasWidth * 0.3f), (int) (protractorActivity.canvasWidth * 0.45f), true);
                protractorActivity.loadStep++;
                // touchReady is set only after every field above has been assigned, so any check of it
                // that sees true finds the paints and bitmaps already present.
                protractorActivity.touchReady = true;
                return;
            case 6:
                BottomSheetTask bottomSheetTask = (BottomSheetTask) this.target;
                // pending is cleared first, so it is false whichever path below returns.
                bottomSheetTask.pending = false;
                Sheet sheet = ((BottomSheetBehavior) bottomSheetTask.behavior).viewDragHelper;
                // The drag helper may be missing or may have finished settling. While it is still
                // settling, settle is called again with the stored target state. Otherwise, a
                // behavior still marked SETTLING is moved to that state, and any other state is
                // left as it is.
                if (sheet != null && sheet.continueSettling()) {
                    bottomSheetTask.settle(bottomSheetTask.state);
                    return;
                }
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) bottomSheetTask.behavior;
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING) {
                    bottomSheetBehavior.setStateInternal(bottomSheetTask.state);
                    return;
                }
                return;
            case 7:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                View endIconView = textInputLayout.endLayout.endIconView;
                // performClick runs the click listener as a tap would. jumpDrawablesToCurrentState
                // then skips the icon's pressed-state transition, so it shows its final state at
                // once.
                endIconView.performClick();
                endIconView.jumpDrawablesToCurrentState();
                return;
        }
    }
}
