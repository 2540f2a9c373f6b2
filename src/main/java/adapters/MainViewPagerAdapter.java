/*
 * Backs a tabbed ViewPager with list, map and crowd pages taken from a fragment list the caller
 * provides. Pages come straight from the list by position. Because getItemPosition reports every
 * page as gone, each notifyDataSetChanged makes the pager drop and request all pages again, so
 * fragments swapped into the list appear.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solnovel.R;

import java.util.ArrayList;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private String[] tabsTitles;
	private ArrayList<Fragment> fragments;

	public MainViewPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);

		this.context = context;

		this.fragments = fragments;
		// There are three titles, indexed by position, so the fragments list should hold at most
		// three entries.
		tabsTitles = new String[] { context.getString(R.string.list), context.getString(R.string.map),
				context.getString(R.string.crowd) };
	}

	/**
	 * Makes the pager recreate every page when the data set changes.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return getProperFragment(position);
	}

	private Fragment getProperFragment(int position) {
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
