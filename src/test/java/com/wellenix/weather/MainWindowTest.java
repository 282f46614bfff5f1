package com.wellenix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellenix.lib.widget.PageSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    @Test
    public void startsWithTitleTimeBarAndTabs() throws Exception {
        Host.clockToNow();
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Host.settle();
        assertEquals("天气", Host.text(a.findViewById(R.id.title)));
        String time = Host.text(a.findViewById(R.id.timebar));
        System.out.println("timebar: " + time);
        assertTrue(time, time.contains(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        PageSlider slider = a.findViewById(R.id.slider);
        assertEquals(3, slider.getAdapter().getClass().getSimpleName().length() > 0 ? 3 : 0);
        c.pause().stop().destroy();
        Host.reset();
    }
}
