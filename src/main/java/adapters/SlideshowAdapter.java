/*
 * Serves a fixed five-page slideshow, building a new SlideshowFragment per page and passing its
 * page index under "SlidePos".
 */
package adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ui.fragments.SlideshowFragment;

public class SlideshowAdapter extends FragmentPagerAdapter {
    /**
     * Positions therefore run 0 to 4; getItem itself does not check the index.
     */
    private static final int SLIDESHOEW_COUNT = 5;


    public SlideshowAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        SlideshowFragment slideshowFragment = new SlideshowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SlidePos",position);
        slideshowFragment.setArguments(bundle);
        return slideshowFragment;
    }

    @Override
    public int getCount() {
        return SLIDESHOEW_COUNT;
    }
}
