/*
 * Holds at most one page view for the slider and decides whether it is drawn. setPage replaces any
 * earlier child with the new page, marks the content visible and stores the page id as the view
 * id. clearPage hides the content and resets the id to 0, and it detaches the child only when
 * asked to recycle. The child is always sized to fill the container, both in the normal measure
 * and layout passes and in a delayed re-layout that setPage posts after adding a new page.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

final class PageContainer extends ViewGroup implements Runnable {

    /**
     * When false, dispatchDraw skips drawing the children, so a cleared container shows nothing
     * even if its child is still attached.
     */
    private boolean contentVisible;

    private int position;

    PageContainer(Context ctx) {
        super(ctx);
    }

    @Override
    protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        if (contentVisible) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        // The container takes the size the parent offers whatever the spec mode, and forces the
        // child to exactly that size.
        final int width = MeasureSpec.getSize(widthSpec);
        final int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);

        widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final View v = getChildAt(0);
        if (v != null) {
            v.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is laid out on every pass, so a new page or one that asks for layout gets it
        // even when the container's bounds stay the same.
        final View v = getChildAt(0);
        if (v != null) {
            v.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public final void run() {
        // Runs 300 ms after setPage adds a new child. It measures and lays out the child at the
        // container's current measured size, so the page gets sized even before a normal layout
        // pass reaches it.
        final View v = getChildAt(0);
        if (v != null) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, width, height);
        }
    }

    final void setPage(View page, int pageId) {
        contentVisible = true;
        setId(pageId);

        final View v = getChildAt(0);
        // Setting the same page again only redraws it. Otherwise the old child is removed before
        // the new one goes in at index 0, the index that getPageView and the size passes read.
        if (page == v) {
            invalidate();
        } else {
            if (v != null) {
                removeAllViews();
            }

            if (page != null) {
                addView(page, 0);
                postDelayed(this, 300);
            }
        }
    }

    final void clearPage(boolean recycle) {
        contentVisible = false;

        if (recycle && getChildCount() > 0) {
            removeAllViews();
        }

        setId(0);
    }

    final View getPageView() {
        return getChildAt(0);
    }

    final int getPageId() {
        return getId();
    }

    final void setPosition(int pos) {
        position = pos;
    }

    final boolean isPosition(int pos) {
        return position == pos;
    }

    final boolean isContentVisible() {
        return contentVisible;
    }
}
