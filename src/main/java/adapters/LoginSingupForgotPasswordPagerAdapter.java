/*
 * Supplies a ViewPager with fragments from a list the caller provides, and titles the pages with
 * the sign-in and sign-up strings. As a FragmentStatePagerAdapter it may destroy and rebuild
 * fragment state as pages leave the screen, and getItem just returns the list entry at that
 * position.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solnovel.R;

import java.util.ArrayList;

public class LoginSingupForgotPasswordPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private String[] titles;

	private ArrayList<Fragment> fragments;

	public LoginSingupForgotPasswordPagerAdapter(Context context, FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);

		this.context = context;

		this.fragments = fragments;
		// Titles are indexed by position and only two exist, so the list may hold at most two
		// fragments; position 2 would index past this array.
		titles = new String[] { context.getString(R.string.signin), context.getString(R.string.signup) };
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
		return titles[position];
	}

}
