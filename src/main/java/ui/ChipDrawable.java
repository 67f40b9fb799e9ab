package ui;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Fills its bounds with the color that its drawable state selects from a ColorStateList. */
public class ChipDrawable extends Drawable {
    /** The color last derived from the drawable state; null means derive it again. */
    public Integer cache;

    private final ColorStateList colors;
    private final Paint paint = new Paint();

    public ChipDrawable(ColorStateList colors) {
        this.colors = colors;
        drawableStateChanged();
    }

    /** Derives what is not cached from the current state, then redraws. */
    public void drawableStateChanged() {
        if (cache == null) {
            cache = colors.getColorForState(getState(), colors.getDefaultColor());
        }
        paint.setColor(cache);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public boolean isStateful() {
        return colors.isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
