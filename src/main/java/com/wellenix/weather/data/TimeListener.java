/*
 * Callbacks that TimeManager invokes on minute ticks or on clock changes.
 */
package com.wellenix.weather.data;

public interface TimeListener {
	public void onTimeIdle(TimeManager manager);
	public void onTimeChanged(TimeManager manager);
}
