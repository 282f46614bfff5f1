/*
 * Turns page geometry and gesture data into scroll positions for a PageSlider along one axis.
 * setOrientation must run before setPageSize, because pageSize takes the width or the height
 * according to the orientation at that moment. Pages sit at whole multiples of the page size.
 * snapToPage scrolls the slider to -1, 0 or 1 page from the origin.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

final class ScrollHelper {

    private final int flingThreshold;
    private int pageSize;
    private int pageWidth;
    private int pageHeight;
    private boolean horizontal;

    ScrollHelper(Context ctx) {
        // A gesture counts as a fling only when it is faster than twice the platform's minimum
        // fling velocity.
        flingThreshold = ViewConfiguration.get(ctx).getScaledMinimumFlingVelocity() * 2;
    }

    final void setPageSize(int w, int h) {
        pageWidth = w;
        pageHeight = h;
        pageSize = horizontal ? w : h;
    }

    final void setOrientation(int orientation) {
        // orientation 0 means horizontal
        horizontal = (orientation == LinearLayout.HORIZONTAL);
    }

    final void scrollToStart(PageSlider slider) {
        if (horizontal) {
            slider.scrollTo(0 * pageWidth, 0);
        } else {
            slider.scrollTo(0, 0 * pageHeight);
        }
    }

    final int getDirection(int x, int y) {
        x = horizontal ? x : y;
        return x > 0 ? 1 : (x < 0 ? -1 : 0);
    }

    final int computeTargetPage(float velocity, int x, int y) {
        final int direction;

        // A positive velocity, toward larger coordinates, goes back one page and a negative one
        // goes forward. Slower gestures fall back to distance, which must pass half a page
        // horizontally or a third vertically. Example: a vertical pageSize of 900 gives
        // snapDistance 300, so an offset of 350 returns 1.
        if (velocity > flingThreshold) {
            direction = -1;
        } else if (velocity < -flingThreshold) {
            direction = 1;
        } else {
            x = horizontal ? x : y;
            final int snapDistance = pageSize / (horizontal ? 2 : 3);
            direction = x > snapDistance ? 1 : (x < -snapDistance ? -1 : 0);
        }

        return direction;
    }

    final void layoutPage(PageContainer pc, int page) {
        if (horizontal) {
            pc.layout(page * pageWidth, 0, (page + 1) * pageWidth, pageHeight);
        } else {
            pc.layout(0, page * pageHeight, pageWidth, (page + 1) * pageHeight);
        }

        pc.setPosition(page);
    }

    final int toPageIndex(int x, int y) {
        x = horizontal ? x : y;

        // Returns a page index only when the coordinate lies exactly on a page boundary, and
        // MIN_VALUE otherwise. It returns 0 while the page size is still 0, which avoids dividing
        // by zero. Example: a pageSize of 720 maps 1440 to 2 and 1000 to MIN_VALUE.
        int ret = Integer.MIN_VALUE;
        final int pageSize = this.pageSize;

        if (pageSize == 0) {
            ret = 0;
        } else if (x % pageSize == 0) {
            ret = x / pageSize;
        }

        return ret;
    }

    final void scrollByOffset(PageSlider slider, int dx, int dy) {
        if (horizontal) {
            slider.scrollBy(dx, 0);
        } else {
            slider.scrollBy(0, dy);
        }
    }

    /**
     * Uses the same fling and distance rule as computeTargetPage, then animates the slider to -1,
     * 0 or 1 page from the origin.
     */
    final void snapToPage(PageSlider slider, int velocity, int x, int y) {
        final int direction;

        if (velocity > flingThreshold) {
            direction = -1;
        } else if (velocity < -flingThreshold) {
            direction = 1;
        } else {
            x = horizontal ? x : y;

            final int snapDistance = pageSize / (horizontal ? 2 : 3);
            direction = x > snapDistance ? 1 : (x < -snapDistance ? -1 : 0);
        }

        if (horizontal) {
            slider.smoothScrollTo(direction * pageWidth, 0);
        } else {
            slider.smoothScrollTo(0, direction * pageHeight);
        }
    }
}
