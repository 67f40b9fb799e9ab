package ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;

public final class RippleColors {

    // RippleDrawable rejects a null colour list: no ripple colour becomes a transparent ripple.
    public static ColorStateList sanitize(ColorStateList rippleColor) {
        return rippleColor != null ? rippleColor : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
