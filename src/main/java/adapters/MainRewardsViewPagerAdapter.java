package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnovel.R;

import java.util.ArrayList;

/**
 * Pages of the rewards screen: the marketplace, then the rewards history. Titles are looked up by
 * page position, so the fragment list must follow that order.
 */
public class MainRewardsViewPagerAdapter extends FragmentPagerAdapter {

	private String[] tabsTitles;
	private ArrayList<Fragment> fragments;

	public MainRewardsViewPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);

		this.fragments = fragments;
		tabsTitles = new String[] { context.getString(R.string.marketplace), context.getString(R.string.my_rewards) };
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabsTitles[position];
	}

}
