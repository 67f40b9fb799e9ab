package behavior;

import android.view.Choreographer;

import task.DeferredTask;

/** Settles a bottom sheet to a target state, one animation frame at a time. */
public class BottomSheetTask {
    /** The BottomSheetBehavior being settled. */
    public final Object behavior;
    public boolean pending;
    public int state;

    public BottomSheetTask(Object behavior) {
        this.behavior = behavior;
    }

    /** Records the target state and posts DeferredTask(6) for the next frame unless one is pending. */
    public void settle(int state) {
        this.state = state;
        if (!pending) {
            DeferredTask task = new DeferredTask(6, this);
            Choreographer.getInstance().postFrameCallback(frameTimeNanos -> task.run());
            pending = true;
        }
    }
}
