package shape;

import android.content.res.ColorStateList;

// The stroke a ScrollAnimator draws. After changing strokeColor, call onStateChange to resolve it.
public class ShapeState {

    public float strokeWidth;

    public ColorStateList strokeColor;
}
