/*
 * Decides whether a touch sequence becomes a drag along the configured axis, and measures its
 * velocity. startTracking resets state at the down event. checkDragStart, called on later moves,
 * accepts or rejects the gesture once it passes the threshold. The shared static globalDragging
 * flag stops this tracker and SwipeScrollView from both claiming one gesture. trackMovement works
 * only after acceptance, since it uses the velocity tracker created at that point.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

final class TouchTracker {

    static boolean globalDragging;

    private final int touchSlop;
    private float touchThreshold;

    private VelocityTracker velocityTracker;

    private boolean horizontal;
    private boolean directionAccepted;
    private boolean consumed;

    private float downX;
    private float downY;

    TouchTracker(Context ctx) {
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
    }

    final void setOrientation(int orientation) {
        // orientation 0 means horizontal
        horizontal = (orientation == LinearLayout.HORIZONTAL);
        // The horizontal axis needs three times the touch slop before a direction is decided.
        touchThreshold = touchSlop * (horizontal ? 3 : 1);
    }

    final void startTracking(MotionEvent me) {
        globalDragging = false;
        directionAccepted = false;
        consumed = false;

        downX = me.getX();
        downY = me.getY();
    }

    final boolean checkDragStart(MotionEvent me) {
        if (consumed) {
            return false;
        }

        if (directionAccepted) {
            return true;
        }

        if (globalDragging) {
            consumed = true;
            return false;
        }

        float moveX = me.getX();
        float moveY = me.getY();
        float diffX = downX - moveX;
        float diffY = downY - moveY;

        float threshold = touchThreshold;
        if (diffX > threshold || diffX < -threshold || diffY > threshold || diffY < -threshold) {
            // A gesture is accepted when its main axis matches the orientation, which is
            // horizontal XOR steep. Example: horizontal, with diffX 40 and diffY 10, gives 0.25,
            // which is not steep, so it is accepted. The call that accepts still returns false,
            // and only later calls return true.
            directionAccepted = horizontal ^ (diffY / diffX > 1 || diffY / diffX < -1);
            consumed = !directionAccepted;

            if (directionAccepted) {
                globalDragging = true;
                velocityTracker = VelocityTracker.obtain();
                trackMovement(moveX, moveY, me);
            }
        }

        return false;
    }

    final float getDownX() {
        return downX;
    }

    final float getDownY() {
        return downY;
    }

    final boolean isConsumed() {
        return consumed;
    }

    /**
     * Also replaces the down position with the latest point, so getDownX and getDownY return the
     * last tracked position, not the original touch.
     */
    final void trackMovement(float moveX, float moveY, MotionEvent me) {
        velocityTracker.addMovement(me);
        downX = moveX;
        downY = moveY;
    }

    final float getVelocity() {
        float velocity = 0;

        if (velocityTracker != null) {
            // Gives the velocity in pixels per second along the configured axis, or 0 if no drag
            // was ever accepted.
            velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);
            velocity = horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
        }

        return velocity;
    }

    final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
