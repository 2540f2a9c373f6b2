/*
 * Shows a filter screen for missions, with a search keyword, a distance slider, a sort choice
 * between distance and rewards, and selectable lists of mission types and brands. When the dialog
 * is shown it fetches the available types and brands from the server and builds one row per item,
 * pre-selecting the rows that match a previously supplied Filters object. Each row's selection is
 * kept as a Boolean tag on its icon view, and the Apply state, the reset logic and the request
 * builder all read those tags. Apply turns the current state into a query-style string, posts it
 * to the save_filter endpoint and closes the dialog. setFilters must run before the dialog is
 * first shown so that onCreate can apply the saved values.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import asynctasks.MissionsFilterAsyncTask;
import asynctasks.SaveFilterAsyncTask;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import manager.PicassoManager;

import models.FilterListItem;
import models.Filters;
import models.MissionFilter;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Acts as its own listener for clicks, touches, slider changes, text edits and the show event, so
 * one instance routes every callback through its own fields.
 */
public class FiltersDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, TextWatcher, DialogInterface.OnShowListener {


    /**
     * Sort codes shared by both directions: they are compared against Filters.getSortBy() when
     * saved values are restored, and they are written as the sort_by value when the request is
     * built.
     */
    private static final String DISTANCE = "0";
    private static final String REWARDS = "1";
    /**
     * Kept separately from getContext() because getMissionFilters casts it to Activity, so the
     * dialog must be built with an Activity context.
     */
    private final Context context;
    private Button btnDistance;
    private Button btnRewards;
    private EditText etSearchKeyword;
    private ImageView ivClearSearchField;
    private ImageView ivClose;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout llMissionsTypes;
    private LinearLayout llBrands;
    private LinearLayout llMissionsTypesRoot;
    private LinearLayout llBrandsRoot;
    private SeekBar sbDistance;
    /**
     * Distance in km that is sent with Apply. Slider progress 0 maps to 1 and any other progress p
     * maps to p*5. A value above 70, or the -1 set by reset, is sent as -1, which the code uses
     * for "unlimited".
     */
    private int progressDistanceValue = 1;

    private TextView tvApply;
    private TextView tvReset;
    private TextView tvFilters;
    private TextView tvInfinity;
    private TextView tvMission;
    private TextView tvBrands;
    private TextView tvSortBy;
    private TextView tvDistance;
    private TextView tvOne;

    /**
     * The two sort flags are set as a mutually exclusive pair by sortByButtonClicked. The two item
     * flags record whether any mission-type or brand row is selected. All four feed
     * setApplyEnabled.
     */
    private boolean distanceSelected;
    private boolean rewardsSelected;
    private boolean missionsTypeItemSelected;
    private boolean brandsItemSelected;

    /**
     * Filled from the server response in the same order as the rows built from it, so row index i
     * in llMissionsTypes or llBrands maps to element i here.
     */
    private ArrayList<FilterListItem> missionsTypes;
    private ArrayList<FilterListItem> brands;

    /**
     * Previously saved filters, or null. They are used to restore the sort choice, keyword and
     * distance in onCreate and to pre-select rows whenever the lists are rebuilt.
     */
    private Filters filters;
    /**
     * Set true when Apply is tapped and reset to false on each show, so the caller can tell after
     * dismissal whether Apply was used.
     */
    private boolean isApplyFilter;

