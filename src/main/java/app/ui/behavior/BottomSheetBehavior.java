/*
 * Drives a sheet that slides horizontally inside a CoordinatorLayout, moving its left edge between
 * expanded, half-expanded, collapsed and, when hideable, hidden offsets. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into a ViewDragHelper. The helper's callback keeps
 * movement on the x axis and, on release, picks a target offset and state. Horizontal nested
 * scrolls from a scrolling child move the sheet in onNestedPreScroll and are settled in
 * onStopNestedScroll. Both paths settle through settleToState, which animates with the drag helper
 * and posts a SettleRunnable. onLayoutChild records the sheet in viewRef, creates the drag helper
 * and computes the widths and offsets the other methods read.
 */
package app.ui.behavior;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import app.util2.DensityUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.internal.ViewUtils;

import java.lang.ref.WeakReference;

public class BottomSheetBehavior<V extends View> extends SheetBehaviorBase<V> {
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        // The threshold is the midpoint between the expanded offset and the parent's right edge;
        // with parentWidth 1080 and expanded offset 0, a left edge beyond 540 counts as past
        // halfway.
        private boolean isPastHalfway(@NonNull View releasedChild) {
            int expandedOffset = getExpandedOffset();
            return releasedChild.getLeft() > ((parentWidth + expandedOffset) / 2);
        }

