package scroll;

import android.view.View;

public final class ScrollUtils {
    /** Scrolls target's content vertically by dy pixels. */
    public static void scrollBy(View target, int dy) {
        target.scrollBy(0, dy);
    }
}
