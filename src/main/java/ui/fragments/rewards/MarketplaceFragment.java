/*
 * Hosts a three-page ViewPager of reward categories, a category's brands and a brand's rewards,
 * and the pages call back into it to navigate and reload. A page stores its selection here, then
 * calls openFragment, which fills the next page and switches the pager to it. Pull-to-refresh on
 * any page calls getCategoriesList, which reloads the whole category tree and uses the stored
 * selectedCategory and selectedBrand to redraw the page that asked. initLayout gives each child
 * this fragment as its parent right after creating it.
 */
package ui.fragments.rewards;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.RewardsViewPagerAdapter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import asynctasks.GetRewardsCategoriesAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Brand;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.RewardCategory;
import models.RewardsCategories;
import models.RewardsResponse;

import solnovel.utils.UIUtils;

import ui.activity.MainRewardsActivity;
import ui.fragments.BaseFragment;

public class MarketplaceFragment extends BaseFragment {

    /**
     * Sent as the request's start value, so each load asks for the list from its beginning.
     */
    private final int START_INDEX = 0;

    /**
     * FRAGMENT_BRANDS and FRAGMENT_REWARDS double as ViewPager page indexes and match the add
     * order in initLayout: categories 0, brands 1, rewards 2. FRAGMENT_CATEGORIES only tags a
     * refresh request here and is not used as a page index.
     */
    public static final int FRAGMENT_BRANDS = 1;
    public static final int FRAGMENT_REWARDS = 2;
    public static final int FRAGMENT_CATEGORIES = 3;

    private View rootView;
    private ProgressDialog progressDialog;
    private Handler handler;

    private RewardsViewPagerAdapter rewardsViewPagerAdapter;
    private ArrayList<Fragment> fragments;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout coordinatorLayout;

    RewardCategoryBrandsFragment rewardCategoryBrandsFragment;
    RewardsFragment rewardsFragment;
    RewardsCategoriesFragment rewardsCategoriesFragment;

    private RewardsCategories rewardsCategories;
    private ArrayList<RewardCategory> categories;

    /**
     * Set by the child pages just before they navigate, so a later refresh can find the same
     * category and brand by id in the newly loaded data.
     */
    private Brand selectedBrand;
    private RewardCategory selectedCategory;
    /**
     * True while a swipe drives the load, which suppresses the progress dialog because the swipe
     * spinner already shows progress.
     */
    private boolean isPullToRefresh;