        // Clamps the horizontal position between the expanded and the collapsed or hidden offset.
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int top, int dy) {
            // The parameter named top carries the proposed left edge; when not hideable the sheet
            // cannot be pushed right of collapsedOffset.
            return MathUtils.clamp(top, getExpandedOffset(), hideable ? parentWidth : collapsedOffset);
        }

        // Pins the vertical position to the child's current top, so a drag never moves the sheet
        // up or down.
        @Override
        public int clampViewPositionVertical(@NonNull View child, int left, int dx) {
            return child.getTop();
        }

        // ViewDragHelper treats a positive horizontal range as draggable when checking slop; the
        // range matches the right bound used in clampViewPositionHorizontal.
        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            if (hideable) {
                return parentWidth;
            } else {
                return collapsedOffset;
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // A dragging report changes the state only while dragging is enabled.
                if (draggable) {
                    setState(1);
                }
            }

        }

        // ViewDragHelper calls this for every move during both dragging and settle animations, so
        // slide listeners see each intermediate left.
        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(left);
        }

        // Picks the offset and state to settle to once the sheet is released.
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Every branch below assigns both locals before the single settleToState call at the
            // end.
            int left;
            int targetState;
            if (xvel < 0) {
                // Moving left
                if (fitToContents) {
                    // With fitToContents the half-expanded offset is never used; a leftward fling
                    // always fully expands.
                    left = fitToContentsOffset;
                    targetState = 3;
                } else {
                    int currentLeft = releasedChild.getLeft();
                    // Example: half 540, released at 700 settles to half; released at 400 goes to
                    // expanded.
                    if (currentLeft > halfExpandedOffset) {
                        left = halfExpandedOffset;
                        targetState = 6;
                    } else {
                        left = expandedOffset;
                        targetState = 3;
                    }
                }
            } else if (hideable && shouldHide(releasedChild, xvel)) {
                // Hide on a fast rightward fling or when released past the halfway point.
                if (Math.abs(yvel) < Math.abs(xvel) && xvel > 500 || isPastHalfway(releasedChild)) {
                    // && binds tighter than ||, so the sheet hides on a mostly horizontal
                    // rightward fling faster than 500 px/s, or whenever isPastHalfway holds at any
                    // velocity.
                    left = parentWidth;
                    targetState = 5;
                } else {
                    // shouldHide agreed but neither hide condition held, so the sheet settles to
                    // the nearer of expanded and half-expanded rather than collapsing.
                    if (fitToContents) {
                        left = fitToContentsOffset;
                        targetState = 3;
                    } else {
                        int currentLeft = releasedChild.getLeft();

                        if (Math.abs(currentLeft - expandedOffset)
                                < Math.abs(currentLeft - halfExpandedOffset)) {
                            left = expandedOffset;
                            targetState = 3;
                        } else {
                            left = halfExpandedOffset;
                            targetState = 6;
                        }
                    }
                }
            } else if (xvel == 0.f || (Math.abs(yvel) > Math.abs(xvel))) {
                // Branch for no horizontal velocity or a mostly vertical release: the sheet goes
                // to the nearest resting offset.
                int currentLeft = releasedChild.getLeft();

                if (fitToContents) {
                    if (Math.abs(currentLeft - fitToContentsOffset) < Math.abs(currentLeft - collapsedOffset)) {
                        left = fitToContentsOffset;
                        targetState = 3;
                    } else {
                        left = collapsedOffset;
                        targetState = 4;
                    }
                } else {
                    if (currentLeft < halfExpandedOffset) {
                        // Example: currentLeft 300, half 540, collapsed 900 gives 300 < 600, so
                        // the sheet expands; at currentLeft 500 it gives 500 > 400, so it
                        // half-expands.
                        if (currentLeft < Math.abs(currentLeft - collapsedOffset)) {
                            left = expandedOffset;
                            targetState = 3;
                        } else {
                            left = halfExpandedOffset;
                            targetState = 6;
                        }
                    } else {
                        if (Math.abs(currentLeft - halfExpandedOffset)
                                < Math.abs(currentLeft - collapsedOffset)) {
                            left = halfExpandedOffset;
                            targetState = 6;
                        } else {
                            left = collapsedOffset;
                            targetState = 4;
                        }
                    }
                }
            } else {
                // Remaining case is a mostly horizontal rightward fling that did not hide, so the
                // sheet moves toward collapsed.
                if (fitToContents) {
                    left = collapsedOffset;
                    targetState = 4;
                } else {
                    // Settle to the nearest offset.
                    int currentLeft = releasedChild.getLeft();
                    if (Math.abs(currentLeft - halfExpandedOffset)
                            < Math.abs(currentLeft - collapsedOffset)) {
                        left = halfExpandedOffset;
                        targetState = 6;
                    } else {
                        left = collapsedOffset;
                        targetState = 4;
                    }
                }
            }

            // true selects settleCapturedViewAt, which applies because the drag helper still holds
            // the released view.
            settleToState(releasedChild, targetState, left, true);
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only allow dragging if the current state allows it and the current view
            // hasn't been consumed elsewhere.
            if (state == 1) {
                return false;
            }
            if (ignoreEvents) {
                return false;
            }
            // The pointer claimed in onInterceptTouchEvent over the scrolling child is refused
            // while that child can still scroll left.
            if (state == 3 && activePointerId == pointerId) {
                View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                if (scrollingChild != null && scrollingChild.canScrollHorizontally(-1)) {
                    // Let the content scroll
                    return false;
                }
            }
            // Only the sheet recorded in onLayoutChild can be captured; before the first layout
            // viewRef is null and nothing is captured.
            return viewRef != null && viewRef.get() == child;
        }
    };

    public BottomSheetBehavior(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Accepts horizontal nested scrolling only.
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                     @NonNull V child,
                     @NonNull View directTargetChild,
                     @NonNull View target,
                     int axes, int type) {
        // Reset for each nested scroll, so onStopNestedScroll settles only if onNestedPreScroll moved the sheet during this
        // gesture.
        lastNestedScrollDx = 0;
        nestedScrolled = false;
        // Returning false for vertical-only scrolls means no later nested callbacks reach this
        // behavior for that gesture.
        return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    // Settles the sheet once nested scrolling stops.
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                  @NonNull V child,
                  @NonNull View target,
                  int type) {
        int left;
        int targetState;
        // Landing exactly on the expanded offset sets state 3 even when no tracked nested scroll
        // moved the sheet.
        if (child.getLeft() == getExpandedOffset()) {
            setState(3);
            return;
        }
        // Stops from other targets, or gestures where onNestedPreScroll never ran to its end,
        // leave the sheet where it is.
        if (nestedScrollingChildRef == null || target != nestedScrollingChildRef.get() || !nestedScrolled) {
            return;
        }
        // Sign of the last dx from onNestedPreScroll: positive moved left toward expanded, zero means no final
        // movement, negative moved right.
        if (lastNestedScrollDx <= 0) {

            // Uses the x velocity from the shared velocityTracker, which the touch handlers feed.
            if (hideable && shouldHide(child, getScrollVelocity())) {
                left = parentWidth;
                targetState = 5;
            } else if (lastNestedScrollDx == 0) {
                // With no final movement the sheet snaps to the nearest offset, using the same
                // rules as a velocity-less drag release.
                int currentLeft = child.getLeft();
                if (fitToContents) {
                    if (Math.abs(currentLeft - fitToContentsOffset)
                            < Math.abs(currentLeft - collapsedOffset)) {
                        left = fitToContentsOffset;
                        targetState = 3;
                    } else {
                        left = collapsedOffset;
                        targetState = 4;
                    }
                } else {
                    if (currentLeft < halfExpandedOffset) {
                        if (currentLeft < Math.abs(currentLeft - collapsedOffset)) {
                            left = expandedOffset;
                            targetState = 3;
                        } else {
                            left = halfExpandedOffset;
                            targetState = 6;
                        }
                    } else {
                        if (Math.abs(currentLeft - halfExpandedOffset)
                                < Math.abs(currentLeft - collapsedOffset)) {
                            left = halfExpandedOffset;
                            targetState = 6;
                        } else {
                            left = collapsedOffset;
                            targetState = 4;
                        }
                    }
                }
            } else {
                // Negative dx means the last move went right, so the sheet moves toward collapsed.
                if (fitToContents) {
                    left = collapsedOffset;
                    targetState = 4;
                } else {
                    // Settle to the nearest offset.
                    int currentLeft = child.getLeft();
                    if (Math.abs(currentLeft - halfExpandedOffset)
                            < Math.abs(currentLeft - collapsedOffset)) {
                        left = halfExpandedOffset;
                        targetState = 6;
                    } else {
                        left = collapsedOffset;
                        targetState = 4;
                    }
                }
            }
        } else {
            // Positive dx means the last move went left, so the sheet moves toward expanded.
            if (fitToContents) {
                left = fitToContentsOffset;
                targetState = 3;
            } else {
                // Settle to the nearest offset.
                int currentLeft = child.getLeft();
                if (currentLeft > halfExpandedOffset) {
                    left = halfExpandedOffset;
                    targetState = 6;
                } else {
                    left = expandedOffset;
                    targetState = 3;
                }
            }
        }
        // false selects smoothSlideViewTo, because a nested scroll moves the view without the drag
        // helper capturing it.
        settleToState(child, targetState, left, false);
        // Cleared so a later stop without a new pre-scroll does not settle again.
        nestedScrolled = false;
    }


    // Feeds touches to the drag helper and captures the sheet once the touch slop is exceeded.
    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent,
                     @NonNull V child,
                     @NonNull MotionEvent event) {
        // A sheet that is not shown takes no touches, so the events go on to other views.
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // While dragging, a new down is consumed without reaching the drag helper.
        if (state == 1 && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            // The drag helper sees the event before the velocity tracker is reset, so a down
            // reaches both in the same pass.
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture clears the tracker before its first event is added.
            resetVelocityTracker();
        }
        // Record the velocity
        if (velocityTracker == null) {
            // The tracker is created lazily and reused across gestures.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (viewDragHelper != null && !touchingScrollingChild) {
                    // initialX comes from the ACTION_DOWN handled in onInterceptTouchEvent; this
                    // capture covers drags that the helper's own checks did not pick up.
                    if (Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop()) {
                        // The pointer id comes from the action index, which for a move event is 0,
                        // the first pointer.
                        viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        // Touches that began outside the sheet are declined, so they continue to other views.
        return !touchingScrollingChild;
    }

    @Override
    int parentSize() {
        // The drag axis is horizontal, so the parent's size along it is its width.
        return parentWidth;
    }

    @Override
    protected float getScrollVelocity() {
        if (velocityTracker == null) {
            return 0.f;
        }
        // Units of 1000 give pixels per second, capped at maximumVelocity; the x velocity belongs
        // to the pointer claimed over the scrolling child.
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        return velocityTracker.getXVelocity(activePointerId);
    }


    // Decides whether touches are intercepted to drag the sheet.
    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent,
                     @NonNull V child, @NonNull MotionEvent event) {
        // Setting touchingScrollingChild here also makes onTouchEvent decline the rest of the gesture.
        if (!child.isShown() || !draggable) {
            touchingScrollingChild = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each down starts a fresh velocity history shared with onTouchEvent.
            resetVelocityTracker();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        View scroll = null;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ignoreEvents = false;
                // Up or cancel releases the claimed pointer and ignoreEvents, so tryCaptureView
                // accepts the next gesture.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Reset the ignore flag

                if (touchingScrollingChild) {
                    touchingScrollingChild = false;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                int initialY = (int) event.getY();
                initialX = (int) event.getX();
                // During settling a down over the scrolling child does not claim the pointer.
                if (state != 2) {
                    View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                    if (scrollingChild != null && parent.isPointInChildBounds(scrollingChild, initialX, initialY)) {
                        // Claiming the pointer makes tryCaptureView refuse this gesture, leaving
                        // it to the scrolling child and nested scrolling.
                        activePointerId = event.getPointerId(event.getActionIndex());
                        ignoreEvents = true;
                    }
                }
                // True only when no pointer was claimed and isPointInChildBounds does not report the point for
                // child.
                touchingScrollingChild = activePointerId == MotionEvent.INVALID_POINTER_ID && !parent.isPointInChildBounds(child, initialX, initialY);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // touchingScrollingChild is false when the down landed on the sheet or over the scrolling
        // child.
        if (!touchingScrollingChild && viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }

        // We have to handle cases that the drag helper does not capture the sheet because
        // it is not the top most view of its parent. This is not necessary when the touch event is
        // happening over the scrolling content as nested scrolling logic handles that case.
        scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Intercepts a move outside the scrolling child that passed the touch slop from initialX,
        // unless dragging is already under way.
        return action == MotionEvent.ACTION_MOVE
                && scroll != null
                && !touchingScrollingChild
                && state != 1
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && viewDragHelper != null
                // Check if the finger is dragged more than the touch slop.
                && Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop();
    }

    // Lays out the child and offsets it to match the current state.
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent,
                     V child,
                     int layoutDirection) {
        // Lets the child receive window insets when the parent does.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // viewRef is null only before the first layout, so peekHeight (64dp unless one was set),
        // the insets setup and the reference are set once.
        if (this.viewRef == null) {
            if (this.peekHeight <= 0) {
                this.peekHeight = DensityUtils.dpToPx(parent.getContext(), 64.0F);
            }
            setupWindowInsets(child);
            this.viewRef = new WeakReference<>(child);
        }
        if (viewDragHelper == null) {
            // The helper is created once and reused for every later layout.
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // Read before parent.onLayoutChild lays the child out again; in states 1 and 2 the difference restores
        // the dragged position.
        int left = child.getLeft();

        // Lets the parent place the child first; the offsets below are added to that position.
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        parentWidth = parent.getWidth();
        childWidth = child.getWidth();
        // Left edge at which the sheet just fits its content; parent 1080 and child 800 give 280,
        // and a child wider than the parent gives 0.
        fitToContentsOffset = Math.max(0, parentWidth - childWidth);
        // Runs after the sizes above are stored, so the offsets are computed from this layout's
        // sizes.
        updateCollapsedOffset();
        updateExpandedOffset();
        // Each resting state moves the child by the offset for that state; state 5 is applied only
        // while hideable.
        if (state == 3) {
            ViewCompat.offsetLeftAndRight(child, getExpandedOffset());
        } else if (state == 6) {
            ViewCompat.offsetLeftAndRight(child, halfExpandedOffset);
        } else if (hideable && state == 5) {
            ViewCompat.offsetLeftAndRight(child, parentWidth);
        } else if (state == 4) {
            ViewCompat.offsetLeftAndRight(child, collapsedOffset);
        } else if (state == 1 || state == 2) {
            ViewCompat.offsetLeftAndRight(child, left - child.getLeft());
        }
        // Re-found on every layout so that a replaced scrolling child is still tracked.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }


    @Override
    protected void setupWindowInsets(@NonNull View view) {
        // getMandatorySystemGestureInsets is read only on API 29 and above, and only when neither
        // ignore flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isInsetsIgnored() && !gestureInsetBottomIgnored) {
            ViewUtils.doOnApplyWindowInsets(view, new ViewUtils.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets,
                           ViewUtils.RelativePadding initialPadding) {
                    // Keeps the bottom gesture inset for updateInsetsState, then passes the insets
                    // on unchanged.
                    gestureInsetBottom = insets.getMandatorySystemGestureInsets().bottom;
                    updateInsetsState(false);
                    return insets;
                }
            });
        }
    }

    // Moves the sheet before the nested scrolling child consumes the scroll.
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                  @NonNull V child,
                  @NonNull View target, int dx, int dy,
                  @NonNull int[] consumed, int type) {
        // Non-touch (fling) scrolls leave the sheet alone.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Only the scrolling child found in onLayoutChild can move the sheet.
        if (target != scrollingChild) {
            return;
        }
        int left = child.getLeft();
        // Positive dx moves the sheet left; example: left 300 and dx 50 give newLeft 250.
        int newLeft = left - dx;
        if (dx > 0) {
            // Moving left
            if (newLeft >= getExpandedOffset()) {
                // With dragging disabled, the method returns before dispatchOnSlide, so
                // nestedScrolled stays false and onStopNestedScroll does not settle.
                if (!draggable) {
                    return;
                }
                consumed[0] = dx;
                ViewCompat.offsetLeftAndRight(child, -dx);
                setState(1);
            } else {
                // Overshooting the expanded offset consumes only the distance left; left 30 and dx
                // 50 with expanded 0 consume 30 and stop exactly at expanded.
                consumed[0] = left - getExpandedOffset();
                ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                setState(3);
            }
        } else if (dx < 0) {
            // Moving right
            if (!target.canScrollHorizontally(-1)) {
                // The sheet moves right only once the target cannot scroll left any further, and
                // it may pass collapsedOffset only when hideable.
                if (newLeft <= collapsedOffset || hideable) {
                    if (!draggable) {
                        // Prevent dragging
                        return;
                    }
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(child, -dx);
                    setState(1);
                } else {
                    // Example: left 580, collapsed 600, dx -50, not hideable gives consumed -20,
                    // so the sheet stops exactly at collapsed.
                    consumed[0] = left - collapsedOffset;
                    ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                    setState(4);
                }
            }
        }
        // Even when the target still scrolls and the sheet stays put, the slide is reported and
        // the gesture is marked as nested-scrolled.
        dispatchOnSlide(child.getLeft());
        // onStopNestedScroll reads both values to choose how to settle.
        lastNestedScrollDx = dx;
        nestedScrolled = true;
    }

    @Override
    boolean shouldHide(@NonNull View child,
                       float xvel) {
        if (alwaysHideable) {
            // Always hide the sheet.
            return true;
        }
        if (child.getLeft() < collapsedOffset) {
            // It should not hide, but collapse.
            return false;
        }
        // The position is projected 0.1 s ahead; example: left 500, xvel 2000, collapsed 600 and
        // peek 160 give newLeft 700, and 100/160 is above 0.5, so the sheet hides.
        final int peek = calculatePeekHeight();
        final float newLeft = child.getLeft() + xvel * 0.1F;
        return Math.abs(newLeft - collapsedOffset) / peek > 0.5F;
    }

    @Override
    void settleToState(View child, int state, int left,
                       boolean isDraggingOrSettling) {
        // A false isDraggingOrSettling suits a view the helper has not captured; a missing helper
        // or an animation that does not start skips straight to the final state.
        boolean startedSettlingAnimation =
                viewDragHelper != null && (isDraggingOrSettling ? viewDragHelper.settleCapturedViewAt(left, child.getTop()) :
                        viewDragHelper.smoothSlideViewTo(child, left, child.getTop()));
        if (startedSettlingAnimation) {
            // State 2 lasts until the posted runnable handles the rest of the animation.
            setState(2);
            // One runnable is created with the first child and reused for every later settle.
            if (settleRunnable == null) {
                // If the singleton SettleRunnable instance has not been instantiated, create it.
                settleRunnable = new SettleRunnable(child, state);
            }
            // If the SettleRunnable has not been posted, post it with the correct state.
            if (!settleRunnable.isPosted) {
                // The isPosted flag keeps a second post from queuing the runnable twice; a later
                // call only retargets the pending one.
                settleRunnable.targetState = state;
                ViewCompat.postOnAnimation(child, settleRunnable);
                settleRunnable.isPosted = true;
            } else {
                // Otherwise, if it has been posted, just update the target state.
                settleRunnable.targetState = state;
            }
        } else {
            // Nothing to animate, so the target state applies at once.
            setState(state);
        }
    }


}
