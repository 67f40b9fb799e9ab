/*
 * Holds a button's shape, inset, stroke, tint and ripple settings and builds its background from
 * them. updateBackground creates a RippleDrawable whose content is an InsetDrawable around a
 * two-layer LayerDrawable, with the surface-stroke shape as layer 0 and the main shape as layer 1,
 * plus a separate mask shape. getShapeDrawable and getMaskDrawable reach into that structure and
 * return null until a background has been built. updateShapeAppearance and updateStroke change the
 * existing layers in place. setVerticalInsets rebuilds the background unless it has been
 * overwritten, then corrects the padding.
 */
package widget.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.ralvalor.protractor.R;

import ripple.RippleColors;
import shape.LayerShape;
import shape.ScrollAnimator;
import shape.ShapeModel;
import shape.ShapeState;
import color.ColorUtils;
import drawable.DrawableCompat;

public final class MaterialButtonHelper {

    public final MaterialButton materialButton;

    /**
     * Used by every rebuild and pushed to all three shapes by updateShapeAppearance.
     */
    public ShapeModel shapeModel;

    /**
     * The four insets are passed to the InsetDrawable, so the visible background is drawn inside
     * the view bounds by these amounts.
     */
    public int insetLeft;

    public int insetRight;

    public int insetTop;

    public int insetBottom;

    public int cornerRadius;
    public int strokeWidth;
    public PorterDuff.Mode backgroundTintMode;

    public ColorStateList backgroundTint;

    public ColorStateList strokeColor;

    public ColorStateList rippleColor;

    /**
     * The mask created by the most recent rebuild; getMaskDrawable reads the mask back from the
     * ripple instead.
     */
    public ScrollAnimator maskDrawable;
    public boolean checkable;
    public RippleDrawable rippleDrawable;
    /**
     * Applied to the main shape layer only when the background is rebuilt.
     */
    public int elevation;

    // When set, the surface layer gets a stroke in the theme's surface color.
    public boolean drawSurfaceColorStroke = false;

    // When set, the background is not rebuilt on inset changes.
    public boolean backgroundOverwritten = false;

    public boolean cornerRadiusSet = false;

