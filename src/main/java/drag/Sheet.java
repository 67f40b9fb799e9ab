package drag;

import android.view.View;
import android.widget.Scroller;

/** Drag state of a sheet view; while settling (state 2) it moves the view's top along scroller. */
public class Sheet {
    public final View view;
    public final Scroller scroller;
    /** 0 idle, 1 dragging, 2 settling. */
    public int state;

    public Sheet(View view) {
        this.view = view;
        this.scroller = new Scroller(view.getContext());
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Moves the view one step along the scroller; returns whether it is still settling. */
    public boolean continueSettling() {
        if (state == 2) {
            scroller.computeScrollOffset();
            view.offsetTopAndBottom(scroller.getCurrY() - view.getTop());
            if (scroller.isFinished()) {
                setState(0);
            }
        }
        return state == 2;
    }
}
