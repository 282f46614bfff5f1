package com.wellenix.lib.widget;

public interface PageScrollListener
{

	 /**
	  * Receives a scroll offset and the index of the neighbouring page.
	  */
	 public void onPageScrolled(int offset, int neighboringPageIndex);
	
}
