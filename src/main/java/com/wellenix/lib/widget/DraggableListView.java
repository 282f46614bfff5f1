/*
 * A ListView whose rows can be dragged to a new place by touching a strip at their left edge. A
 * DOWN in that strip copies the row into a floating window that follows the finger. Meanwhile the
 * rows are resized to hide the origin and open a double-height gap at the drop point, and drags
 * near the top or bottom third scroll the list. On UP or CANCEL the window is removed, rows regain
 * their height, and the listener gets the origin and final positions. Dragging works only while a
 * listener is set.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellenix.weather.StyleableIds;

public final class DraggableListView extends ListView implements Runnable {
	private WindowManager windowManager;
	/**
	 * windowX is the screen x of the dragged row's left edge. windowOffsetY is the list's screen
	 * top minus touchOffsetY, so windowOffsetY + y is the row's screen top for a touch at y.
	 */
	private int windowX;
	private int windowOffsetY;

	private ImageView dragView;
	private Bitmap dragBitmap;
	/**
	 * Distance from the dragged row's top to the touch point.
	 */
	private int touchOffsetY;
	private int maxDragY;
	private WindowManager.LayoutParams dragParams;

	private final int touchSlop;
	private int handleWidth;
	private int dragBackgroundResId;

	private int itemHeight;
	private int halfItemHeight;
	private int quarterItemHeight;
	private int listHeight;
	private int oneThirdHeight;
	private int twoThirdsHeight;

	private int scrollUpperLimit;
	private int scrollLowerLimit;

	private int originPosition;
	private int currentPosition;

	private PageScrollListener dragListener;
	private Rect hitRect = new Rect();
	private View footerView;

	//////////////////////////////////////////////////////////////////////
	// lifecycle
	//////////////////////////////////////////////////////////////////////

	public DraggableListView(final Context context) {
		this(context, null);
	}

	public DraggableListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Index 0 is the floating row's background, 1 the handle width (30 px by default), and 2
		// the height of a blank footer (100 px by default). The footer is added only when positive
		// and is never dragged or resized.
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				StyleableIds.DRAGGABLE_LIST_VIEW);

		if (styledAttrs != null) {
			handleWidth = styledAttrs.getDimensionPixelSize(1, 30);
			dragBackgroundResId = styledAttrs.getResourceId(0, 0);

			final int footer = styledAttrs.getDimensionPixelSize(2, 100);
			if (footer > 0) {
				final View fv = new View(context);
				fv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footer));
				addFooterView(fv, null, false);
				footerView = fv;
			}

			styledAttrs.recycle();
		}

	}

	//////////////////////////////////////////////////////////////////////
	// private
	//////////////////////////////////////////////////////////////////////

	private int computeDropPosition(final int y) {
		// The probe sits half a row above the floating row's top; while negative it rises one row
		// at a time, counted in r. With itemHeight 100, touchOffsetY 40 and y 60, the probe is
		// -30, so r = 1 and the probe becomes 70.
		int dpos = 0, dh = y - touchOffsetY - halfItemHeight, r = 0;

		while (dh < 0) {
			dh += itemHeight;
			r++;
		}

		int tpos = -1;
		final Rect hit = hitRect;
		for (int i=0, n=getChildCount(); i<n; ++i) {
			getChildAt(i).getHitRect(hit);

			if (hit.contains(0, dh)) {
				tpos = getFirstVisiblePosition() + i;
				break;
			}
		}

		// A hit at or above the origin becomes tpos + 1 - r, so first visible 0, origin 3 and a
		// probe in child 2 give 3. Otherwise r > 0 gives 0, and else tpos itself, -1 on a miss,
		// which onTouchEvent ignores.
		if (tpos >= 0 && tpos <= originPosition) {
			dpos = tpos + 1 - r;
		} else if (r > 0) {
			dpos = 0;
		} else {
			dpos = tpos;
		}

		return dpos;
	}

	private void restoreItems() {
		final View fv = footerView;
		// When children run out it lays out once more and retries that index, stopping when still
		// empty or when layout throws IllegalStateException.
		for (int i=0;;++i) {
			View item = getChildAt(i);
			if (item == null) {
				try {
					layoutChildren();
					item = getChildAt(i);
				} catch (IllegalStateException ex) {
					item = null;
				}

				if (item == null) {
					break;
				}
			}

			if (item != fv) {
				final ViewGroup.LayoutParams para = item.getLayoutParams();
				para.height = itemHeight;

				item.setLayoutParams(para);
				item.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startDrag(final View baseView, final int y) {
		clearDragView();

		final int itemH = itemHeight = baseView.getHeight();
		listHeight = getHeight();

		halfItemHeight = itemH/2;
		quarterItemHeight = itemH>>2;

		maxDragY = listHeight + touchOffsetY - itemH;
		oneThirdHeight = listHeight/3;
		twoThirdsHeight = oneThirdHeight*2;

		// Each band starts at its third of the list but is widened past the touch by touchSlop, so
		// a drag begun inside a band does not scroll at once. With height 900, slop 16 and y 100,
		// the upper limit is 84; autoScroll resets it to 300 once y reaches 300.
		scrollUpperLimit = Math.min(y-touchSlop, oneThirdHeight);
		scrollLowerLimit = Math.max(y+touchSlop, twoThirdsHeight);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP|Gravity.LEFT;
		params.x = windowX;
		params.y = windowOffsetY + y;
		params.height = itemH;
		params.width = baseView.getWidth();
		// Not touchable, so touches keep reaching this list while the floating row sits above it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = 0;
		params.token = getApplicationWindowToken();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

		baseView.setDrawingCacheEnabled(true);

		final Bitmap bitmap = Bitmap.createBitmap(baseView.getDrawingCache());

		baseView.setDrawingCacheEnabled(false);
		baseView.destroyDrawingCache();

		final ImageView dragView = new ImageView(getContext());
		dragView.setPadding(0, 0, 0, 0);
		dragView.setBackgroundResource(dragBackgroundResId);
		dragView.setImageBitmap(bitmap);

		windowManager.addView(dragView, params);

		// keep them for later

		dragParams = params;
		this.dragView = dragView;
		dragBitmap = bitmap;
	}

	private void updateItemVisibility() {
		// dpos is the child given the double-height gap, one further down when dragging below the
		// origin: first visible 0, origin 2 and current 4 put it at child 5.
		final int
			vpos = currentPosition - getFirstVisiblePosition(),
			dpos = vpos + (currentPosition>originPosition ? 1 : 0),
			itemH = itemHeight;

		final View
			fv = footerView,
			ov = getChildAt(originPosition - getFirstVisiblePosition());

		for (int i=0, n=getChildCount(); i<n; ++i) {
			final View item = getChildAt(i);
			final int visible;
			final int itemHeight;

			// The origin row is hidden and collapsed to height 1 once the drop point moves. When
			// it is scrolled off screen, ov is null and no row is hidden.
			if (item.equals(ov)) {
				visible = View.INVISIBLE;
				if (currentPosition!=originPosition) {
					itemHeight = 1;
				} else {
					itemHeight = itemH;
				}
			} else {
				visible = View.VISIBLE;
				if (i==dpos) {
					itemHeight = itemH + itemH;
				} else {
					itemHeight = itemH;
				}
			}

			if (item != fv) {
				final ViewGroup.LayoutParams para = item.getLayoutParams();
				para.height = itemHeight;
				item.setLayoutParams(para);

				item.setVisibility(visible);
			}
		}
	}

	private void autoScroll(final int y) {
		if (y >= oneThirdHeight)
			scrollUpperLimit = oneThirdHeight;

		if (y <= twoThirdsHeight)
			scrollLowerLimit = twoThirdsHeight;

		// Below the lower limit it scrolls half a row in the farther half of the remaining band,
		// otherwise a quarter, and 1 px once the last row shows. Above the upper limit it scrolls
		// up the same way, unless the first row already sits fully at the top.
		int delta = 0;
		if (y > scrollLowerLimit) {
			if (getLastVisiblePosition() < getCount() - 1) {
				if (y>(scrollLowerLimit+listHeight)/2)
					delta = halfItemHeight;
				else
					delta = quarterItemHeight;
			} else {
				delta = 1;
			}
		} else if (y < scrollUpperLimit) {
			if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= getPaddingTop())
				;
			else {
				if (y<scrollUpperLimit/2)
					delta = -halfItemHeight;
				else
					delta = -quarterItemHeight;
			}
		}

		if (delta != 0)
			smoothScrollBy(delta, 30);
	}

	private void clearDragView() {
		// Does nothing when no drag is active, so it also runs before each new drag and on DOWNs
		// outside the handle.
		if (dragView != null) {
			dragView.setVisibility(View.GONE);

			windowManager.removeView(dragView);

			dragView.setImageBitmap(null);
			dragView = null;
		}

		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	private void moveDragView(int y) {
		// Clamping keeps the floating row between the list's top and bottom.
		if (y < touchOffsetY)
			y = touchOffsetY;
		else if (y > maxDragY)
			y = maxDragY;

		final WindowManager.LayoutParams params = dragParams;
		params.x = windowX + 0;
		params.y = windowOffsetY + y;

		windowManager.updateViewLayout(dragView, params);
	}

	//////////////////////////////////////////////////////////////////////
	// public
	//////////////////////////////////////////////////////////////////////

	public final void setDragListener(final PageScrollListener lsn) {
		dragListener = lsn;
	}

	//////////////////////////////////////////////////////////////////////
	// view events override
	//////////////////////////////////////////////////////////////////////

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent ev) {

		final PageScrollListener lsn = dragListener;
		if (lsn != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			final int pos = pointToPosition(x, y);

			if (pos != AdapterView.INVALID_POSITION) {
				final View baseView = getChildAt(pos - getFirstVisiblePosition());
				final int xx = x - baseView.getLeft();
				final int yy = y - baseView.getTop();

				// Only a touch within handleWidth of a non-footer row starts a drag; returning
				// true sends the rest of the gesture to onTouchEvent.
				if (xx < handleWidth && baseView != footerView) {

					touchOffsetY = yy;
					windowX = (int) ev.getRawX() - xx;
					windowOffsetY = (int) ev.getRawY() - yy -y;

					startDrag(baseView, y);

					originPosition = currentPosition = pos;

					return true;
				}

				clearDragView();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent ev) {
		final PageScrollListener lsn = dragListener;

		boolean handled = true;

		// While dragging, every event is consumed, including actions not listed below.
		if (lsn != null && dragView != null) {

			int y;

			final int action = ev.getAction();

			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				clearDragView();

				// The listener is called even when the row is dropped where it started.
				if (lsn != null)
					lsn.onPageScrolled(originPosition, currentPosition);

				restoreItems();
				break;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:

				y = (int) ev.getY();
				moveDragView(y);

				final int position = computeDropPosition(y);

				// A negative position, meaning no row under the probe, leaves layout and scrolling
				// unchanged.
				if (position >= 0) {
					if (action == MotionEvent.ACTION_DOWN || position != currentPosition) {
						currentPosition = position;
						updateItemVisibility();
					}

					autoScroll(y);
				}

				break;
			}

		} else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

	@Override
	public final void requestLayout() {
		// Keeps layout requests from row resizing local to this view. It marks this view, posts
		// run once until that layout happens, and then lays out again at the current bounds
		// without asking the parent.
		if (!isLayoutRequested()) {
			forceLayout();
			post(this);
		}
	}

	@Override
	public final void run() {
		int l = getLeft();
		int t = getTop();
		int r = getRight();
		int b = getBottom();
		measure(
				MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY)
				);

		layout(l, t, r, b);
		invalidate();
	}

}