    private ViewPager vpRewards;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_marketplace, container, false);
        // Created on the main thread, so the delayed page switches in openFragment run on the UI
        // thread.
        handler = new Handler();
        initLayout();
        return rootView;
    }

    private void initLayout() {
        vpRewards = (ViewPager) rootView.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        rewardCategoryBrandsFragment = new RewardCategoryBrandsFragment();
        rewardsCategoriesFragment = new RewardsCategoriesFragment();
        rewardsFragment = new RewardsFragment();

        rewardCategoryBrandsFragment.setParentFragment(this);
        rewardsCategoriesFragment.setParentFragment(this);
        rewardsFragment.setParentFragment(this);

        fragments.add(rewardsCategoriesFragment);
        fragments.add(rewardCategoryBrandsFragment);
        fragments.add(rewardsFragment);

        rewardsViewPagerAdapter = new RewardsViewPagerAdapter(getActivity(), getChildFragmentManager(), fragments);
        vpRewards.setAdapter(rewardsViewPagerAdapter);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
    }

    /**
     * Fills the target page before switching to it. For FRAGMENT_BRANDS the bundle must hold a
     * Brand list under "Brands", or nothing happens; for FRAGMENT_REWARDS it reads a Brand under
     * "SelectedBrand". Any other value is ignored, and the bundle must be non-null.
     */
    public void openFragment(int fragment, Bundle bundle) {
        if (fragment == FRAGMENT_BRANDS && bundle.containsKey("Brands")) {
            ArrayList<Brand> brands = (ArrayList<Brand>) bundle.getSerializable("Brands");
            rewardCategoryBrandsFragment.displayBrands(brands);
            // The switch is posted 20 ms later rather than done inline, so it runs on a later
            // message after the list has been handed over.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vpRewards.setCurrentItem(FRAGMENT_BRANDS, true);
                }
            }, 20);
        } else if (fragment == FRAGMENT_REWARDS) {
            rewardsFragment.displayRewards((Brand) bundle.getSerializable("SelectedBrand"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vpRewards.setCurrentItem(FRAGMENT_REWARDS, true);
                }
            }, 20);
        }
    }

    /**
     * Reloads the full category tree and redraws the page named by fragment. No request is made
     * when no registered-device data is stored. Offline, the swipe indicator is stopped and a
     * no-connection snackbar is shown instead.
     */
    public void getCategoriesList(int fragment, boolean pullToRefresh, final SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.isPullToRefresh = pullToRefresh;

        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams categoriesParams = new RequestParams();
            categoriesParams.setStart(START_INDEX);
            categoriesParams.setApiKey(apiKey);
            categoriesParams.setEndPoint("rewards_categories");
            categoriesParams.setAccessToken(UserController.getUser(getActivity()).getAccessToken());

            if (ConnectionController.isInternetConnected(getActivity())) {
                // A dialog is shown only for a non-swipe load; on pull-to-refresh the existing
                // progressDialog field, possibly null, is passed to the task.
                if (!isPullToRefresh)
                    progressDialog = UIUtils.showProgressDialog(getActivity());

                GetRewardsCategoriesAsyncTask task = new GetRewardsCategoriesAsyncTask(getActivity(), progressDialog) {
                    @Override
                    public void onResult(HttpResponse<RewardsCategories> categoriesResponse) {
                        isPullToRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        // Only a result of exactly "success" updates anything; any other result
                        // just ends the refresh.
                        if (categoriesResponse.getResult().equals("success")) {
                            RewardsResponse.UserCredit userCredit = categoriesResponse.getData().getUserCredit();

                            // getActivity can be null if the fragment was detached while the
                            // request ran, so it is checked before the activity is asked to show
                            // credit.
                            if (((MainRewardsActivity) getActivity()) != null)
                                ((MainRewardsActivity) getActivity()).showUserCreditAndHistoryCount(userCredit);

                            rewardsCategories = categoriesResponse.getData();
                            categories = rewardsCategories.getCategories();
                            // Example: for FRAGMENT_CATEGORIES the grid gets all categories, and
                            // when more than one came back the brands page is pre-filled with the
                            // first category's brands.
                            if (fragment == FRAGMENT_CATEGORIES) {
                                rewardsCategoriesFragment.displayCategories(categories);
                                if (categories.size() > 1)
                                    rewardCategoryBrandsFragment.displayBrands(categories.get(0).getBrands());
                            } else if (fragment == FRAGMENT_BRANDS) {
                                // Without a selected category the brands page is left unchanged;
                                // otherwise the category with the same id is found and its fresh
                                // brand list shown.
                                if (selectedCategory != null) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        if (selectedCategory.getId().equals(categories.get(i).getId())) {
                                            rewardCategoryBrandsFragment.displayBrands(categories.get(i).getBrands());
                                            break;
                                        }
                                    }
                                }
                            } else if (fragment == FRAGMENT_REWARDS) {
                                // Finds the selected category by id, then the selected brand
                                // inside it by id, and shows rewards for the newly loaded Brand
                                // object. This path reads selectedCategory's id, so a category
                                // must already be selected.
                                if (selectedBrand != null) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        RewardCategory rewardCategory = categories.get(i);
                                        if (selectedCategory.getId().equals(rewardCategory.getId())) {
                                            for (int j = 0; j < rewardCategory.getBrands().size(); j++) {
                                                if (selectedBrand.getId().equals(rewardCategory.getBrands().get(j).getId())) {
                                                    rewardsFragment.displayRewards(rewardCategory.getBrands().get(j));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Coachmarks are forwarded only when the response carries at least
                            // one.
                            if (categoriesResponse.getCoachmarks() != null && categoriesResponse.getCoachmarks().size() >= 1) {
                                if (((MainRewardsActivity) getActivity()) != null) {
                                    ((MainRewardsActivity) getActivity()).showCoachmarks(categoriesResponse.getCoachmarks());
                                }
                            }
                        }
                    }
                };
                task.execute(categoriesParams);
            } else {
                isPullToRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                UIUtils.showSnackBar(getActivity(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    public void setSelectedCategory(RewardCategory selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setSelectedBrand(Brand selectedBrand) {
        this.selectedBrand = selectedBrand;
    }

    public ViewPager getVpRewards() {
        return vpRewards;
    }
}
