/*
 * Shows one or more task photos in a bottom sheet, with a ViewPager, a circle indicator and
 * previous, next and close buttons. The photo list comes from the fragment arguments: either a
 * single image URL under "share_photo"/"ImageUrl", or a serialized "TaskDataArray" list, which
 * wins when both are present. As pages scroll, their positions are recorded in a static list of
 * viewed indices. That list is handed to the parent fragment on dismiss, cancel or close. A local
 * "dialog_expand" broadcast, registered in onCreate and unregistered in onDestroyView, expands the
 * sheet when it is collapsed. The sheet's peek height is set from the screen height once the view
 * is attached.
 */
package ui.dialogs;

import adapters.ViewPhotosPagerAdapter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnovel.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import models.TaskData;

import ui.fragments.tasks.TaskViewPhotosFragment;

public class ViewPhotosDialog extends BottomSheetDialogFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener, DialogInterface.OnShowListener {
    /**
     * Argument keys: a full-screen flag that selects the peek height, and a flag marking the
     * single shared image as a bitmap.
     */
    public static String IS_FULLSCREEN = "full_screen";
    public static String IS_BITMAP = "bitmap";
    /**
     * Stays null until the Runnable posted in setupDialog runs, which is why the broadcast
     * receiver checks it for null.
     */
    BottomSheetBehavior behavior;
    private ViewPhotosPagerAdapter viewPhotosPagerAdapter;
    private ViewPager vpViewImages;
    private ImageView ivPrevious, ivNext, ivClose;
    private ArrayList<TaskData> taskDataArrayList;
    private boolean isFullScreen;
    private boolean isBitmap;
    private View rootView;
    private TaskViewPhotosFragment parentFragment;
    /**
     * Static, so every instance shares one list; it is reset both in onCreate and in onShow.
     */
    private static ArrayList<Integer> viewedImagesIndices;
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on first use; otherwise it is emptied so indices from an earlier showing do not
        // carry over.
        if (viewedImagesIndices == null) {
            viewedImagesIndices = new ArrayList<>();
        } else if (!viewedImagesIndices.isEmpty()) {
            viewedImagesIndices.clear();
        }

        Bundle args = getArguments();
        if (args != null && args.containsKey(IS_FULLSCREEN)) {
            isFullScreen = args.getBoolean(IS_FULLSCREEN);
        }

        if (args != null && args.containsKey(IS_BITMAP)) {
            isBitmap = args.getBoolean(IS_BITMAP);
        }

        if (args != null && args.containsKey("share_photo")) {
            TaskData taskData = new TaskData();
            taskData.setValue(args.getString("ImageUrl"));
            if (isBitmap) {
                taskData.setBitmap(true);
            }
            taskDataArrayList = new ArrayList<>();
            taskDataArrayList.add(taskData);
        }

        // Read after the share_photo branch, so a serialized list replaces the single-image list
        // when both keys are present.
        if (args != null && args.containsKey("TaskDataArray")) {
            taskDataArrayList = (ArrayList<TaskData>) args.getSerializable("TaskDataArray");
        }

        // With only one photo, the navigation controls are hidden, so that photo is counted as
        // viewed straight away.
        if (taskDataArrayList != null && taskDataArrayList.size() == 1) {
            viewedImagesIndices.add(0);
        }

        // Must be paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialogExpandListner, new IntentFilter("dialog_expand"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_view_photos, container, false);
        // initLayout binds to whichever view rootView currently holds; setupDialog also inflates
        // into rootView and calls initLayout.
        initLayout();
        return rootView;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        rootView = View.inflate(getContext(), R.layout.dialog_view_photos, null);
        dialog.setContentView(rootView);

        mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down hides it, and that turns into a real dismiss of the
                // fragment.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        // Posted so it runs after the view is attached; only then is its parent the sheet
        // container, whose CoordinatorLayout params carry the BottomSheetBehavior.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View view = ((View) rootView.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view
                        .getLayoutParams();
                CoordinatorLayout.Behavior behaviorInstance = params.getBehavior();

