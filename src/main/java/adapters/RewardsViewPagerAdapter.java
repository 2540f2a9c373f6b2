package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the marketplace, in the caller's order: categories, brands, then rewards. The
 * marketplace moves between them with setCurrentItem.
 */
public class RewardsViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public RewardsViewPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);

		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
