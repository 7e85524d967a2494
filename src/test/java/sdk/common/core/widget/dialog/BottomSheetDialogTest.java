/*
 * Robolectric tests of BottomSheetDialog with a 100 px peek. In portrait the content is full width
 * and 300 px tall; in landscape it is 200 px wide and full height. The tests check where the sheet
 * rests after showing and after synthetic drags, and that dragging it away or touching outside
 * dismisses the dialog. open registers a callback that appends to states and slides, which the
 * tests read back; JUnit makes a new instance per test, so both lists hold only that test's
 * changes. drag sends a down, twenty moves and an up through the window's root view, then runs the
 * looper for one second so the sheet can settle.
 */
package sdk.common.core.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.behavior.SheetBehaviorBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetDialogTest {
    private final List<Integer> states = new ArrayList<>();
    private final List<Float> slides = new ArrayList<>();

    /**
     * Advances the main looper in 16 ms frames so animations step as they would on screen. Any
     * remainder is dropped, and below 16 nothing runs: for example, 100 gives six frames, or 96
     * ms.
     */
    private static void idle(int millis) {
        for (int i = 0; i < millis / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private BottomSheetDialog open(boolean landscape) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomSheetDialog dialog = new BottomSheetDialog(activity, landscape);
        View content = new View(activity);
        dialog.setContentView(content, new ViewGroup.LayoutParams(landscape ? 200 : ViewGroup.LayoutParams.MATCH_PARENT,
                landscape ? ViewGroup.LayoutParams.MATCH_PARENT : 300));
        // With this peek, the collapsed portrait sheet's top sits 100 px above the bottom of its
        // parent, as the first test asserts.
        dialog.getBehavior().setPeekHeight(100);
        dialog.getBehavior().addBottomSheetCallback(new SheetBehaviorBase.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                states.add(newState);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                slides.add(slideOffset);
            }
        });
        dialog.show();
        idle(100);
        return dialog;
    }

    /**
     * Drags from (x, y) by (dx, dy) in steps, then lifts, as a finger would.
     */
    private static void drag(View root, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            // Event times run from down to down+100 in 5 ms steps, and the twentieth move lands
            // exactly on (x+dx, y+dy); the up follows at down+110.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 5, MotionEvent.ACTION_MOVE,
                    x + dx * step / 20, y + dy * step / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(1000);
    }

    @Test
    public void portraitSheetOpensAtPeekAndDragsToExpandedAndHidden() {
        BottomSheetDialog dialog = open(false);
        View sheet = (View) dialog.findViewById(android.R.id.content);
        // The frame holding the content is the first child of the first child of
        // android.R.id.content, so a change to the dialog's view nesting breaks this cast.
        FrameLayout frame = (FrameLayout) ((ViewGroup) ((ViewGroup) sheet).getChildAt(0)).getChildAt(0);
        View root = frame.getRootView();
        int height = ((View) frame.getParent()).getHeight();
        assertTrue(height > 300);
        // Collapsed means top = parent height − peek; for example, an 800 px parent puts the top
        // at 700.
        assertEquals(height - 100, frame.getTop());

        drag(root, 50, frame.getTop() + 50, 0, -150);
        // Dragging up 150 px from the peek opens the sheet fully, with its top at height − 300,
        // the content's full height. The list being exactly 1, 2, 3 shows that showing the dialog
        // reported no state change.
        assertEquals(height - 300, frame.getTop());
        assertEquals(List.of(1, 2, 3), states);
        assertEquals(1f, slides.get(slides.size() - 1), 0.001f);

        // A 350 px drag down from the open position carries the sheet past the bottom, so it ends
        // in state 5 with a slide below 0 and the dialog no longer showing.
        drag(root, 50, frame.getTop() + 50, 0, 350);
        assertEquals(5, (int) states.get(states.size() - 1));
        assertTrue(slides.get(slides.size() - 1) < 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void landscapeSheetDoesTheSameAlongX() {
        BottomSheetDialog dialog = open(true);
        FrameLayout frame = (FrameLayout) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        View root = frame.getRootView();
        int width = ((View) frame.getParent()).getWidth();
        int collapsed = frame.getLeft();
        // In landscape the sheet rests against the right edge, so its collapsed left edge must lie
        // right of width − 200, the fully open position asserted after the next drag.
        assertTrue(collapsed > width - 200);

        drag(root, collapsed + 50, 50, -150, 0);
        assertEquals(width - 200, frame.getLeft());
        assertEquals(3, (int) states.get(states.size() - 1));

        drag(root, frame.getLeft() + 50, 50, 200, 0);
        assertEquals(5, (int) states.get(states.size() - 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void touchOutsideTheSheetDismisses() {
        BottomSheetDialog dialog = open(false);
        View coordinator = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // A click on the coordinator view behind the sheet stands for a touch outside the sheet.
        coordinator.performClick();
        assertFalse(dialog.isShowing());
    }
}
