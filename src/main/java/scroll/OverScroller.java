package scroll;

import android.view.View;

/** Auto-scroll state that DeferredTask(3) advances one animation frame of view at a time. */
public class OverScroller {
    public final FlingAnimator animator = new FlingAnimator();
    /** The view that receives the cancel event and whose animation frames drive the scroll. */
    public View view;
    public View scrollTarget;
    public boolean running;
    public boolean firstFrame;
    public boolean cancelPending;

    public boolean hasTarget() {
        return scrollTarget != null;
    }
}
