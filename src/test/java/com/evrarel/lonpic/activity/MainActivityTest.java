package com.evrarel.lonpic.activity;

import android.support.v4.view.ViewPager;

import com.evrarel.lonpic.R;
import com.evrarel.lonpic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsThreeTemplatePages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pager.getChildCount());
    }
}
