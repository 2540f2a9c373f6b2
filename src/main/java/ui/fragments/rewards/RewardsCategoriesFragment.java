/*
 * Shows the reward categories in a grid as the first page of the parent's pager. On creation the
 * visible page asks the parent to load categories, and the parent calls back into
 * displayCategories. A tap stores the category in the parent and opens its brands page. A scroll
 * listener lets pull-to-refresh start only while the grid is at its top, so swiping down mid-list
 * scrolls instead of reloading.
 */
package ui.fragments.rewards;

import adapters.RewardsCategoriesAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnovel.R;

import java.util.ArrayList;

import models.RewardCategory;
import models.RewardsCategories;
import models.RewardsResponse;

import ui.activity.MainRewardsActivity;

public class RewardsCategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private View rootView;
    private GridView gvCategoriesIcons;
    private SwipeRefreshLayout srlCategories;
    private RewardsCategoriesAdapter categoriesListAdapter;
    private RewardsCategories rewardsCategories;
    private ArrayList<RewardCategory> categories;

    private RewardsResponse.UserCredit userCredit;
    private MarketplaceFragment parentFragment;

    private CoordinatorLayout coordinatorLayout;

    private boolean isPullToRefresh = false;

    private MainRewardsActivity rewardsActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rewards_categories, container, false);
        rewardsActivity = (MainRewardsActivity) getActivity();
        initLayout();

        // Only the page currently marked menu-visible starts the load, so creating this page
        // off-screen sends no request.
        if (isMenuVisible()) {
            parentFragment.getCategoriesList(MarketplaceFragment.FRAGMENT_CATEGORIES, isPullToRefresh, srlCategories);
        }
        // When the view is rebuilt while this object still holds categories from an earlier load,
        // they are shown again after 200 ms. The call goes through displayCategories, which skips
        // duplicates.
        if (categories != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayCategories(categories);
                }
            }, 200);
        }

        handleDeepLink();
        return rootView;
    }

    private void handleDeepLink() {
    }

    private void initLayout() {
        gvCategoriesIcons = (GridView) rootView.findViewById(R.id.gvCategoriesIcons);
        gvCategoriesIcons.setOnItemClickListener(this);
        gvCategoriesIcons.setOnScrollListener(this);

        srlCategories = (SwipeRefreshLayout) rootView.findViewById(R.id.srlCategories);
        srlCategories.setColorSchemeResources(R.color.cyan, R.color.cyan, R.color.cyan, R.color.cyan);
        srlCategories.setEnabled(true);
        srlCategories.setOnRefreshListener(this);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match this.categories because the adapter is built on that same list.
        RewardCategory category = categories.get(position);
        parentFragment.setSelectedCategory(category);
        openCategoryBrandsFragments(category);
    }

    private void openCategoryBrandsFragments(RewardCategory category) {
        Bundle bundle = new Bundle();
        // The key must match the "Brands" key that openFragment checks, or the tap opens nothing.
        bundle.putSerializable("Brands", category.getBrands());
        parentFragment.openFragment(MarketplaceFragment.FRAGMENT_BRANDS, bundle);
    }

    @Override
    public void onRefresh() {
        isPullToRefresh = true;
        srlCategories.setRefreshing(true);
        if (parentFragment != null)
            parentFragment.getCategoriesList(MarketplaceFragment.FRAGMENT_CATEGORIES, isPullToRefresh, srlCategories);
    }

    /**
     * Merges rather than replaces: a category already held, judged by contains and so by
     * RewardCategory's equals, is skipped. Example: holding A and B, a result of B and C leaves A,
     * B, C, and A stays though the new load dropped it. Calls made before the grid exists are
     * ignored, and a new adapter is built each time over the merged list.
     */
    public void displayCategories(ArrayList<RewardCategory> categories) {
        if (gvCategoriesIcons != null) {
            isPullToRefresh = false;
            if (this.categories == null)
                this.categories = new ArrayList<>();
            for (RewardCategory rc : categories) {
                if (!this.categories.contains(rc))
                    this.categories.add(rc);
            }
            categoriesListAdapter = new RewardsCategoriesAdapter(getActivity(), this.categories);
            gvCategoriesIcons.setAdapter(categoriesListAdapter);
        }
    }

    public void setParentFragment(MarketplaceFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is only allowed while the grid is scrolled to the very top
        if (firstVisibleItem == 0) {
            // When the first row is only partly scrolled out, its top is above zero and the
            // enabled state is left as it was.
            if (gvCategoriesIcons.getChildAt(0) != null && gvCategoriesIcons.getChildAt(0).getTop() == 0) {
                srlCategories.setEnabled(true);
            }
        } else {
            srlCategories.setEnabled(false);
        }
    }
}
