/*
 * Supplies the profile pager's pages: getItem builds a new page for index 0, 1 or 2, passes it the
 * activity given to setActivity, and keeps a reference to the most recently built page for each
 * index so callers can reach it through getFragment1 to getFragment3. setActivity must run before
 * the pager asks for pages, or each page receives a null activity.
 */
package com.android.shoppy.helpers.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.fragment.ProfilePagerFragment;

/**
 * Fixed three-page pager. Every page is a ProfilePagerFragment and differs only by its
 * ARG_OBJECT argument.
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    private BaseFragmentActivity activity;
    /**
     * Each slot is overwritten whenever getItem builds that page again, for instance after the
     * pager drops and recreates it, and stays null until the first build.
     */
    private ProfilePagerFragment fragment1;
    private ProfilePagerFragment fragment2;
    private ProfilePagerFragment fragment3;

    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        if (index == 0) {
            //Create the first fragment
            fragment1 = new ProfilePagerFragment();
            fragment1.setActivity(activity);
            Bundle args = new Bundle();
            // Pages are numbered from 1: index 0 stores 1 and index 2 stores 3.
            args.putInt(ProfilePagerFragment.ARG_OBJECT, index + 1);
            // Our object is just an integer :-P
            fragment1.setArguments(args);
            return fragment1;
        } else if (index == 1) {
            fragment2 = new ProfilePagerFragment();
            fragment2.setActivity(activity);
            Bundle args = new Bundle();
            args.putInt(ProfilePagerFragment.ARG_OBJECT, index + 1);
            // Our object is just an integer :-P
            fragment2.setArguments(args);
            return fragment2;
        } else if (index == 2) {
            fragment3 = new ProfilePagerFragment();
            fragment3.setActivity(activity);
            Bundle args = new Bundle();
            args.putInt(ProfilePagerFragment.ARG_OBJECT, index + 1);
            // Our object is just an integer :-P
            fragment3.setArguments(args);
            return fragment3;
        }

        // Reached only for indices outside the three that getCount reports.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same 1-based numbering; position 1 gives "OBJECT 2".
        return "OBJECT " + (position + 1);
    }


    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public ProfilePagerFragment getFragment1() {
        return fragment1;
    }

    public void setFragment1(ProfilePagerFragment fragment1) {
        this.fragment1 = fragment1;
    }

    public ProfilePagerFragment getFragment2() {
        return fragment2;
    }

    public void setFragment2(ProfilePagerFragment fragment2) {
        this.fragment2 = fragment2;
    }

    public ProfilePagerFragment getFragment3() {
        return fragment3;
    }

    public void setFragment3(ProfilePagerFragment fragment3) {
        this.fragment3 = fragment3;
    }
}