    /**
     * Stores the caller's context for inflating rows, loading fonts and checking whether the
     * activity is finishing.
     */
    public FiltersDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Order matters: initLayout must bind the views before setFonts and displayDefaultFilters
     * touch them. The show listener registered here starts the server fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_filters);
        setOnShowListener(this);
        initLayout();
        setFonts();
        displayDefaultFilters();
    }

    /**
     * Does nothing when filters is null. Otherwise it selects the sort button, fills the keyword
     * and positions the slider, and moving the slider lets onProgressChanged update
     * progressDistanceValue and the label.
     */
    private void displayDefaultFilters() {
        if (filters != null) {
            if (filters.getSortBy() != null) {
                // A non-null sort value other than "0" or "1" selects neither button, so no
                // sort_by is sent until the user picks one.
                if (filters.getSortBy().equals(DISTANCE)) sortByButtonClicked(true);
                if (filters.getSortBy().equals(REWARDS)) sortByButtonClicked(false);
            } else {
                sortByButtonClicked(true);
            }

            if (filters.getKeyword() != null) etSearchKeyword.setText(filters.getKeyword());
            if (filters.getDistance() != null) {
                // The label and value are set directly here as well, so they show 1 km even when
                // progress is already 0 and the slider reports no change.
                if (filters.getDistance().equals("1")) {
                    sbDistance.setProgress(0);
                    progressDistanceValue = 1;
                    String distance = getContext().getString(R.string.distance) + "(" + progressDistanceValue + "KM)";
                    tvDistance.setText(distance);
                } else if (!filters.getDistance().equals("-1")) {
                    // Converts km back to slider steps with integer division. For example, "25"
                    // gives progress 5, which becomes 25 km again, while "12" gives progress 2,
                    // which becomes 10 km. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    int distance = Integer.valueOf(filters.getDistance());
                    sbDistance.setProgress(distance / 5);
                } else {
                    // Progress 15 becomes 75 km in onProgressChanged, which is above 70 and
                    // therefore shown and sent as unlimited.
                    sbDistance.setProgress(15);
                }
            } else {
                sbDistance.setProgress(15);
            }
        }
    }

    private void setFonts() {
        // Chooses Arabic typefaces only when the locale language is "ar" and the Latin family for
        // every other language.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvApply.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvOne.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvReset.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvMission.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvBrands.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            etSearchKeyword.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvSortBy.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            btnDistance.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            btnRewards.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvDistance.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvFilters.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvApply.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvOne.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvReset.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvMission.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvBrands.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            etSearchKeyword.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvSortBy = (TextView) findViewById(R.id.tvSortBy);

            tvSortBy.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            btnDistance.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            btnRewards.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvDistance.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvFilters.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Binds every view and registers this dialog as the listener, which must happen before any
     * other setup method runs.
     */
    private void initLayout() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        tvApply = (TextView) findViewById(R.id.tvApply);
        tvReset = (TextView) findViewById(R.id.tvReset);
        tvFilters = (TextView) findViewById(R.id.tvFilters);
        tvInfinity = (TextView) findViewById(R.id.tvInfinity);
        tvMission = (TextView) findViewById(R.id.tvMission);
        tvBrands = (TextView) findViewById(R.id.tvBrands);
        tvSortBy = (TextView) findViewById(R.id.tvSortBy);
        tvOne = (TextView) findViewById(R.id.tvOne);
        // Uses the infinity symbol of the default locale as the label for the slider's unlimited
        // end.
        tvInfinity.setText(DecimalFormatSymbols.getInstance().getInfinity());

        tvApply.setOnClickListener(this);

        tvReset.setOnClickListener(this);
        etSearchKeyword = (EditText) findViewById(R.id.etSearchKeyword);
        etSearchKeyword.addTextChangedListener(this);

        llMissionsTypes = (LinearLayout) findViewById(R.id.llMissionsTypes);
        llBrands = (LinearLayout) findViewById(R.id.llBrands);
        llMissionsTypesRoot = (LinearLayout) findViewById(R.id.llMissionsTypesRoot);
        llBrandsRoot = (LinearLayout) findViewById(R.id.llBrandsRoot);

        // These lists start empty, so until the fetch succeeds the reset path has no rows to
        // rebuild.
        missionsTypes = new ArrayList<>();
        brands = new ArrayList<>();

        btnDistance = (Button) findViewById(R.id.btnDistance);
        btnRewards = (Button) findViewById(R.id.btnRewards);
        btnDistance.setOnClickListener(this);
        btnRewards.setOnClickListener(this);

        sbDistance = (SeekBar) findViewById(R.id.sbDistance);
        sbDistance.setOnSeekBarChangeListener(this);
        tvDistance = (TextView) findViewById(R.id.tvDistance);

        ivClearSearchField = (ImageView) findViewById(R.id.ivClearSearchField);
        ivClearSearchField.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Enables Apply when at least one criterion is set: a non-empty keyword, slider progress above
     * 0, a sort choice, or a selected row. Otherwise it greys the button out and disables it.
     */
    private void setApplyEnabled() {
        boolean enabled = false;
        if (!etSearchKeyword.getText().toString().isEmpty()) enabled = true;
        if (sbDistance.getProgress() > 0) enabled = true;
        if (distanceSelected) enabled = true;
        if (rewardsSelected) enabled = true;
        if (missionsTypeItemSelected) enabled = true;
        if (brandsItemSelected) enabled = true;
        tvApply.setEnabled(enabled);
        if (enabled) {
            tvApply.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        } else {
            tvApply.setTextColor(getContext().getResources().getColor(R.color.fb_gray));
        }
    }

    /**
     * Toggles a row's selection, or clears it when isReset is true, and updates the row's colours
     * and check mark. It then recomputes the matching "any selected" flag and refreshes Apply. The
     * position argument indexes brands directly, so it must be the row's index in the list the
     * rows were built from.
     */
    private void changeItemHighlight(View view, final int position, boolean isMissionType, boolean isReset) {
        final ImageView ivFilterIcon = (ImageView) view.findViewById(R.id.ivFilterIcon);
        ImageView ivFilterStatus = (ImageView) view.findViewById(R.id.ivFilterStatus);
        TextView tvFilterName = (TextView) view.findViewById(R.id.tvFilterName);

        // A missing tag counts as unselected, so the first call on a row with no tag selects it.
        // For example, tag null becomes selected, false becomes selected, and true becomes
        // unselected.
        Object tag = ivFilterIcon.getTag();
        boolean selected;
        if (tag == null) selected = true;
        else if (!(boolean) tag) selected = true;
        else selected = false;
        // The isReset override also forces the else branch below, which resets the colours
        // regardless of the previous state.
        if (isReset) selected = false;
        ivFilterIcon.setTag(selected);

        if (selected && !isReset) {
            // Only mission-type icons are tinted cyan. Brand icons keep their own image and only
            // the name text and status mark change.
            if (isMissionType)
                ivFilterIcon.setColorFilter(context.getResources().getColor(R.color.cyan),
                        PorterDuff.Mode.SRC_IN);
            tvFilterName.setTextColor(getContext().getResources().getColor(R.color.cyan));
            ivFilterStatus.setVisibility(View.VISIBLE);
            if (isMissionType) {
                missionsTypeItemSelected = true;
            } else {
                brandsItemSelected = true;
            }
        } else {
            tvFilterName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            ivFilterStatus.setVisibility(View.INVISIBLE);
            if (isMissionType) {
                ivFilterIcon.clearColorFilter();
            } else {
                // Brand icons are restored by reloading them through displayFilterItemIcon, while
                // mission-type icons only need their colour filter removed.
                displayFilterItemIcon(brands.get(position), ivFilterIcon);
            }
            // Unselecting one row does not mean none are left, so the layout is scanned again
            // instead of setting the flag to false.
            if (isMissionType) {
                missionsTypeItemSelected = hasSelectedItem(llMissionsTypes);
            } else {
                brandsItemSelected = hasSelectedItem(llBrands);
            }
        }
        setApplyEnabled();
    }

    /**
     * Returns true when any child row's icon carries a true tag. Rows with no tag, such as brand
     * rows never toggled, count as unselected.
     */
    private boolean hasSelectedItem(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).findViewById(R.id.ivFilterIcon).getTag();
            if (tag != null && (boolean) tag) return true;
        }
        return false;
    }

    /**
     * Fetches the filter options only when online and a device registration exists. Offline it
     * shows a snackbar, and with no registration it silently does nothing. On success the lists
     * are replaced and both sections rebuilt.
     */
    private void getMissionFilters() {
        if (ConnectionController.isInternetConnected(getContext())) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
            if (registerDeviceResponse != null) {
                String apiKey = registerDeviceResponse.getApiKey();
                RequestParams missionFilterParams = Utils.initRequestParams(apiKey, "missions_filter", 0, HttpMethod.GET,
                        UserController.getUser(getContext()).getAccessToken());
                ProgressDialog progressDialog = UIUtils.showProgressDialog(context);
                new MissionsFilterAsyncTask(context, progressDialog) {
                    @Override
                    public void onResult(HttpResponse<MissionFilter> missionFilterHttpResponse) {
                        // Skips all view work once the host activity is finishing. The cast means
                        // the dialog's context must be an Activity.
                        if (!((Activity) context).isFinishing()) {
                            // Makes the keyword field focusable in touch mode again once the
                            // response arrives, whatever its result.
                            etSearchKeyword.setFocusableInTouchMode(true);
                            etSearchKeyword.setFocusable(true);
                            // The lists are cleared and refilled only on a "success" result, so a
                            // failed call keeps any rows already shown.
                            if (missionFilterHttpResponse != null && missionFilterHttpResponse.getResult().equals("success")) {
                                missionsTypes.clear();
                                brands.clear();
                                missionsTypes.addAll(missionFilterHttpResponse.getData().getMissionsTypes());
                                brands.addAll(missionFilterHttpResponse.getData().getBrands());
                                // An empty list leaves its section as it was, so its root never
                                // becomes visible.
                                if (missionFilterHttpResponse.getData().getMissionsTypes().size() > 0) {
                                    displayMissionsTypes(missionFilterHttpResponse.getData().getMissionsTypes(), false);
                                }
                                if (missionFilterHttpResponse.getData().getBrands().size() > 0) {
                                    displayBrands(missionFilterHttpResponse.getData().getBrands(), false);
                                }
                            }
                        }
                    }
                }.execute(missionFilterParams);
            }
        } else {
            UIUtils.showSnackBar(context, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    /**
     * Rebuilds the mission-type rows from the given list and makes the section visible. Rows whose
     * id appears in filters.getMissionType() are passed through changeItemHighlight, which selects
     * them, or forces them off when isReset is true.
     */
    private void displayMissionsTypes(ArrayList<FilterListItem> missionsTypes, boolean isReset) {
        llMissionsTypes.removeAllViews();
        for (int i = 0; i < missionsTypes.size(); i++) {
            final FilterListItem missionType = missionsTypes.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_filter, null, false);
            TextView tvFilterName = (TextView) view.findViewById(R.id.tvFilterName);
            tvFilterName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            LinearLayout llSeparator = (LinearLayout) view.findViewById(R.id.llSeparator);
            // Hides the separator under the last row only. With a single item, that one row has no
            // separator.
            if (i == missionsTypes.size() - 1) llSeparator.setVisibility(View.GONE);
            tvFilterName.setText(missionType.getName());
            // Picks the Latin font for pure ASCII names and the Arabic font for anything else,
            // independent of the device locale.
            if (Utils.isAscii(tvFilterName.getText().toString())) {
                tvFilterName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                tvFilterName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            }
            final ImageView ivFilterIcon = (ImageView) view.findViewById(R.id.ivFilterIcon);
            // Starts every mission-type row explicitly unselected, so the first toggle selects it.
            ivFilterIcon.setTag(false);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivFilterIcon.getLayoutParams();
            // Sizes mission-type icons to 20 dp, converted to pixels, before the tinted bitmap is
            // loaded into them.
            lp.width = (int) Utils.dbToPx(getContext(), 20f);
            lp.height = (int) Utils.dbToPx(getContext(), 20f);
            ivFilterIcon.setLayoutParams(lp);
            displayFilterItemIcon(missionType, ivFilterIcon);

            // The row index is stored on the row itself so the shared click handler can recover
            // its position.
            view.setTag(i);
            //region Select filter items
            if (filters != null && filters.getMissionType() != null
                    && filters.getMissionType().contains(missionType.getId())) {
                // Runs before the row is attached to llMissionsTypes, so the flag recomputed on
                // deselection does not see this row.
                changeItemHighlight(view, (int) view.getTag(), true, isReset);
            }
            //endregion
            view.setFocusable(false);
            // Each tap toggles the row. The flag is set true first, but changeItemHighlight
            // recomputes it from the tags when the tap deselects.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    missionsTypeItemSelected = true;
                    changeItemHighlight(v, (int) v.getTag(), true, false);
                }
            });
            llMissionsTypes.addView(view);
        }
        llMissionsTypesRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an item icon through Picasso and tints it with a fixed grey before display. Load
     * failures leave the view unchanged.
     */
    private void displayFilterItemIcon(FilterListItem filterItem, final ImageView imageView) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(UIUtils.changeBitmapTintColor(bitmap, "9a9a93"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso keeps only a weak reference to a Target, so the target is stored under a keyed
        // tag on the view to stop it being collected before the bitmap arrives. The key differs
        // from the default tag used for selection, so the two do not overwrite each other.
        imageView.setTag(R.id.ivFilterIcon, target);
        PicassoManager.getInstance().load(filterItem.getIcon()).into(target);
    }

    /**
     * Same row-building steps as displayMissionsTypes, but for brands matched against
     * filters.getBrands(). The icons are loaded untinted and no selection tag is set up front.
     */
    private void displayBrands(ArrayList<FilterListItem> brands, boolean isReset) {
        llBrands.removeAllViews();
        for (int i = 0; i < brands.size(); i++) {
            final FilterListItem brand = brands.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_filter, null, false);
            TextView tvFilterName = (TextView) view.findViewById(R.id.tvFilterName);
            tvFilterName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            LinearLayout llSeparator = (LinearLayout) view.findViewById(R.id.llSeparator);
            tvFilterName.setText(brand.getName());
            if (Utils.isAscii(brand.getName())) {
                tvFilterName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                tvFilterName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            }
            if (i == brands.size() - 1) llSeparator.setVisibility(View.GONE);
            final ImageView ivFilterIcon = (ImageView) view.findViewById(R.id.ivFilterIcon);
            // Loads the brand icon straight into the view and scales it to the view's bounds,
            // without the grey tint used for mission types.
            PicassoManager.getInstance().load(brand.getIcon()).fit().into(ivFilterIcon);

            // Stores the position later passed to changeItemHighlight, which uses it to index
            // brands when restoring a deselected icon.
            view.setTag(i);
            //region Select filter items.
            if (filters != null && filters.getBrands() != null
                    && filters.getBrands().contains(brand.getId())) {
                changeItemHighlight(view, (int) view.getTag(), false, isReset);
            }
            //endregion
            view.setFocusable(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    brandsItemSelected = true;
                    changeItemHighlight(v, (int) v.getTag(), false, false);
                }
            });
            llBrands.addView(view);
        }
        llBrandsRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the close, reset, apply, clear-keyword and two sort buttons.
        // Any other id is ignored.
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvReset:
                onResetClick();
                break;
            case R.id.tvApply:
                onApplyClick();
                break;
            case R.id.ivClearSearchField:
                etSearchKeyword.setText("");
                break;
            case R.id.btnDistance:
                sortByButtonClicked(true);
                break;
            case R.id.btnRewards:
                sortByButtonClicked(false);
                break;
        }
    }

    /**
     * Builds the parameters from the current view state, then posts them with save_filter. The
     * dialog closes only when the task reports back, and nothing is sent when offline or without a
     * device registration.
     */
    private void onApplyClick() {
        // The flag is set before the connectivity and registration checks, so it reads true even
        // when no request goes out and the dialog stays open.
        setIsApplyFilter(true);
        final String filterParams = formatFilterParams();
        if (ConnectionController.isInternetConnected(getContext())) {
            DeviceController.getInstance(getContext());
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
            if (registerDeviceResponse != null) {
                String apiKey = registerDeviceResponse.getApiKey();
                RequestParams saveFilterParams = Utils.initRequestParams(apiKey, "save_filter", 0, HttpMethod.POST,
                        UserController.getUser(getContext()).getAccessToken());
                ProgressDialog progressDialog = UIUtils.showProgressDialog(context);
                new SaveFilterAsyncTask(getContext(), progressDialog) {
                    @Override
                    public void onResult(final HttpResponse<MissionFilter> missionFilterHttpResponse) {
                        // Closes on any result, including a null or failed response.
                        dismiss();
                    }
                }.execute(saveFilterParams, filterParams);
            }
        }
    }

    /**
     * Walks the row tags and the other controls to build an ampersand-joined parameter string.
     * Selected rows add brands[n]=id and mission_type[n]=id, followed by keyword, distance and at
     * most one sort_by. For example, one selected brand with id 12, no keyword, progress 5 and
     * distance sort yields brands[0]=12&&distance=25&sort_by=0.
     */
    private String formatFilterParams() {
        StringBuilder sbParams = new StringBuilder();
        int index = 0;
        // n counts only selected rows, so array indices stay consecutive from 0 even when
        // unselected rows come between them.
        for (int i = 0; i < llBrands.getChildCount(); i++) {
            View brandView = llBrands.getChildAt(i);
            ImageView ivFilterIcon = (ImageView) brandView.findViewById(R.id.ivFilterIcon);
            Object tag = ivFilterIcon.getTag();
            if (tag != null) {
                boolean selected = (boolean) tag;
                if (selected) {
                    sbParams.append("brands[" + index + "]=");
                    // Reads the id from the list by row index, which relies on the rows being
                    // built in list order from the same list.
                    sbParams.append(brands.get(i).getId()).append("&");
                    ++index;
                }
            }
        }
        index = 0;
        for (int j = 0; j < llMissionsTypes.getChildCount(); j++) {
            View missionTypeView = llMissionsTypes.getChildAt(j);
            ImageView ivFilterIcon = (ImageView) missionTypeView.findViewById(R.id.ivFilterIcon);
            Object tag = ivFilterIcon.getTag();
            if (tag != null) {
                boolean selected = (boolean) tag;
                if (selected) {
                    sbParams.append("mission_type[" + index + "]=");
                    sbParams.append(missionsTypes.get(j).getId()).append("&");
                    ++index;
                }
            }
        }
        // Only the keyword is URI-encoded; ids and numbers are appended as they are.
        if (!etSearchKeyword.getText().toString().isEmpty()) {
            sbParams.append("keyword=").append(Uri.encode(etSearchKeyword.getText().toString())).append("&");
        }
        // Both values above 70 and the -1 left by reset end up sending -1. For example, 75 takes
        // this branch, while -1 takes the else branch and still writes -1.
        if (progressDistanceValue > 70) {
            sbParams.append("&distance=").append("-1").append("&");
        } else {
            sbParams.append("&distance=").append(String.valueOf(progressDistanceValue)).append("&");
        }
        // At most one of the two flags is true, so at most one sort_by is added. If neither is
        // set, none is added.
        if (distanceSelected) {
            sbParams.append("sort_by=").append(DISTANCE);
        }
        if (rewardsSelected) {
            sbParams.append("sort_by=").append(REWARDS);
        }
        return sbParams.toString();
    }

    /**
     * Makes the two sort buttons behave like radio buttons: it sets the chosen flag, clears the
     * other, swaps the colours and icons, and then refreshes Apply.
     */
    private void sortByButtonClicked(boolean isDistance) {
        if (isDistance) {
            distanceSelected = true;
            rewardsSelected = false;
            btnDistance.setTextColor(getContext().getResources().getColor(R.color.cyan));
            btnDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_pin_filter_pressed, 0, 0, 0);
            btnRewards.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            btnRewards.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dollar_normal, 0, 0, 0);
        } else {
            distanceSelected = false;
            rewardsSelected = true;
            btnDistance.setTextColor(getContext().getResources().getColor(R.color.black_222222));
            btnDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_pin_filter_normal, 0, 0, 0);
            btnRewards.setTextColor(getContext().getResources().getColor(R.color.cyan));
            btnRewards.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dollar_pressed, 0, 0, 0);
        }
        setApplyEnabled();
    }

    /**
     * Restores the defaults: empty keyword, distance sort and unlimited distance. It then rebuilds
     * both lists with every row unselected.
     */
    private void onResetClick() {
        etSearchKeyword.setText("");
        btnDistance.setTextColor(Color.BLACK);
        btnDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_pin_filter_normal, 0, 0, 0);
        sortByButtonClicked(true);
        sbDistance.setProgress(15);
        // Set after setProgress because, when the slider is already at 15, no change callback
        // fires. This keeps the value on unlimited either way.
        progressDistanceValue = -1;
        unselectListViewItems();
    }

    /**
     * Rebuilds only the sections whose data has already arrived, passing isReset so rows matching
     * the saved filters come out unselected.
     */
    private void unselectListViewItems() {
        if (missionsTypes.size() > 0) {
            displayMissionsTypes(missionsTypes, true);
        }
        if (brands.size() > 0) {
            displayBrands(brands, true);
        }
    }

    /**
     * While a press is active, it stops the parent from intercepting touches so the touched view
     * can receive the whole gesture. It releases the parent again on ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Let the touched view handle the event itself.
        v.onTouchEvent(event);
        // Forwards the event to the view above and then reports it as consumed, so no other
        // listener sees it.
        return true;
    }

    /**
     * Runs for both user drags and setProgress calls and maps progress to km. For example, 0 gives
     * 1, 3 gives 15, 14 gives 70, and 15 gives 75, which is shown as unlimited.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress <= 0) {
            progressDistanceValue = 1;
        } else {
            progressDistanceValue = progress * 5;
        }
        String distance;
        // 70 km is the largest finite value; anything above it is labelled unlimited and sent as
        // -1.
        if (progressDistanceValue > 70) {
            distance = getContext().getString(R.string.distance) + " (" + context.getString(R.string.unlimited) + ")";
        } else {
            distance = getContext().getString(R.string.distance) + " (" + progressDistanceValue + context.getString(R.string.km_lbl).toUpperCase() + ")";
        }
        tvDistance.setText(distance);
        setApplyEnabled();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * This runs before the edit is applied, so Apply's state is updated in afterTextChanged
     * instead.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows the clear button only while the field has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (etSearchKeyword.getText().toString().isEmpty()) {
            ivClearSearchField.setVisibility(View.GONE);
        } else {
            ivClearSearchField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes Apply after each edit, so clearing the keyword can disable it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        setApplyEnabled();
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads these values once.
     * Later rebuilds of the lists use them again for pre-selection.
     */
    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    /**
     * Fetches the filter options again on every show, then clears the Apply flag for this showing.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        getMissionFilters();
        isApplyFilter = false;
    }

    /**
     * True only if Apply was tapped since the dialog was last shown.
     */
    public boolean isApplyFilter() {
        return isApplyFilter;
    }

    /**
     * Also called by onApplyClick before the request is sent.
     */
    public void setIsApplyFilter(boolean isApplyFilter) {
        this.isApplyFilter = isApplyFilter;
    }
}
