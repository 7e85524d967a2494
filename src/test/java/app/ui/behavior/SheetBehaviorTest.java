/*
 * Tests SheetBehaviorBase (vertical, from the bottom) and BottomSheetBehavior (horizontal, from
 * the right) in a real CoordinatorLayout. layOut places a hideable sheet, 300 tall or 200 wide,
 * with a nested-scrolling child and a 100-pixel peek, so it starts collapsed. nestedScroll feeds
 * one touch scroll through the behavior's nested-scroll callbacks and lets it settle. The same
 * rules run on both axes, checking positions and states 3, 4 and 5, which the assertions tie to
 * expanded, collapsed and hidden.
 */
package app.ui.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SheetBehaviorTest {
    private CoordinatorLayout parent;
    private FrameLayout sheet;
    private View scrolling;

    /**
     * The fields are replaced on each call, so later helpers act on the most recent layout.
     */
    private <B extends SheetBehaviorBase<FrameLayout>> B layOut(B behavior, boolean horizontal) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new CoordinatorLayout(activity);
        sheet = new FrameLayout(activity);
        scrolling = new View(activity);
        scrolling.setNestedScrollingEnabled(true);
        sheet.addView(scrolling, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CoordinatorLayout.LayoutParams params = horizontal
                ? new CoordinatorLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT)
                : new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        params.setBehavior(behavior);
        parent.addView(sheet, params);
        activity.setContentView(parent);
        behavior.setHideable(true);
        // Idling first lets layout run before the peek is set; settle then lets the sheet reach
        // its collapsed place.
        shadowOf(Looper.getMainLooper()).idle();
        behavior.setPeekHeight(100);
        settle();
        return behavior;
    }

    /**
     * 60 frames of 16 ms, about a second of animation time, for settling to finish.
     */
    private static void settle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private int position(boolean horizontal) {
        return horizontal ? sheet.getLeft() : sheet.getTop();
    }

    private void nestedScroll(SheetBehaviorBase<FrameLayout> behavior, boolean horizontal, int delta) {
        int axis = horizontal ? ViewCompat.SCROLL_AXIS_HORIZONTAL : ViewCompat.SCROLL_AXIS_VERTICAL;
        assertTrue(behavior.onStartNestedScroll(parent, sheet, scrolling, scrolling, axis, ViewCompat.TYPE_TOUCH));
        int[] consumed = new int[2];
        // The delta goes on the behavior's own axis and the other stays 0; as the assertions below
        // show, a positive delta moves the sheet toward expanded.
        behavior.onNestedPreScroll(parent, sheet, scrolling, horizontal ? delta : 0, horizontal ? 0 : delta, consumed, ViewCompat.TYPE_TOUCH);
        behavior.onStopNestedScroll(parent, sheet, scrolling, ViewCompat.TYPE_TOUCH);
        settle();
    }

    private void nestedScrollRules(SheetBehaviorBase<FrameLayout> behavior, boolean horizontal) {
        int size = horizontal ? parent.getWidth() : parent.getHeight();
        // Expanded brings the whole sheet inside the parent, and collapsed shows only the
        // 100-pixel peek, so its edge sits at size - 100.
        int expanded = size - (horizontal ? 200 : 300);
        assertEquals(size - 100, position(horizontal));
        int otherAxis = horizontal ? ViewCompat.SCROLL_AXIS_VERTICAL : ViewCompat.SCROLL_AXIS_HORIZONTAL;
        // A scroll on the cross axis is refused at the start.
        assertFalse(behavior.onStartNestedScroll(parent, sheet, scrolling, scrolling, otherAxis, ViewCompat.TYPE_TOUCH));

        // a scroll toward expanded settles there; a scroll past it is clamped
        nestedScroll(behavior, horizontal, 30);
        assertEquals(expanded, position(horizontal));
        assertEquals(3, behavior.state);

        // a short scroll back ends at the nearest place in that direction: collapsed
        nestedScroll(behavior, horizontal, -40);
        assertEquals(size - 100, position(horizontal));
        assertEquals(4, behavior.state);

        // below collapsed by more than half the peek, the sheet hides
        nestedScroll(behavior, horizontal, -70);
        assertEquals(5, behavior.state);
        // Hidden puts the sheet's leading edge at the parent's edge, fully out of view.
        assertEquals(size, position(horizontal));
    }

    @Test
    public void verticalNestedScrollSettles() {
        nestedScrollRules(layOut(new SheetBehaviorBase<FrameLayout>(parentContext(), null), false), false);
    }

    @Test
    public void horizontalNestedScrollSettles() {
        nestedScrollRules(layOut(new BottomSheetBehavior<FrameLayout>(parentContext(), null), true), true);
    }

    @Test
    public void shouldHideFollowsPositionAndVelocity() {
        SheetBehaviorBase<FrameLayout> vertical = layOut(new SheetBehaviorBase<FrameLayout>(parentContext(), null), false);
        // At the collapsed place a fast enough fling hides the sheet: 1000 does so vertically,
        // while horizontally 400 is too slow and 600 is enough.
        assertFalse(vertical.shouldHide(sheet, 0));
        assertTrue(vertical.shouldHide(sheet, 1000));
        // Once moved 10 pixels toward expanded, even 5000 does not hide the sheet, so velocity
        // alone does not decide.
        ViewCompat.offsetTopAndBottom(sheet, -10);
        assertFalse(vertical.shouldHide(sheet, 5000));

        BottomSheetBehavior<FrameLayout> horizontal = layOut(new BottomSheetBehavior<FrameLayout>(parentContext(), null), true);
        assertFalse(horizontal.shouldHide(sheet, 400));
        assertTrue(horizontal.shouldHide(sheet, 600));
        ViewCompat.offsetLeftAndRight(sheet, -10);
        assertFalse(horizontal.shouldHide(sheet, 5000));
    }

    /**
     * Behaviors are built with the application context, not with the activity that layOut creates.
     */
    private static android.content.Context parentContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
