/*
 * Shows the top-ten users of one category in a list. onCreate reads the category id and name from
 * intent extras and builds the views. A deep link whose scheme matches may then replace the id
 * with its "id" query parameter, after which the list loads. getTopTenList needs stored device
 * registration; it builds a top10list request with the API key and the user's access token. On a
 * "success" result it swaps in a new adapter holding the returned users and highlight colour.
 * Pull-to-refresh reruns the same load.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.TopTenListAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import asynctasks.GetTopTenUsersAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.RegisterDeviceResponse;
import models.RequestParams;
import models.TopTenCategoryDetailsResponse;
import models.TopTenUser;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class CategoryTopTenActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private ListView lvTopTen;
	private SwipeRefreshLayout srlTopTen;
	private ImageView ivBack;
	/**
	 * The id comes from the extras first and can be overridden by the deep link. The name comes
	 * only from the extras.
	 */
	private String categoryId, categoryName;
	private TextView tvCategoryName;
	private TopTenListAdapter topTenListAdapter;
	private ArrayList<TopTenUser> topTenUsers;
	/**
	 * Set by onRefresh and never cleared, so every load after the first pull runs without the
	 * blocking progress dialog.
	 */
	private boolean isPullToRefresh = false;
	private ProgressBar progressBar;
	private CoordinatorLayout coordinatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_top_ten);

		Intent intent = getIntent();
		if (intent.getExtras() != null && intent.getExtras().containsKey("SelectedCategoryId")) {
			categoryId = intent.getExtras().getString("SelectedCategoryId");

			Log.i(getClass().getSimpleName(), "category Id " + categoryId);
		}

		if (intent.getExtras() != null && intent.getExtras().containsKey("SelectedCategoryName")) {
			categoryName = intent.getExtras().getString("SelectedCategoryName");
		}

		// initLayout must run before setFonts, which styles tvCategoryName. handleDeepLink must
		// run before getTopTenList, so the request uses the final category id.
		initLayout();
		setFonts();
		handleDeepLink();
		getTopTenList();
	}

	private void setFonts() {
		if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			tvCategoryName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
		} else {
			tvCategoryName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
		}
	}

	private void handleDeepLink() {
		Uri data = this.getIntent().getData();

		if (data != null) {
			Utils.setCurrentDeepLink(data.toString());
		}

		// The deep-link log is saved only when online, but the id override applies even offline.
		if (data != null && data.getScheme().contains("solnovel")) {
			if (ConnectionController.isInternetConnected(this))
				Utils.checkAndSaveLog(this, getIntent());

			if (data.getQueryParameter("id") != null) {
				categoryId = data.getQueryParameter("id");
			}
		}
	}

	private void initLayout() {
		lvTopTen = (ListView) findViewById(R.id.lvTopTen);

		tvCategoryName = (TextView) findViewById(R.id.tvCategoryName);
		tvCategoryName.setText(categoryName);
		tvCategoryName.setTextColor(getResources().getColor(R.color.white));

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		srlTopTen = (SwipeRefreshLayout) findViewById(R.id.srlTopTen);
		// Pull-to-refresh stays disabled until getTopTenList has started its first request.
		srlTopTen.setEnabled(false);
		srlTopTen.setOnRefreshListener(this);

		topTenUsers = new ArrayList<TopTenUser>();
		// The footer spinner stays visible under the list until a successful response hides it. A
		// failed result leaves it showing.
		View footer = getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
		progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.cyan), PorterDuff.Mode.MULTIPLY);
		lvTopTen.addFooterView(footer);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	}

	private void getTopTenList() {
		DeviceController.getInstance(this);
		// Without registration data there is no API key, so the user is sent to LoginActivity
		// instead of loading.
		final RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

		if(registerDeviceResponse != null){
			final String apiKey = registerDeviceResponse.getApiKey();

			RequestParams topTenUsersParam = new RequestParams();
			// Start offset 0 requests the list from its beginning.
			topTenUsersParam.setStart(0);
			topTenUsersParam.setId(categoryId);
			topTenUsersParam.setApiKey(apiKey);
			topTenUsersParam.setEndPoint("top10list");
			topTenUsersParam.setAccessToken(UserController.getUser(this).getAccessToken());

			if (ConnectionController.isInternetConnected(this)) {
				ProgressDialog pd = null;
				if (!isPullToRefresh) {
					pd = UIUtils.showProgressDialog(this);
				}
				new GetTopTenUsersAsyncTask(this, pd) {
					@Override
					public void onResult(HttpResponse<TopTenCategoryDetailsResponse> categoriesResponse) {
						// Only a "success" result changes the screen. A fresh adapter replaces the
						// old one, so a refresh shows only the new users.
						if (categoriesResponse.getResult().equals("success")) {
							topTenUsers = categoriesResponse.getData().getTopTenUsers();
							topTenListAdapter = new TopTenListAdapter(CategoryTopTenActivity.this, topTenUsers, categoriesResponse.getData().getHighlightColor());
							lvTopTen.setAdapter(topTenListAdapter);
							progressBar.setVisibility(View.GONE);
							topTenListAdapter.notifyDataSetChanged();
						}
					}
				}.execute(topTenUsersParam);
				// execute returns at once, so the refresh indicator is cleared when the request
				// starts, not when its response arrives.
				srlTopTen.setRefreshing(false);
				srlTopTen.setEnabled(true);
			} else {
				// Offline, swipe is not re-enabled, so if the first load is offline
				// pull-to-refresh stays disabled.
				UIUtils.showSnackBar(CategoryTopTenActivity.this, coordinatorLayout, R.string.no_connection, R.string.ok);
				srlTopTen.setRefreshing(false);
			}
		}else {
			NavigationManager.openActivity(this, LoginActivity.class);
		}
	}

	@Override
	public void onItemClick(AdapterView<?>adapterView, View view, int position, long id){

	}

	@Override
	public void onRefresh() {
		// The indicator is set before loading. getTopTenList clears it again right after starting
		// the request, or right away when offline.
		isPullToRefresh = true;
		srlTopTen.setRefreshing(true);

		getTopTenList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
