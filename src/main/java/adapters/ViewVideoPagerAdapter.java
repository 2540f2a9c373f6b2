/*
 * Offers a single ViewVideoFragment page whose "VideoUrl" argument comes from one of three
 * sources. A YouTube link set through setYouTubeLink takes priority; with no link, the TaskData
 * value is used together with the 360-video flag; a plain URL from setVideoUrl is used only when
 * there is neither a link nor TaskData.
 */
package adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import models.TaskData;

import ui.fragments.ViewVideoFragment;

public class ViewVideoPagerAdapter extends FragmentPagerAdapter {
    private final TaskData taskData;
    private String youTubeLink;
    private String videoUrl;

    /**
     * Passed on only in the TaskData branch; the link and URL branches never set "Is360Video".
     */
    boolean is360Video;

    public ViewVideoPagerAdapter(FragmentManager fm, TaskData taskData, boolean is360Video) {
        super(fm);
        this.taskData       = taskData;
        this.is360Video     = is360Video;
    }

    @Override
    public Fragment getItem(int position) {
        ViewVideoFragment viewVideoFragment = new ViewVideoFragment();

        Bundle args = new Bundle();
        //Get the video url from the selected video item to show it in the fragment
        if (youTubeLink == null && taskData != null) {
            args.putString("VideoUrl", taskData.getValue());
            args.putBoolean("Is360Video", is360Video);
        } else if (youTubeLink != null) {
            args.putString("VideoUrl", youTubeLink);
        } else if (videoUrl != null) {
            // Reached only when both the YouTube link and the TaskData are null; if all three are
            // null, the fragment gets empty arguments.
            args.putString("VideoUrl", videoUrl);
        }

        viewVideoFragment.setArguments(args);
        return viewVideoFragment;
    }

    @Override
    public int getCount() {
        // A single page always, whichever video source is used.
        return 1;
    }

    public void setYouTubeLink(String youTubeAddress) {
        youTubeLink = youTubeAddress;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }
}
