/*
 * A ScrollView that scrolls only for gestures that are mostly vertical. Once a move passes the
 * touch slop, a steep gesture goes to the ScrollView and sets TouchTracker.globalDragging. A
 * mostly horizontal gesture, or one that another tracker has already claimed, has its moves
 * swallowed here so they never reach the ScrollView. Moves still inside the slop are swallowed as
 * well.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public final class SwipeScrollView extends ScrollView {

    private final int touchSlop;

    private float downX;
    private float downY;

    private boolean dragging;
    private boolean verticalSwipe;

    public final boolean isDragging() {
        return dragging;
    }

    public SwipeScrollView(Context context) {
        super(context, null);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private final void onTouchDown(MotionEvent ev) {
        dragging = false;
        verticalSwipe = false;

        downX = ev.getX();
        downY = ev.getY();
    }

    private final boolean onTouchMove(MotionEvent ev) {
        if (dragging) {
            return false;
        }

        if (verticalSwipe) {
            return true;
        }

        // Another view has already claimed the gesture through the shared flag, so this view stops
        // scrolling for the rest of it.
        if (TouchTracker.globalDragging) {
            dragging = true;
            return false;
        }

        final float moveX = ev.getX();
        final float moveY = ev.getY();
        final float diffX = downX - moveX;
        final float diffY = downY - moveY;

        final float threshold = touchSlop;
        final boolean exceedsSlop = (diffX > threshold || diffX < -threshold)
                || (diffY > threshold || diffY < -threshold);

        if (exceedsSlop) {
            // A ratio above 1 in size means more vertical than horizontal movement. When diffX is
            // 0 the float division gives infinity, which counts as vertical. Example: diffX 10 and
            // diffY 30 give 3, a vertical swipe.
            verticalSwipe = diffY / diffX > 1 || diffY / diffX < -1;
            dragging = !verticalSwipe;

            if (verticalSwipe) {
                TouchTracker.globalDragging = true;
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // swallow the move unless the scroll view should handle it
                if (!onTouchMove(ev)) {
                    return true;
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
