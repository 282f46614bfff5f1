/*
 * Shows one bitmap through a Matrix that the user drags with one finger and pinches with two, and
 * refits it on double tap. On each touch down the matrix is copied to savedMatrix, and every move
 * rebuilds the matrix from that copy plus the total offset or scale since the gesture began.
 * fitImage runs on a new bitmap, on a double tap and on release to clamp the scale and pull the
 * image back into the view. resolveGesture and acquireGestureLock use the static
 * TouchTracker.globalDragging flag to decide whether this view may move the image.
 */
package com.wellenix.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class ZoomImageView extends View 
{
	
    public ZoomImageView(Context ctx)
    {
        super(ctx);
        
        this.touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
         // The screen size stands in for the view size before layout (fitImage reads it from the
         // display metrics); this rect is later overwritten with the mapped image bounds.
         this.mappedImageRect = new RectF(0, 0, dm.widthPixels, dm.heightPixels);
    }

    
    private void resetGestureState() 
    {
    	this.gestureBlocked = false;
    	this.gestureOwned = false;
	}
    
    // Decides whether this view may keep handling the current drag gesture.
    private boolean resolveGesture(MotionEvent me) 
    {
    	if(this.gestureBlocked)
    		return false;
    		
    	if(this.gestureOwned)
    		return true;
    	
    	// If the shared flag is already set, this view is blocked for the rest of the gesture.
    	if(TouchTracker.globalDragging)
    	{
    		this.gestureBlocked = true;
    		return false;
    	}

    	
    	// An image that is not at its fitted size claims any drag at once.
    	if(!fitToScreen)
    	{
	    	this.gestureOwned = true;
	    	TouchTracker.globalDragging = true;
	    	return true;
    	}
    	
    	final float x = me.getX();
		final float y = me.getY();
		final float dx = startPoint.x - x;
		final float dy = startPoint.y - y;
		final int ts = touchSlop;
		
		// While the finger is still inside the touch slop, the gesture is allowed but nothing is
		// decided yet.
		if(!((dx > ts || dx < -ts) || (dy > ts || dy < -ts)))
    		return true;
    	
    	// Example: 30 px across and 10 px down gives k = 0.33, so the gesture is blocked; 10
    	// across and 30 down gives 3, so it is claimed. With dx = 0, k is infinite and counts as
    	// vertical.
    	final float k = dy / dx;
    	final boolean vertical = k > 1 || k < -1;
    	this.gestureOwned = vertical;
    	this.gestureBlocked = !vertical;
    	if(vertical)
    		TouchTracker.globalDragging = true;
    	return vertical;
    }

    
    
	private boolean fitImage(boolean fullScreen) 
	{
		final Matrix m = matrix;
        final RectF original = imageRect;
        final RectF bounds = mappedImageRect;

        int viewHeight = getHeight();
        int viewWidth = getWidth();
        
        boolean changed = false;
        
        if(viewHeight == 0) {
            viewHeight = getResources().getDisplayMetrics().heightPixels;
        }
        if(viewWidth == 0) {
        	viewWidth = getResources().getDisplayMetrics().widthPixels;
        }

        
        // mapRect returns false when the matrix does not keep rectangles as rectangles; the
        // unmapped rect is then used.
        if(m.mapRect(bounds, original) == false) {
            bounds.set(original);
        }

        float curW = bounds.width();

        // A width of 1 px or less, as for a cleared image, skips scaling, which also avoids
        // dividing by a zero base width.
        if(curW > 1) 
        {
            final float baseSize = original.width();
            float scaleW = curW / baseSize;
            float scaleFactor = 0;
            
            // An image that is narrower than the view and shrunk below natural size is treated as
            // a full-screen fit.
            if(curW < (1 + viewWidth) && scaleW < 1) {
                fullScreen = true;
            }

            // A full-screen fit uses the smaller of the width and height ratios and never
            // enlarges. A 2000x1000 image in a 1000x800 view gets 0.5, applied as factor 0.5 from
            // natural size, while a smaller image goes back to scale 1. Differences within 0.01
            // are left alone.
            if(fullScreen) 
            {
                scaleW = viewWidth / baseSize;
                float scaleH = viewHeight / original.height();
               
                if(scaleW < scaleH)
                	scaleH = scaleW; 
                
                if(scaleH < 1) 
                {
                	float currentScale = curW / baseSize;
                	float delta = currentScale - scaleH;

                	if(delta > 0.01f || delta < -0.01f)
                	{
                		scaleFactor = scaleH / currentScale;
                		changed = true;
                	}
                } else {
                	float zoomScale = curW / baseSize;
                	if(zoomScale > 1.01f || zoomScale < 0.99f)
                	{
                		scaleFactor = 1 / zoomScale;
                		changed = true;
                	}
                }
            } else {
                if (scaleW < MIN_SCALE) {
                    scaleFactor = MIN_SCALE / scaleW; //scaleW到MIN_SCALE的缩放比例
                    changed = true;
                }
                else if (scaleW > MAX_SCALE) {
                    scaleFactor = MAX_SCALE / scaleW; //scaleW到MAX_SCALE的缩放比例
                    changed = true;
                }
            }
            
            if(changed) 
            {
                // Scales about the image's own centre; the translation below then positions it.
                m.postScale(scaleFactor, scaleFactor, bounds.centerX(), bounds.centerY());
                
                if(m.mapRect(bounds, original) == false) {
                    bounds.set(original);
                }
            }
        }

        final int imageHeight = (int)(bounds.height() + 0.5f);
        final int imageWidth = (int)(bounds.width() + 0.5f);
        
        float dx = 0;
        // An image narrower than the view is centred. A wider one has whichever edge leaves a gap
        // pulled in: left at 100 in a 1000 px view gives dx -100. Height follows the same rule.
        // viewWidth/2 is integer division.
        if(imageWidth <= viewWidth)
        	dx = viewWidth/2 - bounds.centerX();
        else if(bounds.left > 0)
        	dx = -bounds.left;
        else if(bounds.right < viewWidth)
        	dx = viewWidth - bounds.right;
        
        float dy = 0;
        if(imageHeight <= viewHeight)
        	dy = viewHeight/2 - bounds.centerY();
        else if(bounds.top > 0)
        	dy = -bounds.top;
        else if(bounds.bottom < viewHeight)
        	dy = viewHeight - bounds.bottom;
        
        // fitToScreen is remembered for resolveGesture. savedMatrix is updated so a gesture
        // starting now begins from the fitted matrix.
        fitToScreen = fullScreen;
        
	    m.postTranslate(dx, dy);
        savedMatrix.set(m);
        
		return changed;
	}

	

	/**
	 * Same checks as resolveGesture but without the direction test, so a second finger claims the
	 * gesture whenever the flag is free.
	 */
	private boolean acquireGestureLock() 
	{
		if(this.gestureBlocked) return false;
		
		if(this.gestureOwned) return true;
		
		if(TouchTracker.globalDragging)
		{
			this.gestureBlocked = true;
			return false;
		}
		
		
    	this.gestureOwned = true;
    	TouchTracker.globalDragging = true;
    	return true;
    
	}   
	
	public final void setImageBitmap(Bitmap b)
	{
		final Matrix m = matrix;
		
		m.reset();
		startDistance = 1;
		if(b != null) 
		{
			imageRect.set(0, 0, b.getWidth(), b.getHeight());
			// A new bitmap starts from the identity matrix. fitImage(true) then shrinks it to fit
			// or leaves it at natural size, centred in the view.
			fitImage(true);
		} else {
			imageRect.set(0, 0, 0, 0);
		}
		
		invalidate();
		bitmap = b;
	}

	
	@Override
public final boolean dispatchTouchEvent(MotionEvent event) 
{ 
   final Matrix m = this.matrix;
   int eventAction = event.getAction();
   float x = event.getX();
   float y = event.getY();

   switch (eventAction & MotionEvent.ACTION_MASK) {
   case MotionEvent.ACTION_DOWN: 
   {
   	   this.gestureBlocked = false;
   	   this.gestureOwned = false;
   	   
       savedMatrix.set(m );
       startPoint.set(x, y);
   
   
       // touchMode stays MODE_PRESSED after a plain tap, because ACTION_UP only acts on other
       // modes, so the next down can test for a double tap. Example with a 300 ms timeout: downs
       // at 1000 and 1200 ms refit the image and zero lastTapTime, so a third tap starts a new
       // pair.
       switch (this.touchMode) {
       case MODE_PRESSED:
       {
    	   long t = event.getDownTime();
    	   if(t - lastTapTime < doubleTapTimeout) {
    			   fitImage(true);
    			   lastTapTime = 0;
    			   invalidate();
    	   } else {
    		   lastTapTime = t;
    	   }
    	   break;
       }
       default:
       		this.lastTapTime = event.getDownTime();
	   		this.touchMode = MODE_PRESSED;
           break;
       }

       break;
   }
   case MotionEvent.ACTION_POINTER_UP: 
   {
	   // Lifting one of two fingers ends zooming, and the remaining finger does not drag until a
	   // new down.
	   this.touchMode = MODE_NONE;
	   break;
   }

   case MotionEvent.ACTION_UP: {
	   // Release refits with clamping unless the gesture was blocked.
	   if(this.touchMode != MODE_PRESSED)
	   {
		   if(this.gestureBlocked) break;
		   
		   this.touchMode = MODE_NONE;
		   
		   fitImage(false);
		   invalidate();
	   }
       break;
   }

   case MotionEvent.ACTION_POINTER_DOWN: {
	   
	   if(acquireGestureLock())
	   {
		   float x2 = event.getX(1);
		   float y2 = event.getY(1);
		   
		   float dx = x2 - x;
	       float dy = y2 - y;
	       startDistance = (float) Math.sqrt(dx * dx + dy * dy);
	       
	       // Fingers closer together than the touch slop are not treated as a pinch.
	       if(startDistance > touchSlop) {
	           savedMatrix.set(m);
	           
	           midPoint.set((x2 + x) / 2, (y2 + y) / 2);
	           this.touchMode = MODE_ZOOM;
	       } else {
	    	   this.touchMode = MODE_NONE;
	       }
	   }
       
       break;
   }
   case MotionEvent.ACTION_MOVE: {
	   // A refused gesture drops to MODE_NONE, so later moves in it do nothing.
	   if(!resolveGesture(event)) {
		   this.touchMode = MODE_NONE;
		   break;
	   }

	   switch (this.touchMode) 
       {
        case MODE_PRESSED: 
        {
        	PointF sp = this.startPoint;
        	
            float  dx = x - sp.x;
            float  dy = y - sp.y;
            float  length = (float) Math.sqrt(dx * dx + dy * dy);
            // The drag starts only past the slop. It then applies the whole offset from the down
            // point, so the image does not lag behind the finger.
            if(length > touchSlop) {
                this.touchMode = MODE_DRAG;
                
                m.set(savedMatrix );
                m.postTranslate(dx, dy);
                invalidate();
            }
            break;
        }
        
        case MODE_DRAG: {
        	PointF sp = this.startPoint;
        	
            m.set(savedMatrix );
            m.postTranslate(x - sp.x, y - sp.y);
            invalidate();
            break;
        }

        
        case MODE_ZOOM: {
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            float dx = x2 - x;
            float dy = y2 - y;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            
            m.set(savedMatrix);
            // Scale is relative to the pinch start and is applied to savedMatrix. Fingers moving
            // from 200 px to 300 px apart give 1.5, without compounding earlier moves.
            float s = distance / startDistance;
            PointF mp = this.midPoint;
            m.postScale(s, s, mp .x, mp .y);
            invalidate();
            break;
        }
        }
       break;
   }
   }
   // Every event reports handled and super is never called, so View's own touch handling and any
   // touch listeners are bypassed.
   return true;
}

@Override
protected final void onDraw(Canvas c) 
{
	if(bitmap != null)
		c.drawBitmap(bitmap, matrix,  paint);
}

@Override
protected final void onMeasure(int wspec, int hspec) 
{
	// Takes the spec sizes whatever the mode.
	setMeasuredDimension(MeasureSpec.getSize(wspec), MeasureSpec.getSize(hspec));
}



private static final int MODE_NONE = 0; 
private static final int MODE_PRESSED = 1;
private static final int MODE_DRAG = 2;
private static final int MODE_ZOOM = 3;

/**
 * Scale limits that fitImage applies after a free gesture, relative to the bitmap's natural size.
 */
private static final float MAX_SCALE = 5f; 
private static final float MIN_SCALE = 0.5f; 

private Paint paint = new Paint();
private Bitmap bitmap;

private final Matrix matrix = new Matrix();  
private final Matrix savedMatrix = new Matrix(); 
private final PointF startPoint =   new PointF(); 
private final PointF midPoint    =   new PointF(); 
private float startDistance;

private final int touchSlop;
private final int doubleTapTimeout;

private int touchMode;
private long lastTapTime;

private final RectF imageRect = new RectF();
private final RectF mappedImageRect;

private boolean gestureBlocked;
private boolean gestureOwned;
private boolean fitToScreen;

}
