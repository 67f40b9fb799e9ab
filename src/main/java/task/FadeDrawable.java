/*
 * Wraps a drawable that stays invisible until setActive(true), then draws it through an alpha
 * layer that rises from 0 to full over FADE_MILLIS. The drawable invalidates itself on each draw
 * until the fade completes. Bounds, alpha and colour filter are forwarded to the wrapped drawable.
 */
package task;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Shows nothing until activated, then fades its drawable in over FADE_MILLIS. */
public class FadeDrawable extends Drawable {
    static final long FADE_MILLIS = 200;

    private final Drawable drawable;
    private boolean active;
    private long activeSince;

    public FadeDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setActive(boolean active) {
        // The fade starts when the drawable becomes active, not on repeated activation.
        if (active && !this.active) {
            activeSince = SystemClock.uptimeMillis();
        }
        // Passing false hides the drawable on its next draw, and a later true starts the fade
        // again from zero.
        this.active = active;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!active) {
            return;
        }
        // Elapsed time over 200 ms, capped at 1; for example 50 ms after activation gives 0.25, so
        // the layer alpha is (int)(255 * 0.25) = 63.
        float fraction = Math.min(1f, (SystemClock.uptimeMillis() - activeSince) / (float) FADE_MILLIS);
        // A null bounds layer covers the whole canvas, and restoreToCount composites it with the
        // fade alpha.
        int count = canvas.saveLayerAlpha(null, (int) (255 * fraction));
        drawable.draw(canvas);
        canvas.restoreToCount(count);
        // Keeps redrawing until fully faded in.
        if (fraction < 1f) {
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped drawable is drawn directly, so it must share these bounds.
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
