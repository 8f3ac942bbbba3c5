/*
 * Finds a pager page's fragment in a FragmentManager by rebuilding, from this view's id and the
 * position, the tag that FragmentPagerAdapter gave it.
 */
package com.calraro.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that can look up the fragment its FragmentPagerAdapter made for a position.
 */
public class SmartViewPager extends ViewPager {

    public SmartViewPager(Context context) {
        super(context);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FragmentPagerAdapter adds its fragments with the tag "android:switcher:" + pager id + ":" +
     * position. Returns null while the fragment for position has not been made.
     */
    public Fragment getActiveFragment(FragmentManager fragmentManager, int position) {
        // Example: a pager with id 5 and position 2 looks up "android:switcher:5:2"; the manager
        // passed must be the one given to the adapter, or nothing is found.
        return fragmentManager.findFragmentByTag("android:switcher:" + getId() + ":" + position);
    }
}
