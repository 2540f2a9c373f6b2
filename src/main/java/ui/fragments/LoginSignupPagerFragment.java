/*
 * Shows a two-page pager, login first and sign-up second, linked to a TabLayout. onCreateView
 * builds the page list, then the adapter and pager, then the tabs. setupTabHost must follow
 * initLayout because the tabs are built from the pager's adapter.
 */
package ui.fragments;

import adapters.LoginSingupForgotPasswordPagerAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class LoginSignupPagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAB_LOGIN_ID = "LOGIN";
    private static final String TAB_SIGNUP_ID = "SIGNUP";

    private View rootView;
    private TabLayout tabLayout;

    private ArrayList<Fragment> fragments;

    private ViewPager vpLoginSignup;
    private LoginSingupForgotPasswordPagerAdapter loginSingupPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_signup_pager, container, false);
        // The adapter is given this list: the login page, then the sign-up page.
        fragments = new ArrayList<>();
        fragments.add(new LoginFragment());
        fragments.add(new SignupFragment());
        initLayout();
        setupTabHost();
        return rootView;
    }

    private void initLayout(){
        // The child fragment manager is used because the pages live inside this fragment.
        loginSingupPagerAdapter = new LoginSingupForgotPasswordPagerAdapter(getActivity(), getChildFragmentManager(), fragments);
        vpLoginSignup = (ViewPager) rootView.findViewById(R.id.vpLoginSignup);
        vpLoginSignup.setAdapter(loginSingupPagerAdapter);
        vpLoginSignup.setOnPageChangeListener(this);
    }

    private void setupTabHost(){

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(vpLoginSignup);

        // Reaches into TabLayout's own views: child 0 holds the tab views, and child 1 of the
        // first tab is cast to TextView, so this depends on the support library's tab layout.
        LinearLayout llTabs = (LinearLayout) tabLayout.getChildAt(0);


        // Both branches set the MEDIUM typeface, on the first tab's text only; the second tab
        // keeps its default typeface.
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")){
            TextView tvLogin = (TextView) ((LinearLayout)llTabs.getChildAt(0)).getChildAt(1);
            tvLogin.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        }else{
            TextView tvLogin = (TextView) ((LinearLayout)llTabs.getChildAt(0)).getChildAt(1);
            tvLogin.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        vpLoginSignup.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