    public boolean toggleCheckedStateOnClick = true;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.materialButton = materialButton;
        this.shapeModel = shapeModel;
    }

    public final LayerShape getMaskDrawable() {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        // The ripple holds its content at layer 0 and its mask after it. With more than two layers
        // the mask is read at index 2, otherwise at index 1.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            return this.rippleDrawable.getNumberOfLayers() > 2 ? (LayerShape) this.rippleDrawable.getDrawable(2) : (LayerShape) this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    // surface selects the surface-color layer, otherwise the main shape layer is returned.
    public final ScrollAnimator getShapeDrawable(boolean surface) {
        RippleDrawable rippleDrawable = this.rippleDrawable;
        if (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // Layer 0 of the ripple is the InsetDrawable. Inside its LayerDrawable, index 0 is the
        // surface shape and index 1 is the main shape.
        return (ScrollAnimator) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
    }

    public final void updateShapeAppearance(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;

        // Each layer is looked up again for every call, and the null checks let this run before
        // any background exists; the stored model is then used by the next rebuild.
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeModel);
        }

        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeModel);
        }

        if (getMaskDrawable() != null) {
            getMaskDrawable().setShapeAppearanceModel(shapeModel);
        }

    }

    // Adjusts the padding so that the content keeps its place when the vertical insets change.
    public final void setVerticalInsets(int newInsetTop, int newInsetBottom) {
        int paddingStart = ViewCompat.getPaddingStart(this.materialButton);
        int paddingTop = this.materialButton.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.materialButton);
        int paddingBottom = this.materialButton.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        if (!this.backgroundOverwritten) {
            updateBackground();
        }
        // The padding is read before the rebuild and written after it, shifted by the change in
        // each inset. For example, top padding 10 with insetTop going from 6 to 4 gives 10 + 4 − 6
        // = 8.
        ViewCompat.setPaddingRelative(this.materialButton, paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    public final void updateBackground() {
        ScrollAnimator shapeDrawable = new ScrollAnimator(this.shapeModel);
        MaterialButton materialButton = this.materialButton;
        shapeDrawable.initialize(materialButton.getContext());
        DrawableCompat.setTintList(shapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(shapeDrawable, mode);
        }
        float width = this.strokeWidth;
        ColorStateList color = this.strokeColor;
        shapeDrawable.shapeState.strokeWidth = width;
        shapeDrawable.invalidateSelf();
        ShapeState state = shapeDrawable.shapeState;
        // The colors are compared by reference. On a change, onStateChange re-resolves the stroke
        // color for the drawable's current state.
        if (state.strokeColor != color) {
            state.strokeColor = color;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }
        ScrollAnimator surfaceDrawable = new ScrollAnimator(this.shapeModel);
        // Tint 0 is fully transparent, so this layer shows only its stroke: the surface color when
        // drawSurfaceColorStroke is set, otherwise a transparent stroke.
        surfaceDrawable.setTint(0);
        float surfaceWidth = this.strokeWidth;
        int surfaceColor = this.drawSurfaceColorStroke ? ColorUtils.resolveColor(this.materialButton, R.attr.colorSurface) : 0;
        surfaceDrawable.shapeState.strokeWidth = surfaceWidth;
        surfaceDrawable.invalidateSelf();
        ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
        ShapeState surfaceState = surfaceDrawable.shapeState;
        if (surfaceState.strokeColor != surfaceStrokeColor) {
            surfaceState.strokeColor = surfaceStrokeColor;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        // An opaque white mask, so the ripple is limited to the button's shape.
        DrawableCompat.setTint(this.maskDrawable = new ScrollAnimator(this.shapeModel), -1);
        ColorStateList sanitize = RippleColors.sanitize(this.rippleColor);
        // LayerDrawable draws in array order, so the surface layer lies beneath the main shape.
        Drawable[] drawableArr = {surfaceDrawable, shapeDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        ScrollAnimator mask = this.maskDrawable;
        this.rippleDrawable = new RippleDrawable(sanitize, insetDrawable, mask);
        materialButton.setInternalBackground(this.rippleDrawable);
        // The main layer is read back through the new ripple, so elevation and the button's
        // current drawable state are applied to the drawable actually installed.
        ScrollAnimator mainDrawable = getShapeDrawable(false);
        if (mainDrawable != null) {
            mainDrawable.setElevation(this.elevation);
            mainDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Changes the strokes in place without rebuilding. Nothing happens before a background exists,
     * and the surface layer is updated only when the main layer is found.
     */
    public final void updateStroke() {
        ScrollAnimator shapeDrawable = getShapeDrawable(false);
        ScrollAnimator surfaceDrawable = getShapeDrawable(true);
        if (shapeDrawable != null) {
            float width = this.strokeWidth;
            ColorStateList color = this.strokeColor;
            shapeDrawable.shapeState.strokeWidth = width;
            shapeDrawable.invalidateSelf();
            ShapeState state = shapeDrawable.shapeState;
            if (state.strokeColor != color) {
                state.strokeColor = color;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (surfaceDrawable != null) {
                float surfaceWidth = this.strokeWidth;
                int surfaceColor = this.drawSurfaceColorStroke ? ColorUtils.resolveColor(this.materialButton, R.attr.colorSurface) : 0;
                surfaceDrawable.shapeState.strokeWidth = surfaceWidth;
                surfaceDrawable.invalidateSelf();
                ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
                ShapeState surfaceState = surfaceDrawable.shapeState;
                if (surfaceState.strokeColor != surfaceStrokeColor) {
                    surfaceState.strokeColor = surfaceStrokeColor;
                    surfaceDrawable.onStateChange(surfaceDrawable.getState());
                }
            }
        }
    }
}
