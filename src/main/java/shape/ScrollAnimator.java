package shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws the ShapeModel's rounded rectangle: a fill coloured by the tint, then a stroke of
 * shapeState.strokeWidth inside the bounds in the stroke colour resolved for the current state.
 */
public class ScrollAnimator extends Drawable implements LayerShape {

    public final ShapeState shapeState = new ShapeState();

    private ShapeModel shapeModel;
    private ColorStateList tint;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private int shadowColor;
    private float elevation;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ScrollAnimator(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0);
    }

    // Takes the shadow alpha from the context's theme; without it elevation casts no shadow.
    public void initialize(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.spotShadowAlpha});
        shadowColor = (int) (a.getFloat(0, 0f) * 255) << 24;
        a.recycle();
    }

    @Override
    public void setShapeAppearanceModel(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;
        invalidateSelf();
    }

    // Under the fill, a copy of the shape blurred by the elevation and moved down by half of it.
    public void setElevation(float elevation) {
        this.elevation = elevation;
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(elevation > 0 ? new BlurMaskFilter(elevation, BlurMaskFilter.Blur.NORMAL) : null);
        invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        onStateChange(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        onStateChange(getState());
    }

    // Resolves the stroke colour and the tint for the given state.
    @Override
    public boolean onStateChange(int[] state) {
        ColorStateList stroke = shapeState.strokeColor;
        strokePaint.setColor(stroke == null ? 0 : stroke.getColorForState(state, stroke.getDefaultColor()));
        fillPaint.setColorFilter(tint == null ? null
                : new PorterDuffColorFilter(tint.getColorForState(state, tint.getDefaultColor()), tintMode));
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = shapeModel.cornerSize;
        float width = shapeState.strokeWidth;
        if (elevation > 0) {
            rect.set(getBounds());
            rect.offset(0, elevation / 2);
            canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        }
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (width > 0) {
            rect.inset(width / 2, width / 2);
            strokePaint.setStrokeWidth(width);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
    }

    // Drawable requires these two; nothing in this project sets alpha or a colour filter on a shape.
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    // Rounded corners leave pixels uncovered, so the ripple uses this shape as a real mask.
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
