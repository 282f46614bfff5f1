/*
 * Pages through adapter-supplied views using two PageContainer holders: one for the current page
 * and one placed beside it in the scroll direction. Touch drags and Scroller animations both end
 * in the overridden scrollTo. It positions the adjacent holder, gets its page through bindPage,
 * and scrolls only when a page view exists. When onScrollChanged sees that ScrollHelper reports a
 * whole page step, it reports the page through onPageSelected, swaps the holders and rebases the
 * scroll to the origin. ignoreScroll keeps these internal scrolls from re-entering that logic.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.wellenix.weather.StyleableIds;

public final class PageSlider extends ViewGroup
{
	
	
	/**
	 * Marks currentPage as unset until a page is bound; toPageIndex also returns it when the
	 * scroll is not on a page step.
	 */
	private static final int NO_PAGE = Integer.MIN_VALUE;

	// Attribute index within StyleableIds.PAGE_SLIDER
	private static final int ORIENTATION = 0;

	// Smooth scroll duration in milliseconds
	private static final int DURATION = 250;
	
	public PageSlider(Context c) 
	{
		this(c, null, 0);
	}
	
	
	public PageSlider(Context c, AttributeSet a) 
	{
		this(c, a, 0);
	}
	
	
	public PageSlider(Context c, AttributeSet a, int ds)
	{
		super(c, a, ds);
		
		setAnimationCacheEnabled(true);
	
		this.layoutController = new ScrollHelper(c);
		this.dataObserver = new SliderObserver(this);
		
		int orientation = 0;
		if(a != null)
		{
			final TypedArray ta = c.obtainStyledAttributes(a, StyleableIds.PAGE_SLIDER);
			if(ta != null)
			{
				orientation = ta.getInt(ORIENTATION, 0);
				
				ta.recycle();
			}
		}
		
		this.touchTracker = new TouchTracker(c);
		this.scroller = new Scroller(c, new DecelerateInterpolator());
		setOrientation(orientation);
		addView(this.currentHolder = new PageContainer(c));
		addView(this.adjacentHolder = new PageContainer(c));
		// With no current page, the first bindPage loads initialPage at offset 0.
		this.currentPage = NO_PAGE;
	}
	

	public final int getCurrentPage()
	{
		return currentPage;
	}
	
	public final void setInitialPage(int page)
	{
		initialPage = page;
		// reset clears currentPage, which is what makes the next bind use the new initial page.
		reset(false);
	}
	
	/**
	 * Animates from the current scroll over DURATION ms; computeScroll feeds each step back
	 * through scrollTo.
	 */
	final void smoothScrollTo(int x, int y) 
	{
		final int dx = x - getScrollX();
		final int dy = y - getScrollY(); 
		
		scroller.startScroll(getScrollX(), getScrollY(), dx, dy, DURATION);
		invalidate();
	}

	
	public final void setAdapter(PageProvider data)
	{
		PageProvider old = this.adapter;
		if(old != null) {
			old.unregisterDataSetObserver(dataObserver);
		}
		
		
		// The observer moves from the old adapter to the new one, so the old adapter's
		// notifications no longer reach this slider.
		data.registerDataSetObserver(dataObserver);
		
		this.adapter = data;
	}
	
	
	
	final void reset(boolean recycle) 
	{
		ignoreScroll = false;
		currentPage = NO_PAGE;
		currentHolder.clearPage(recycle);
		adjacentHolder.clearPage(recycle);
		resetScrollPosition();
		layoutController.scrollToStart(this);
	}

	public final PageProvider getAdapter() 
	{
		return adapter;
	}
	
	
	public final void setOrientation(int orientation)
	{
		layoutController.setOrientation(orientation);
		touchTracker.setOrientation(orientation);
	}
	
	public final void goToFirstPage() 
	{
		if(currentPage != 0)
		{
			// Page 0 is selected before the holders are cleared, so later bindPage offsets count
			// from 0.
			adapter.onPageSelected(0);
			currentPage = 0;
			currentHolder.clearPage(true);
			adjacentHolder.clearPage(true);
			layoutController.scrollToStart(this);
		}
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running animation, so the finger takes over from the current
			// scroll.
			stopScroll();
			touchTracker.startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
		{
			TouchTracker tt = touchTracker;
			
			if(tt.checkDragStart(ev))
			{
				final float x = ev.getX();
				final float y = ev.getY();
				
				// Offsets are measured from the down point that TouchTracker stored, not from the
				// previous move.
				final int dx = (int)(tt.getDownX() - x);
				final int dy = (int)(tt.getDownY() - y);

				layoutController.scrollByOffset(this, dx, dy);
				tt.trackMovement(x, y, ev);
				invalidate();
			}
			break;
		}
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			TouchTracker tt = touchTracker; 
			if(!tt.isConsumed())
			{
				// On release, the fling velocity and the current scroll go to snapToPage, unless
				// the tracker reports the gesture consumed.
				final int velocity = (int)tt.getVelocity();
					
				layoutController.snapToPage(
								this,
								velocity,
								getScrollX(),
								getScrollY());
			}
			
			tt.recycleVelocityTracker();
			break;
		}
		default:
			break;
		}

			
		// Events are always passed on, so the pages still receive the touches the slider scrolls
		// on.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The holders are placed at offsets 0 and 1 and the scroll is reset only when the size or
		// position changes.
		if(changed)
		{
			ScrollHelper ctrl = layoutController;
			ctrl.layoutPage(currentHolder, 0);
			ctrl.layoutPage(adjacentHolder, 1);
			
			resetScrollPosition();
			ctrl.scrollToStart(this);
		}
		// The holders are laid out again where they stand, so a page bound during this layout, or
		// one that asked for layout, is laid out too and its later requests reach this slider.
		currentHolder.layout(currentHolder.getLeft(), currentHolder.getTop(), currentHolder.getRight(), currentHolder.getBottom());
		adjacentHolder.layout(adjacentHolder.getLeft(), adjacentHolder.getTop(), adjacentHolder.getRight(), adjacentHolder.getBottom());
	}

	@Override
	protected final void onMeasure(int wspec, int hspec)
	{
		// Both holders get the slider's own specs, and the spec sizes become the page size
		// whatever the mode.
		currentHolder.measure(wspec, hspec);
		adjacentHolder.measure(wspec, hspec);
		
		int w = MeasureSpec.getSize(wspec);
		int h = MeasureSpec.getSize(hspec);
		
		layoutController.setPageSize(w, h);
		
		setMeasuredDimension(w, h);
	}

	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if(ignoreScroll) return;
		
		final PageContainer current;
		
		// Example: after a drag of one full page forward, direction is 1. The adjacent holder
		// becomes current, the old current is cleared and placed at -1, and the scroll returns to
		// 0,0 without re-entering here.
		int direction = layoutController.toPageIndex(l, t);
		if(direction == NO_PAGE) return;
		
		stopScroll();
		
		if(direction == 0)
			current = currentHolder;
		else
			current = adjacentHolder;
		
		// A holder with no visible content is bound first; if the adapter has no page for it,
		// nothing changes.
		if(current.isContentVisible() || bindPage(current, direction))
		{
			int pageIndex = current.getPageId();
	
			if(pageIndex != currentPage)
			{
				adapter.onPageSelected(pageIndex);
				currentPage = pageIndex;
			}
		
			if(direction != 0)
			{
				ScrollHelper ctrl = layoutController;
				PageContainer c = currentHolder;
				
				c.clearPage(false);
				ctrl.layoutPage(c, -direction);
				ctrl.layoutPage(current, 0);
				
				ignoreScroll = true;
				super.scrollTo(0, 0);
				ignoreScroll = false;
				
				adjacentHolder = c;
				currentHolder = current;
			}
		}
	}

	@Override
	public final void scrollTo(int destX, int destY)
	{
		final ScrollHelper ctrl = layoutController;
		// The destination decides which side the adjacent holder must be on. It is cleared and
		// moved only when it stands on the other side, so the adapter is asked again only after a
		// side change.
		final int direction = ctrl.getDirection(destX, destY);
		
		PageContainer current = (direction == 0) ? currentHolder : adjacentHolder;
		
		if(!current.isPosition(direction))
		{
			current.clearPage(false);
			ctrl.layoutPage(current, direction);
		}
		
		// When the adapter returns no view for that side, the scroll is dropped, so scrolling
		// stops where there are no more pages.
		if(current.isContentVisible() || bindPage(current, direction))
		{
            super.scrollTo(destX, destY);
		}
	}

	@Override
	public final void computeScroll()
	{
		final Scroller s = scroller;
		
		// Each animation step goes through this class's scrollTo, so pages are bound while
		// animating. postInvalidate asks for the next step until the Scroller finishes.
		if(s.computeScrollOffset())
		{
			int x = s.getCurrX();
			int y = s.getCurrY();
			scrollTo(x, y);
			
			postInvalidate();
		}
	}
	
	
	private boolean bindPage(PageContainer container, int offset) 
	{
		// Example: with currentPage 3, offset 1 asks for page 4 and offset -1 asks for page 2. The
		// old view is passed to the adapter for reuse. The returned view's id becomes the holder's
		// page id, which onScrollChanged then reports as the selected page.
		int pageIndex = currentPage;
		if(pageIndex == NO_PAGE)
		{
			offset = 0;
			pageIndex = initialPage;
		}
		else 
		{
			pageIndex += offset;
		}
		
		View oldPage = container.getPageView();
				
		final View pageView = adapter.getPageView(pageIndex, offset, oldPage);
		
		if(pageView == null) return false;
		
		container.setPage(pageView, pageView.getId());
		return true;
	}
	
	private void slidePages(int direction)
	{
		final PageContainer current = direction == 0 ? currentHolder : adjacentHolder;
		
		if(current.isContentVisible() || bindPage(current, direction))
		{
			int pageIndex = current.getPageId();
		
			if(pageIndex != currentPage)
			{
				adapter.onPageSelected(pageIndex);
				currentPage = pageIndex;
			}
			
			if(direction != 0)
			{
				ScrollHelper ctrl = layoutController;
				PageContainer c = currentHolder;
				
				c.clearPage(false);
				ctrl.layoutPage(c, -direction);
				ctrl.layoutPage(current, 0);
				
				ignoreScroll = true;
				super.scrollTo(0, 0);
				ignoreScroll = false;
				
				adjacentHolder = c;
				currentHolder = current;	
			}
		}
	}
	
	
	private void stopScroll() 
	{
		if(!scroller.isFinished())
			scroller.abortAnimation();
	}

	
	final void resetScrollPosition() 
	{
		ignoreScroll = true;
		// View.scrollTo only calls onScrollChanged when the position changes, so parking one pixel
		// off the origin makes a later scroll to 0,0 report a change.
		super.scrollTo(0, -1);
		ignoreScroll = false;
	}
	

	private int currentPage;
	private PageContainer currentHolder;
	private PageContainer adjacentHolder;
	
	private final TouchTracker touchTracker;
	private final Scroller scroller;
	private final ScrollHelper layoutController;

	private final DataSetObserver dataObserver;
	private PageProvider adapter;
	private int initialPage;
	
	private boolean ignoreScroll;
	
}
