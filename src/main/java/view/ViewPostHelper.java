package view;

import android.view.View;

public final class ViewPostHelper {
    /** Runs action on the view's next animation frame (queued until the view is attached). */
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
