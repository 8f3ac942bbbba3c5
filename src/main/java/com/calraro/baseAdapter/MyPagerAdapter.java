/*
 * Supplies the fragments and tab titles of a three-page pager. TITLES sets both the page count and
 * the titles, while getItem maps positions to fragments on its own, so the two must be changed
 * together.
 */
package com.calraro.baseAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calraro.fragments.ContactsFragment;
import com.calraro.fragments.FavouriteFragment;
import com.calraro.fragments.RecentFragment;

/**
 * The three contact tabs: Recent at position 0, then Favourites and Contacts.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Recent", "Favourites", "Contacts"};

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position; any
        // position above 1 falls to ContactsFragment.
        switch (position) {
            case 0:
                return new RecentFragment();
            case 1:
                return new FavouriteFragment();
            default:
                return new ContactsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TITLES directly, so position must be 0 to 2.
        return TITLES[position];
    }
}
