/*
 * Gives one ViewPhotosFragment page for each TaskData photo. getItem packs the item's value as
 * "ImageUrl" together with its bitmap flag into the fragment's arguments, so the fragment reads
 * what it shows from its arguments and not from the adapter.
 */
package adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import models.TaskData;

import ui.dialogs.ViewPhotosDialog;
import ui.fragments.ViewPhotosFragment;

public class ViewPhotosPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference; the page count follows its current size.
     */
    private final ArrayList<TaskData> taskDataArrayList;

    public ViewPhotosPagerAdapter(FragmentManager fm, ArrayList<TaskData> taskDataArrayList) {
        super(fm);
        this.taskDataArrayList = taskDataArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        ViewPhotosFragment viewPhotosFragment = new ViewPhotosFragment();

        Bundle args = new Bundle();
        //Get the image url from the selected photo item to show it in the fragment
        args.putString("ImageUrl", taskDataArrayList.get(position).getValue());
        // set bitmap flag
        args.putBoolean(ViewPhotosDialog.IS_BITMAP, taskDataArrayList.get(position).isBitmap());

        // Passing data through arguments lets the system rebuild the fragment with the same
        // values.
        viewPhotosFragment.setArguments(args);
        return viewPhotosFragment;
    }

    @Override
    public int getCount() {
        // one page per photo item
        return this.taskDataArrayList.size();
    }

}
