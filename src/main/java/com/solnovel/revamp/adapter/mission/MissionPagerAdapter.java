/*
 * Supplies the pages of a ViewPager: one tab title per facet string, and for positions 0 to 2 a
 * ListRevampFragment whose arguments carry the crowd id and a fixed title string. The page count
 * comes from the facets array, while getItem builds fragments only for those first three
 * positions. instantiateItem records whichever page fragment was most recently instantiated, and
 * getListRevampFragment hands that reference back.
 */
package com.solnovel.revamp.adapter.mission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.revamp.fragment.ListRevampFragment;

import ui.fragments.BaseFragment;

public class MissionPagerAdapter extends FragmentPagerAdapter {
    private ListRevampFragment listRevampFragment;
    /**
     * Facet strings serve both as the tab titles and as the page count, so every position the
     * pager asks about must index into this array.
     */
    private String[] facetsAdapter;
    private String crowdID;

    public MissionPagerAdapter(FragmentManager fm, String[] facets, String crowdID) {
        super(fm);
        this.facetsAdapter = facets;
        this.crowdID = crowdID;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return facetsAdapter[position];
    }

    @Override
    public int getCount() {
        return facetsAdapter.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Starts null so that a position outside 0 to 2 leaves it unset and setArguments is
        // skipped below.
        BaseFragment f = null;
        Bundle b = new Bundle();
        switch (position) {
            case 0: {
                f = new ListRevampFragment();
                b.putString("crowdID", crowdID);
                b.putString("someTitle", "LIST");
            }
            break;
            case 1: {
                f = new ListRevampFragment();
                b.putString("crowdID", crowdID);
                b.putString("someTitle", "Reviews");
            }
            break;
            case 2: {
                f = new ListRevampFragment();
                b.putString("crowdID", crowdID);
                b.putString("someTitle", "Videos");
            }
            break;
        }
        if (f != null) f.setArguments(b);

        return f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment only when it is that fragment's root view as returned
        // by getView.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses a fragment the FragmentManager already holds or calls
        // getItem, so the cast must hold on both paths.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                // Whichever of positions 0 to 2 is instantiated last overwrites this field, so it
                // need not be the page currently on screen.
                listRevampFragment = (ListRevampFragment) createdFragment;
                break;
            case 1:
                listRevampFragment = (ListRevampFragment) createdFragment;
                break;
            case 2:
                listRevampFragment = (ListRevampFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    ListRevampFragment getListRevampFragment() {
        return listRevampFragment;
    }
}
