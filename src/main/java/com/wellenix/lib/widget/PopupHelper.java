/*
 * Wraps a focusable, touchable PopupWindow and places it relative to an anchor view.
 * setContentView must run before showAt, setSize or the content size getters, because they all
 * read the stored content view and anchor. showAt either centres the content over the anchor, or
 * puts it beside the anchor with horizontal clamping, above or below depending on where there is
 * more room. It also picks a matching animation style. Placement comes from the content's measured
 * size, so setSize re-measures the content to keep that size in step with the window.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellenix.weather.R;

public final class PopupHelper {

    private final PopupWindow popupWindow;
    private final int padding;

    private View contentView;
    private View anchorView;

    public final View getAnchorView() {
        return anchorView;
    }

    public final View setContentView(View v, View anchor, boolean keepBackground) {
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Measuring with spec 0 (unspecified, size 0) gives the content its natural size, which
        // showAt later reads to place the popup.
        v.measure(0, 0);
        popupWindow.setContentView(v);

        contentView = v;
        anchorView = anchor;

        // Without keepBackground, the empty drawable set in the constructor is removed.
        if (!keepBackground) {
            popupWindow.setBackgroundDrawable(null);
        }

        return v;
    }

    public final void setSize(int width, int height) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);

        // Re-measures the content at exactly the window size, so the measured size used by showAt
        // and the getters matches the window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public final void show(View anchor) {
        showAt(anchor, false);
    }

    public final void showAt(View anchor, boolean middle) {
        final View storedAnchor = anchorView;
        final int[] loc = new int[2];

        // The bounds used for clamping and for comparing the room above and below always come from
        // the stored anchor. The optional anchor argument only sets the point the popup is placed
        // against.
        storedAnchor.getLocationOnScreen(loc);
        final int left = loc[0];
        final int top = loc[1];
        final int width = storedAnchor.getWidth();
        final int height = storedAnchor.getHeight();
        final Rect screenRect = new Rect(left, top, left + width, top + height);

        anchor = (anchor == null) ? storedAnchor : anchor;
        anchor.getLocationOnScreen(loc);

        final int contentWidth = contentView.getMeasuredWidth();
        final int contentHeight = contentView.getMeasuredHeight();

        final int x;
        final int y;
        final int animStyleResourceId;

        if (middle) {
            x = loc[0] + (anchor.getWidth() - contentWidth) / 2;
            y = loc[1] + (anchor.getHeight() - contentHeight) / 2;
            animStyleResourceId = R.style.animations_float;
        } else {
            final int screenWidth = screenRect.width();

            final int center = loc[0] + anchor.getWidth() / 2;
            final int halfContentWidth = contentWidth / 2;

            // Example: an anchor at y 500 that is 100 high, with padding 16, gives bottomIfAbove
            // 484 and topIfBelow 616. Inside a stored anchor rect from 0 to 1000, that leaves 484
            // above and 384 below, so the popup goes above, at 484 minus the content height.
            final int bottomIfAbove = loc[1] - padding;
            final int topIfBelow = loc[1] + anchor.getHeight() + padding;
            final int spaceOnTop = bottomIfAbove - screenRect.top;
            final int spaceOnBottom = screenRect.bottom - topIfBelow;

            // Centred horizontally on the anchor, but kept inside the stored anchor's width with a
            // margin of padding. For example, a center of 50 and a content width of 200 give halfContentWidth
            // 100, so x becomes padding.
            if (center < halfContentWidth) {
                x = padding;
            } else if (center + halfContentWidth > screenWidth) {
                x = screenWidth - contentWidth - padding;
            } else {
                x = center - halfContentWidth;
            }

            // When the space is equal on both sides, the popup goes below.
            if (spaceOnTop > spaceOnBottom) {
                animStyleResourceId = R.style.animations_popup;
                y = bottomIfAbove - contentView.getMeasuredHeight();
            } else {
                animStyleResourceId = R.style.animations_popdown;
                y = topIfBelow;
            }
        }

        popupWindow.setAnimationStyle(animStyleResourceId);
        // The stored anchor supplies the window to show in, and x and y are used as absolute
        // offsets because no gravity is applied.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public final void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        popupWindow.setOnDismissListener(dismissListener);
    }

    public final void dismiss() {
        popupWindow.dismiss();
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    public PopupHelper(Context ctx) {
        final PopupWindow window = new PopupWindow(ctx);

        window.setBackgroundDrawable(new ColorDrawable());
        window.setTouchable(true);
        window.setFocusable(true);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        padding = ctx.getResources().getDimensionPixelSize(R.dimen.padding_normal);
        popupWindow = window;
    }

    final int getContentWidth() {
        return contentView.getMeasuredWidth();
    }

    final int getContentHeight() {
        return contentView.getMeasuredHeight();
    }
}
