/*
 * Checks what a DeferredTask does to each kind of target once run() is called. Each test builds
 * one target, such as a drawable, toolbar, scroller, sheet, bottom-sheet behavior or text input
 * layout. It wraps the target with an integer (0, 1, 2, 3, 4, 6 or 7) and observes the effect.
 * Animated effects are checked by moving the main looper's clock forward in 16 ms frames with
 * idle. Drawables are checked by sampling the single pixel that drawn renders.
 */
package task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.view.animation.AnimationUtils;
import android.widget.*;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import behavior.BottomSheetTask;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import drag.Sheet;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import scroll.OverScroller;
import ui.ActionMenuController;
import ui.ChipDrawable;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeferredTaskActionsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    @Before
    public void driveFramesByClock() {
        // With frames paused, frame callbacks fire only as idle advances the looper clock, so
        // timing assertions depend on elapsed frames rather than real time.
        ShadowChoreographer.setPaused(true);
    }

    /** Advances the clock by ms in 16 ms steps, one animation frame each. */
    private static void idle(long ms) {
        // Rounds up to whole frames: idle(50) runs four frames (t = 0, 16, 32, 48), so 64 ms pass;
        // idle(96) runs exactly six.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private int drawn(android.graphics.drawable.Drawable d) {
        // Clearing to transparent makes a drawable that draws nothing read back as 0.
        bitmap.eraseColor(0);
        d.setBounds(0, 0, 1, 1);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void fadeShowsNothingUntilActiveThenFadesIn() {
        FadeDrawable fade = new FadeDrawable(new ColorDrawable(Color.RED));
        // Before the task runs, the fade draws nothing.
        assertEquals(0, drawn(fade));
        new DeferredTask(0, fade).run();
        idle(FadeDrawable.FADE_MILLIS / 2);
        int alpha = Color.alpha(drawn(fade));
        // Half-way through the fade, alpha must be strictly partial, proving the change is spread
        // over frames rather than jumping.
        assertTrue(alpha > 0 && alpha < 255);
        idle(FadeDrawable.FADE_MILLIS);
        assertEquals(Color.RED, drawn(fade));
    }

    @Test
    public void chipRedrawsForCurrentStateDespiteCache() {
        // Pressed maps to RED and every other state to BLUE.
        ChipDrawable chip = new ChipDrawable(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {Color.RED, Color.BLUE}));
        chip.setState(new int[] {android.R.attr.state_pressed});
        chip.drawableStateChanged();
        // The chip still shows BLUE after the state change, so only the task makes it draw RED.
        assertEquals(Color.BLUE, drawn(chip));
        new DeferredTask(1, chip).run();
        assertEquals(Color.RED, drawn(chip));
    }

    @Test
    public void toolbarRefreshesMenuViewOnlyWhenPresent() {
        Toolbar toolbar = new Toolbar();
        // Runs with no menu view, then with a menu view but no controller; neither run may fail.
        new DeferredTask(2, toolbar).run();
        ActionMenuView menuView = toolbar.mMenuView = new ActionMenuView(ctx);
        new DeferredTask(2, toolbar).run();
        // The PopupMenu only supplies a Menu instance for the controller to watch.
        Menu menu = new PopupMenu(ctx, menuView).getMenu();
        new ActionMenuController(menu, menuView);
        menu.add("Share");
        new DeferredTask(2, toolbar).run();
        // After the refresh, the added item appears as exactly one TextView child.
        assertEquals(1, menuView.getChildCount());
        assertEquals("Share", ((TextView) menuView.getChildAt(0)).getText().toString());
    }

    @Test
    public void autoScrollRunsFrameByFrameUntilAfterStopTime() {
        int[] cancels = {0};
        View view = new View(ctx) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_CANCEL) cancels[0]++;
                return true;
            }
        };
        // Attaching the view to an activity gives it a window, so scrolling and touch dispatch act
        // on it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        OverScroller scroller = new OverScroller();
        scroller.view = scroller.scrollTarget = view;
        scroller.running = scroller.firstFrame = scroller.cancelPending = true;
        scroller.animator.duration = 100;
        scroller.animator.scale = 1;
        new DeferredTask(3, scroller).run();
        idle(96);
        int y = view.getScrollY();
        assertTrue(y > 0);
        // Ending now shows the scroll keeps running for at least another 48 ms after the stop
        // time.
        scroller.animator.endTime = AnimationUtils.currentAnimationTimeMillis();
        idle(48);
        assertTrue(scroller.running);
        assertTrue(view.getScrollY() > y);
        // Seven more frames (112 ms) must be enough for the scroller to stop; after that the
        // scroll position must not change.
        idle(112);
        assertFalse(scroller.running);
        y = view.getScrollY();
        idle(96);
        assertEquals(y, view.getScrollY());
        // The pending cancel is delivered exactly once across all frames.
        assertEquals(1, cancels[0]);
    }

    private Sheet settlingSheet() {
        Sheet sheet = new Sheet(new View(ctx));
        // Scrolls 300 px down over 100 ms; setState(2) matches STATE_SETTLING.
        sheet.scroller.startScroll(0, 0, 0, 300, 100);
        sheet.setState(2);
        return sheet;
    }

    @Test
    public void sheetBecomesIdle() {
        Sheet sheet = settlingSheet();
        new DeferredTask(4, sheet).run();
        idle(50);
        // After four frames (64 ms), settling has ended and the view's top is still 0.
        assertFalse(sheet.continueSettling());
        assertEquals(0, sheet.view.getTop());
    }

    @Test
    public void bottomSheetSettlesWhileMovingThenCommits() {
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        Sheet sheet = behavior.viewDragHelper = settlingSheet();
        behavior.state = BottomSheetBehavior.STATE_SETTLING;
        BottomSheetTask task = new BottomSheetTask(behavior);
        task.settle(4);
        // At 48 ms, which is before the 100 ms scroll ends, the task is still pending, the state
        // is still settling and the top is strictly between 0 and 300.
        idle(48);
        assertTrue(task.pending);
        assertEquals(2, behavior.state);
        assertTrue(sheet.view.getTop() > 0 && sheet.view.getTop() < 300);
        // By 160 ms the scroll is done, the target state 4 is committed and the view sits at 300.
        idle(112);
        assertFalse(task.pending);
        assertEquals(4, behavior.state);
        assertEquals(300, sheet.view.getTop());
        // Not settling any more (e.g. dragged again): nothing is committed.
        behavior.state = 1;
        new DeferredTask(6, task).run();
        assertEquals(1, behavior.state);
    }

    @Test
    public void endIconIsClickedAndItsDrawablesJump() {
        int[] clicks = {0}, jumps = {0};
        ImageButton icon = new ImageButton(ctx);
        icon.setOnClickListener(v -> clicks[0]++);
        icon.setImageDrawable(new ColorDrawable() {
            @Override
            public void jumpToCurrentState() {
                jumps[0]++;
            }
        });
        TextInputLayout layout = new TextInputLayout();
        layout.endLayout.endIconView = icon;
        new DeferredTask(7, layout).run();
        // One run must click the end icon once and make its drawable jump once.
        assertEquals(1, clicks[0]);
        assertEquals(1, jumps[0]);
    }
}
