/*
 * Shows a list of TaskData items as swipeable pages, with previous, next and close buttons and a
 * dot indicator. It records which page positions have been displayed. The list and the selected
 * Task arrive as serializable extras. They are sent back, together with the recorded positions
 * under "ViewedVideosIndices", with RESULT_OK when the user closes the screen or presses back. The
 * recorded positions live in a static list that initLayout empties each time the activity is
 * created. Page-scroll callbacks add positions to it and toggle the arrows.
 */
package ui.activity;

import adapters.ViewPhotosPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solnovel.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import models.Task;
import models.TaskData;

public class ViewPhotoActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ArrayList<TaskData> taskDataArrayList;
    private ViewPager vpViewImages;
    private ViewPhotosPagerAdapter viewPhotosPagerAdapter;
    private Task selectedTask;
    private ImageView ivPrevious, ivNext, ivClose;
    private float startY;
    private boolean isMove = false;

    /**
     * Static, so it outlives a single instance; initLayout clears it, so only pages seen on the
     * current screen are reported.
     */
    private static ArrayList<Integer> viewedImagesIndices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_up_in, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_photos);

        // Created lazily the first time any instance starts.
        if (viewedImagesIndices == null) {
            viewedImagesIndices = new ArrayList<>();
        }

        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("TaskDataArray")) {
                taskDataArrayList = (ArrayList<TaskData>) args.getSerializable("TaskDataArray");
                selectedTask = (Task) args.getSerializable("SelectedTask");

                if (taskDataArrayList != null) {
                    // A single page never scrolls, so position 0 has to be counted as viewed
                    // directly.
                    if (taskDataArrayList.size() == 1) {
                        viewedImagesIndices.add(0);
                    }
                }
            }
        }
        // initLayout calls size() on the list, so the activity relies on the TaskDataArray extra
        // being supplied.
        initLayout();
    }

    private void initLayout() {
        vpViewImages = (ViewPager) findViewById(R.id.vpViewImages);
        viewPhotosPagerAdapter = new ViewPhotosPagerAdapter(getSupportFragmentManager(), taskDataArrayList);
        vpViewImages.setAdapter(viewPhotosPagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(vpViewImages);

        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivClose = (ImageView) findViewById(R.id.ivClose);

        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // This activity's page callbacks are registered on the indicator that was bound to the
        // pager above.
        circlePageIndicator.setOnPageChangeListener(this);

        // With one page there is nowhere to navigate, so both arrows and the dots are hidden.
        if (taskDataArrayList.size() == 1) {
            ivPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            circlePageIndicator.setVisibility(View.GONE);
        }

        // Resets the shared list for this screen. It re-adds position 0 for a single page, because
        // the clear also removes the entry made in onCreate.
        if (viewedImagesIndices != null) {
            viewedImagesIndices.clear();
            if (taskDataArrayList.size() == 1) {
                viewedImagesIndices.add(0);
            }
        }
    }

    /**
     * Used by both the close button and the back key, so the caller receives the same data on
     * either exit.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("ViewedVideosIndices", viewedImagesIndices);
        intent.putExtra("TaskDataArray", taskDataArrayList);
        intent.putExtra("SelectedTask", selectedTask);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finishActivity();
                break;
            case R.id.ivPrevious:
                moveToBack();
                break;
            case R.id.ivNext:
                moveToNext();
                break;
        }
    }


    /**
     * Clamps at the last page. For example, with 3 pages and current item 2, the index becomes 3,
     * which is at least getCount(), so it stays 2.
     */
    private void moveToNext() {
        int currentItemIndex = vpViewImages.getCurrentItem();
        currentItemIndex++;
        if (currentItemIndex >= viewPhotosPagerAdapter.getCount()) {
            currentItemIndex = viewPhotosPagerAdapter.getCount() - 1;
        }
        vpViewImages.setCurrentItem(currentItemIndex, true);
    }

    /**
     * Clamps at the first page: from item 0 the index would be -1 and is reset to 0.
     */
    private void moveToBack() {
        int currentItemIndex = vpViewImages.getCurrentItem();
        currentItemIndex--;
        if (currentItemIndex < 0) {
            currentItemIndex = 0;
        }
        vpViewImages.setCurrentItem(currentItemIndex, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Remember every page the user has seen
        if (viewedImagesIndices != null && !viewedImagesIndices.contains(position)) {
            viewedImagesIndices.add(position);
        }

        // At the last position the next arrow is hidden, and at position 0 the previous arrow is.
        // With 3 pages, position 1 shows both arrows.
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
}
