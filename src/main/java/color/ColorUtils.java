package color;

import android.util.TypedValue;
import android.view.View;

public final class ColorUtils {

    // The colour that the view's theme gives the attribute.
    public static int resolveColor(View view, int attr) {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