                behavior = (BottomSheetBehavior) behaviorInstance;
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (isFullScreen) {
                    // Multiplying before dividing keeps integer precision: on a 1920 px screen,
                    // full screen gives 1920, and the other branch gives 1920*35/40 = 67200/40 =
                    // 1680.
                    behavior.setPeekHeight(metrics.heightPixels * 40 / 40);
                } else {
                    behavior.setPeekHeight(metrics.heightPixels * 35 / 40);
                }
            }
        });
        initLayout();
    }

    private void initLayout() {
        vpViewImages = (ViewPager) rootView.findViewById(R.id.vpViewImages);
        // Expects taskDataArrayList to have been set from the arguments in onCreate; the size
        // check below reads it again.
        viewPhotosPagerAdapter = new ViewPhotosPagerAdapter(getChildFragmentManager(), taskDataArrayList);
        vpViewImages.setAdapter(viewPhotosPagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(vpViewImages);
        ivPrevious = (ImageView) rootView.findViewById(R.id.ivPrevious);
        ivNext = (ImageView) rootView.findViewById(R.id.ivNext);
        ivClose = (ImageView) rootView.findViewById(R.id.ivClose);

        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        circlePageIndicator.setOnPageChangeListener(this);

        // A single photo needs no navigation, so both arrows and the indicator are hidden.
        if (taskDataArrayList.size() == 1) {
            ivPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            circlePageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Dismissal reports the viewed indices to the parent fragment, if one was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (parentFragment != null) {
            parentFragment.setAndDisplayViewedImagesIndices(viewedImagesIndices);
        }
    }

    /**
     * A cancel (back press or outside touch) reports the viewed indices the same way as a
     * dismissal.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (parentFragment != null) {
            parentFragment.setAndDisplayViewedImagesIndices(viewedImagesIndices);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                if (parentFragment != null) {
                    parentFragment.setAndDisplayViewedImagesIndices(viewedImagesIndices);
                }
                dismiss();
                break;
            case R.id.ivPrevious:
                moveToBack();
                break;
            case R.id.ivNext:
                moveToNext();
                break;
        }
    }

    private void moveToNext() {
        int currentItemIndex = vpViewImages.getCurrentItem();
        currentItemIndex++;
        // Clamps at the last page. For example, with 3 pages at index 2, the index becomes 3 and
        // is clamped back to 2, so the pager stays put.
        if (currentItemIndex >= viewPhotosPagerAdapter.getCount()) {
            currentItemIndex = viewPhotosPagerAdapter.getCount() - 1;
        }
        vpViewImages.setCurrentItem(currentItemIndex, true);
    }

    private void moveToBack() {
        int currentItemIndex = vpViewImages.getCurrentItem();
        currentItemIndex--;
        // Clamps at the first page, so pressing previous on page 0 leaves the pager there.
        if (currentItemIndex < 0) {
            currentItemIndex = 0;
        }
        vpViewImages.setCurrentItem(currentItemIndex, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Records each scrolled position once; contains and add autobox the int, so duplicates are
        // matched by value.
        if (viewedImagesIndices != null && !viewedImagesIndices.contains(position)) {
            viewedImagesIndices.add(position);
        }

        // Hides the next arrow on the last page and the previous arrow on the first, so with 3
        // photos only page 1 shows both.
        if (position == taskDataArrayList.size() - 1) {
            ivNext.setVisibility(View.GONE);
        } else {
            ivNext.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            ivPrevious.setVisibility(View.GONE);
        } else {
            ivPrevious.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Must be called before the sheet closes, or the viewed indices are never reported back.
     */
    public void setParentFragment(TaskViewPhotosFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Clears the list again when the dialog shows, with the same rule as onCreate: a single
        // photo starts out already viewed.
        if (viewedImagesIndices != null) {
            viewedImagesIndices.clear();
            if (taskDataArrayList.size() == 1) {
                viewedImagesIndices.add(0);
            }
        }
    }

    // Expands the sheet when it sits collapsed and a "dialog_expand" broadcast arrives
    private BroadcastReceiver dialogExpandListner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a collapsed sheet; an expanded or hidden sheet is left unchanged.
            if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onCreate registered, so broadcasts stop reaching this
        // fragment once its view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialogExpandListner);
    }
}
