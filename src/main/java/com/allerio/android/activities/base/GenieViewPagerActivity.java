package com.allerio.android.activities.base;

import android.support.v4.view.ViewPager;

import com.allerio.android.R;
import com.astuetz.PagerSlidingTabStrip;

/**
 * Base of the screens whose layout holds a pager (id pager) with a tab strip.
 */
public class GenieViewPagerActivity extends GenieBaseActivity {

    public ViewPager getViewPager() {
        return (ViewPager) findViewById(R.id.pager);
    }

    /**
     * The layout's tab strip, whatever its id.
     */
    public PagerSlidingTabStrip getTabPageIndicator() {
        return GenieActivityStaticMethods.findViewByClass(getWindow().getDecorView(), PagerSlidingTabStrip.class);
    }
}
