/*
 * Implements a draggable vertical sheet inside a CoordinatorLayout. onLayoutChild measures the
 * parent and the child, derives the expanded, half-expanded, collapsed and fit-to-contents
 * offsets, and places the child at the offset of the current state. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into a ViewDragHelper whose callback clamps the sheet and
 * picks a target on release. Nested scrolls from the scrolling child move the sheet directly and
 * pick a target when they stop. settleToState animates to the target through SettleRunnable, and
 * every state change and move is reported to the callbacks. viewRef is set on the first layout,
 * and most methods do nothing before it.
 */
package app.ui.behavior;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.customview.widget.ViewDragHelper;

import app.util2.DensityUtils;

import com.google.android.material.internal.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bottom sheet: top offsets place the sheet, and parentHeight is the hidden position.
 * States: 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden, 6 half expanded. Offsets pair
 * with states: expanded or fitToContents with 3, halfExpanded with 6, collapsed with 4, hidden
 * with 5.
 */
public class SheetBehaviorBase<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Told of each new state and of each move of the sheet; slideOffset is 1 expanded, 0 collapsed
     * and -1 hidden.
     */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Starts collapsed; a state set before the first layout is only recorded, and is applied by
     * that layout.
     */
    int state = 4;
    boolean fitToContents = true;
    boolean hideable;
    boolean alwaysHideable;
    boolean draggable = true;
    /**
     * Set when a gesture starts on the scrolling child, so tryCaptureView refuses to drag the
     * sheet for that gesture.
     */
    boolean ignoreEvents;
    /**
     * True for a gesture that starts outside both the sheet and its scrolling child, or while the
     * sheet is hidden from view or not draggable; such gestures are not intercepted or consumed.
     */
    boolean touchingScrollingChild;
    boolean nestedScrolled;
    boolean gestureInsetBottomIgnored;
    /**
     * The pointer that went down on the scrolling child; otherwise INVALID_POINTER_ID.
     */
    int activePointerId = MotionEvent.INVALID_POINTER_ID;
    int initialX;
    int initialY;
    int lastNestedScrollDx;
    /**
     * The dy of the last nested pre-scroll; its sign decides which way the sheet settles when the
     * scroll stops.
     */
    int lastNestedScrollDy;
    int parentWidth;
    int parentHeight;
    int childWidth;
    int childHeight;
    /**
     * The visible height of a collapsed sheet, before the gesture inset is added.
     */
    int peekHeight;
    /**
     * The bottom mandatory system gesture inset, added to the peek so a collapsed sheet stays
     * above the gesture area.
     */
    int gestureInsetBottom;
    int expandedOffset;
    int halfExpandedOffset;
    int collapsedOffset;
    /**
     * The top at which the whole child is visible: parent height minus child height, but never
     * above the parent's top.
     */
    int fitToContentsOffset;
    float maximumVelocity;
    ViewDragHelper viewDragHelper;
    VelocityTracker velocityTracker;
    WeakReference<V> viewRef;
    WeakReference<View> nestedScrollingChildRef;
    SettleRunnable settleRunnable;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No new capture while a drag is under way or while the gesture belongs to the
            // scrolling child.
            if (state == 1 || ignoreEvents) {
                return false;
            }
            // When the sheet is expanded and the scrolling child can still scroll toward its top,
            // the drag is left to the list so its content scrolls instead of the sheet.
            if (state == 3 && activePointerId == pointerId) {
                View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                    return false;
                }
            }
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag is reported here; settling and idle states come from
            // settleToState and SettleRunnable.
            if (dragState == ViewDragHelper.STATE_DRAGGING && draggable) {
                setState(1);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int current = releasedChild.getTop();
            int[] target;
            // A negative velocity is an upward fling, so the sheet heads for the next position
            // toward expanded.
            if (yvel < 0) {
                target = towardExpanded(current);
            } else if (hideable && shouldHide(releasedChild, yvel)) {
                // The sheet hides after a mainly vertical downward fling faster than 500 px/s, or
                // when it is released below the midpoint between the expanded offset and the
                // parent's bottom. For example, with parent 2000 and expanded offset 0, a slow
                // release at top 1200 hides the sheet. Otherwise it goes back up.
                if (Math.abs(xvel) < Math.abs(yvel) && yvel > 500
                        || current > (parentHeight + getExpandedOffset()) / 2) {
                    target = new int[]{parentHeight, 5};
                } else if (fitToContents) {
                    target = new int[]{fitToContentsOffset, 3};
                } else {
                    target = nearer(current, expandedOffset, 3, halfExpandedOffset, 6);
                }
            } else if (yvel == 0.f || Math.abs(xvel) > Math.abs(yvel)) {
                target = nearest(current);
            } else {
                target = towardCollapsed(current);
            }
            settleToState(releasedChild, target[1], target[0], true);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // A hideable sheet may be dragged down to the parent's bottom; otherwise it stops at
            // the collapsed offset.
            return MathUtils.clamp(top, getExpandedOffset(), hideable ? parentHeight : collapsedOffset);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeping the current left locks the sheet to vertical movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A nonzero range lets ViewDragHelper treat vertical movement past the touch slop as a
            // drag.
            return hideable ? parentHeight : collapsedOffset;
        }
    };

    public SheetBehaviorBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Caps the velocity used by getScrollVelocity.
        maximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public void setHideable(boolean hideable) {
        // Only stored; it affects the next drag, settle or layout and does not move the sheet.
        this.hideable = hideable;
    }

    /**
     * How much of a collapsed sheet shows; 64dp when none is set before the first layout.
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        // Before the first layout this only stores the value. Afterwards a collapsed sheet
        // animates to the new collapsed offset.
        updateInsetsState(true);
    }

    /**
     * Records the state and tells the callbacks; a settled state (3 to 6) also lays the sheet out
     * at its offset.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        V view = viewRef != null ? viewRef.get() : null;
        // Before the first layout the state is only stored, and no callback hears of it.
        if (view == null) {
            return;
        }
        // The layout places settled states at their offsets; dragging and settling keep the sheet
        // where it is, so they need no layout.
        if (state >= 3) {
            view.requestLayout();
        }
        // The list is copied, so a callback may add callbacks while being told.
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(view, state);
        }
    }

    /**
     * The parent's extent along the axis the sheet moves on.
     */
    int parentSize() {
        return parentHeight;
    }

    int getExpandedOffset() {
        // With fitToContents the sheet never rises above the point where the whole child shows.
        return fitToContents ? fitToContentsOffset : expandedOffset;
    }

    void updateCollapsedOffset() {
        int peek = calculatePeekHeight();
        // For example, with parent 2000, peek 160 and no gesture inset, the collapsed offset is
        // 1840. With fitToContents and a 100 px child, fitToContentsOffset is 1900, so the
        // collapsed offset becomes 1900 and never sits above the expanded position.
        collapsedOffset = fitToContents ? Math.max(parentSize() - peek, fitToContentsOffset) : parentSize() - peek;
    }

    /**
     * The half-expanded offset lies halfway along the parent.
     */
    void updateExpandedOffset() {
        halfExpandedOffset = parentSize() / 2;
    }

    int calculatePeekHeight() {
        // With a 48 px gesture inset, a 160 px peek shows as 208 px unless the inset is ignored.
        return gestureInsetBottomIgnored ? peekHeight : peekHeight + gestureInsetBottom;
    }

    boolean isInsetsIgnored() {
        // When this returns true, setupWindowInsets registers no insets listener.
        return false;
    }

    /**
     * Recomputes the collapsed offset after the peek or the insets change and moves a collapsed
     * sheet there.
     */
    void updateInsetsState(boolean animate) {
        V view = viewRef != null ? viewRef.get() : null;
        if (view == null) {
            return;
        }
        updateCollapsedOffset();
        // Only a collapsed sheet moves; sheets in other states keep their offsets until their next
        // layout or settle.
        if (state == 4) {
            if (animate) {
                settleToState(view, 4, collapsedOffset, false);
            } else {
                // The next layout places the collapsed sheet at the new offset without an
                // animation.
                view.requestLayout();
            }
        }
    }

    void dispatchOnSlide(int offset) {
        V view = viewRef != null ? viewRef.get() : null;
        if (view == null) {
            return;
        }
        // Above the collapsed offset the value rises to 1 at the expanded offset; below it, it
        // falls to -1 at the parent's bottom. For example, with parent 2000, collapsed 1840 and
        // expanded 0, top 920 gives 0.5 and top 1920 gives -0.5.
        float slideOffset = offset > collapsedOffset
                ? (float) (collapsedOffset - offset) / (parentSize() - collapsedOffset)
                : (float) (collapsedOffset - offset) / (collapsedOffset - getExpandedOffset());
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(view, slideOffset);
        }
    }

    void resetVelocityTracker() {
        // Called on every ACTION_DOWN, so velocity covers only the current gesture.
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    protected float getScrollVelocity() {
        if (velocityTracker == null) {
            return 0.f;
        }
        // Units of 1000 give pixels per second, limited to the fling maximum.
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        return velocityTracker.getYVelocity(activePointerId);
    }

    /**
     * A sheet above the collapsed offset never hides; below it, it hides when its position a tenth
     * of a second on lies more than half the peek past the collapsed offset.
     */
    boolean shouldHide(@NonNull View child, float yvel) {
        if (alwaysHideable) {
            return true;
        }
        if (child.getTop() < collapsedOffset) {
            return false;
        }
        // For example, with collapsed offset 1840 and peek 160, a release at top 1850 moving at
        // 800 px/s projects to 1930. That is 90 / 160 ≈ 0.56 of the peek past the collapsed
        // offset, so the sheet hides.
        final float newTop = child.getTop() + yvel * 0.1F;
        return Math.abs(newTop - collapsedOffset) / calculatePeekHeight() > 0.5F;
    }

    /**
     * Returns {offset, state}; on a tie the second position wins.
     */
    private int[] nearer(int current, int first, int firstState, int second, int secondState) {
        return Math.abs(current - first) < Math.abs(current - second)
                ? new int[]{first, firstState} : new int[]{second, secondState};
    }

    private int[] towardExpanded(int current) {
        if (fitToContents) {
            return new int[]{fitToContentsOffset, 3};
        }
        // Without fitToContents, a sheet below the half point stops there first, and one above it
        // goes fully expanded.
        return current > halfExpandedOffset ? new int[]{halfExpandedOffset, 6} : new int[]{expandedOffset, 3};
    }

    private int[] towardCollapsed(int current) {
        return fitToContents ? new int[]{collapsedOffset, 4}
                : nearer(current, halfExpandedOffset, 6, collapsedOffset, 4);
    }

    private int[] nearest(int current) {
        if (fitToContents) {
            return nearer(current, fitToContentsOffset, 3, collapsedOffset, 4);
        }
        // Above the half point, the top itself is compared with its distance to the collapsed
        // offset: the smaller gives expanded, otherwise half expanded.
        if (current < halfExpandedOffset) {
            return current < Math.abs(current - collapsedOffset)
                    ? new int[]{expandedOffset, 3} : new int[]{halfExpandedOffset, 6};
        }
        return nearer(current, halfExpandedOffset, 6, collapsedOffset, 4);
    }

    /**
     * Animates the sheet to the offset and ends in the state; without an animation the state is
     * set at once.
     */
    void settleToState(View child, int state, int top, boolean isDraggingOrSettling) {
        // settleCapturedViewAt only works on a view the helper has captured, as in onViewReleased;
        // nested scrolls use smoothSlideViewTo instead. Either returns false when there is nothing
        // to animate.
        boolean started = viewDragHelper != null && (isDraggingOrSettling
                ? viewDragHelper.settleCapturedViewAt(child.getLeft(), top)
                : viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top));
        if (!started) {
            // With no animation to run, the sheet is already at its target or cannot move, so the
            // final state is set at once.
            setState(state);
            return;
        }
        setState(2);
        if (settleRunnable == null) {
            settleRunnable = new SettleRunnable(child, state);
        }
        // One runnable is reused. A new settle during an animation only replaces the target state,
        // and isPosted keeps it from being queued twice.
        settleRunnable.targetState = state;
        if (!settleRunnable.isPosted) {
            ViewCompat.postOnAnimation(child, settleRunnable);
            settleRunnable.isPosted = true;
        }
    }

    protected void setupWindowInsets(@NonNull View view) {
        // Mandatory system gesture insets are read only on Android 10 (API 29) and later; earlier
        // devices keep a gesture inset of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isInsetsIgnored() && !gestureInsetBottomIgnored) {
            ViewUtils.doOnApplyWindowInsets(view, new ViewUtils.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets,
                                                              ViewUtils.RelativePadding initialPadding) {
                    gestureInsetBottom = insets.getMandatorySystemGestureInsets().bottom;
                    // Each insets dispatch relays out a collapsed sheet at the new collapsed
                    // offset, without animation.
                    updateInsetsState(false);
                    return insets;
                }
            });
        }
    }

    @Nullable
    View findScrollingChild(View view) {
        // Depth-first: the view itself, then its children in order; the first view with nested
        // scrolling enabled wins.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // A child inside a parent that fits system windows is made to fit them as well.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The first layout sets the 64dp default peek if none is set, starts listening for insets
        // and stores the view. Before this, the other methods return early.
        if (viewRef == null) {
            if (peekHeight <= 0) {
                peekHeight = DensityUtils.dpToPx(parent.getContext(), 64.0F);
            }
            setupWindowInsets(child);
            viewRef = new WeakReference<>(child);
        }
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // The top is saved before the parent lays out the child, which resets its position.
        // Dragging and settling sheets are put back there below.
        int top = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
        childHeight = child.getHeight();
        fitToContentsOffset = Math.max(0, parentHeight - childHeight);
        updateCollapsedOffset();
        updateExpandedOffset();
        // The offsets are added to the position the parent gave the child. A state-5 sheet is
        // moved below the parent only while hideable.
        if (state == 3) {
            ViewCompat.offsetTopAndBottom(child, getExpandedOffset());
        } else if (state == 6) {
            ViewCompat.offsetTopAndBottom(child, halfExpandedOffset);
        } else if (hideable && state == 5) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == 4) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
        } else if (state == 1 || state == 2) {
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        }
        // Searched again on every layout, so a scrolling child added or swapped later is still
        // found.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        // Returning true tells the CoordinatorLayout the child is laid out, so it does not lay it
        // out again.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
                                         @NonNull MotionEvent event) {
        // A gesture on a sheet that is not shown or not draggable is marked so it is neither
        // intercepted nor consumed.
        if (!child.isShown() || !draggable) {
            touchingScrollingChild = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // The end of a gesture clears the scrolling-child hold. A marked gesture is released here
        // without intercepting.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ignoreEvents = false;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (touchingScrollingChild) {
                touchingScrollingChild = false;
                return false;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            initialX = (int) event.getX();
            initialY = (int) event.getY();
            // While settling, a touch on the scrolling child is not held back, so the sheet can be
            // caught mid-animation.
            if (state != 2) {
                View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                if (scrollingChild != null && parent.isPointInChildBounds(scrollingChild, initialX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    ignoreEvents = true;
                }
            }
            touchingScrollingChild = activePointerId == MotionEvent.INVALID_POINTER_ID
                    && !parent.isPointInChildBounds(child, initialX, initialY);
        }
        // ViewDragHelper decides first; it intercepts once its drag passes the touch slop.
        if (!touchingScrollingChild && viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // As a fallback, a vertical move outside the scrolling child that passes the touch slop is
        // intercepted when no drag has started.
        return action == MotionEvent.ACTION_MOVE
                && scroll != null
                && !touchingScrollingChild
                && state != 1
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && viewDragHelper != null
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A new pointer down during a drag is consumed and not passed to the helper.
        if (state == 1 && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE && viewDragHelper != null && !touchingScrollingChild
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
            // Captures the sheet directly once a move passes the touch slop, so the drag starts
            // even when the helper did not capture it on its own.
            viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // Consumes the gesture unless it was marked to be left alone.
        return !touchingScrollingChild;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Resets the record of the previous nested scroll, so onStopNestedScroll only acts on
        // movement from this one.
        lastNestedScrollDy = 0;
        nestedScrolled = false;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Flings after the finger lifts do not move the sheet; only touch-driven scrolling does.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Only the scrolling child found at layout can move the sheet.
        if (target != scrollingChild) {
            return;
        }
        int top = child.getTop();
        int newTop = top - dy;
        if (dy > 0) {
            // A positive dy moves the sheet up. Once it would pass the expanded offset, only the
            // part that reaches it is consumed and the state becomes expanded. For example, with
            // top 300, expanded offset 0 and dy 400, 300 is consumed and the remaining 100 scrolls
            // the list.
            if (newTop >= getExpandedOffset()) {
                if (!draggable) {
                    // A sheet that is not draggable consumes nothing, so the list keeps the whole
                    // scroll, and no slide is reported.
                    return;
                }
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setState(1);
            } else {
                consumed[1] = top - getExpandedOffset();
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setState(3);
            }
        } else if (dy < 0 && !target.canScrollVertically(-1)) {
            if (newTop <= collapsedOffset || hideable) {
                if (!draggable) {
                    return;
                }
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setState(1);
            } else {
                consumed[1] = top - collapsedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setState(4);
            }
        }
        dispatchOnSlide(child.getTop());
        lastNestedScrollDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int type) {
        // A nested scroll that ends exactly at the expanded offset always marks the sheet
        // expanded, whether or not this scroll moved it.
        if (child.getTop() == getExpandedOffset()) {
            setState(3);
            return;
        }
        // Only a scroll that moved the sheet through the scrolling child gets a settle.
        if (nestedScrollingChildRef == null || target != nestedScrollingChildRef.get() || !nestedScrolled) {
            return;
        }
        int current = child.getTop();
        int[] settle;
        if (lastNestedScrollDy > 0) {
            settle = towardExpanded(current);
        } else if (hideable && shouldHide(child, getScrollVelocity())) {
            settle = new int[]{parentHeight, 5};
        } else if (lastNestedScrollDy == 0) {
            settle = nearest(current);
        } else {
            settle = towardCollapsed(current);
        }
        // The helper has not captured the view during a nested scroll, so smoothSlideViewTo is
        // used.
        settleToState(child, settle[1], settle[0], false);
        nestedScrolled = false;
    }

    /**
     * Drives a settling animation frame by frame and sets the target state at its end.
     */
    class SettleRunnable implements Runnable {
        private final View view;
        boolean isPosted;
        int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling moves the sheet by one frame and returns true while the animation
            // is not finished, so the runnable reposts itself for the next frame.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                isPosted = false;
                // The state read here may have been replaced by a later settleToState while the
                // animation ran.
                setState(targetState);
            }
        }
    }
}
