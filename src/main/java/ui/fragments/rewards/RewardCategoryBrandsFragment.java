/*
 * Shows one category's brands in a grid. Tapping a brand records it as the parent's selection and
 * asks the parent to open the rewards page. Swiping down asks the parent to reload the categories
 * and redraw this page.
 */
package ui.fragments.rewards;

import adapters.BrandsAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnovel.R;

import java.util.ArrayList;

import models.Brand;

import ui.activity.MainRewardsActivity;

public class RewardCategoryBrandsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private GridView gvBrands;
    private SwipeRefreshLayout srlBrands;
    private BrandsAdapter brandsAdapter;
    private ArrayList<Brand> brands;
    private MarketplaceFragment parentFragment;
    private boolean isPullToRefresh;
    MainRewardsActivity mainRewardsActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reward_category_brands, container, false);
        mainRewardsActivity = (MainRewardsActivity) getActivity();
        initLayout();
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    private void initLayout() {
        gvBrands = (GridView) rootView.findViewById(R.id.gvBrands);
        gvBrands.setOnItemClickListener(this);

        srlBrands = (SwipeRefreshLayout) rootView.findViewById(R.id.srlBrands);
        srlBrands.setColorSchemeResources(R.color.cyan, R.color.cyan, R.color.cyan, R.color.cyan);
        srlBrands.setEnabled(true);
        srlBrands.setOnRefreshListener(this);

        // The adapter holds this same list object, so displayBrands refills it in place, keeping
        // the grid and the list in step.
        brands = new ArrayList<>();
        brandsAdapter = new BrandsAdapter(getActivity(), brands);
        gvBrands.setAdapter(brandsAdapter);
    }

    @Override
    public void onRefresh() {
        // The parent stores srlBrands and stops its spinner when the load finishes or finds no
        // connection.
        isPullToRefresh = true;
        srlBrands.setRefreshing(true);
        parentFragment.getCategoriesList(MarketplaceFragment.FRAGMENT_BRANDS, isPullToRefresh, srlBrands);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same list the adapter shows, so it maps straight to the tapped
        // Brand.
        Brand brand = brands.get(position);
        parentFragment.setSelectedBrand(brand);
        openRewardsFragment(brand);
    }

    private void openRewardsFragment(Brand brand) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedBrand", brand);
        parentFragment.openFragment(MarketplaceFragment.FRAGMENT_REWARDS, bundle);
    }

    /**
     * Clears then copies, so the grid shows exactly the given brands. It needs initLayout to have
     * run, as the list and adapter are created there.
     */
    public void displayBrands(ArrayList<Brand> brands) {
        this.brands.clear();
        this.brands.addAll(brands);
        brandsAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before any tap or refresh, since both go through the parent.
     */
    public void setParentFragment(MarketplaceFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
