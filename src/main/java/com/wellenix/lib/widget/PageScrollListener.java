package com.wellenix.lib.widget;

public interface PageScrollListener
{

	 /**
	  * Receives the position a dragged row started from and the position it was dropped at.
	  */
	 public void onPageScrolled(int fromPosition, int toPosition);
	
}
