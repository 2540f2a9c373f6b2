/*
 * Turns a list of tasks into swipeable pages, one fragment per task, chosen from the task's type
 * id and, for view and share tasks, from its details as well. setTasks stores the list, reversed
 * as clones when the device language is Arabic, and setUserMissionId stores the mission id. Both
 * should be set before the pager asks for pages, because getCount and getProperFragment read them.
 * Each call to getItem builds a fresh fragment whose arguments carry the task and the mission id.
 * Because getItemPosition reports every page as gone, calling notifyDataSetChanged after new tasks
 * are set rebuilds all pages from the current list.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solnovel.revamp.fragment.TaskSearchAndSelectFragment;
import com.solnovel.revamp.fragment.TaskTakePhotoAndShareOnSocialRevampFragment;
import com.solnovel.revamp.fragment.TaskTakeVideoAndShareOnSocialRevampFragment;

import java.util.ArrayList;
import java.util.Collections;

import models.Task;

import ui.fragments.tasks.TaskBarcodeFragment;
import ui.fragments.tasks.TaskDateFragment;
import ui.fragments.tasks.TaskDownloadAppFragment;
import ui.fragments.tasks.TaskForcedRankingFragment;
import ui.fragments.tasks.TaskFreeTextFragment;
import ui.fragments.tasks.TaskHappinessMeterFragment;
import ui.fragments.tasks.TaskLocationCaptureFragment;
import ui.fragments.tasks.TaskMultiChoicesFragment;
import ui.fragments.tasks.TaskNumericalQuestionFragment;
import ui.fragments.tasks.TaskPricePointQuestionFragment;
import ui.fragments.tasks.TaskProductPlacementFragment;
import ui.fragments.tasks.TaskRecordAudioFragment;
import ui.fragments.tasks.TaskRecordVideoFragment;
import ui.fragments.tasks.TaskSliderFragment;
import ui.fragments.tasks.TaskStarsRatingFragment;
import ui.fragments.tasks.TaskTakeInstagramPhotoFragment;
import ui.fragments.tasks.TaskTakePhotoFragment;
import ui.fragments.tasks.TaskTimerFragment;
import ui.fragments.tasks.TaskUploadDocumentFragment;
import ui.fragments.tasks.TaskViewPhotosFragment;
import ui.fragments.tasks.TaskViewShareSocialFragment;
import ui.fragments.tasks.TaskViewSocialShareFragment;
import ui.fragments.tasks.TaskViewWebsiteAndShareOnSocialFragment;
import ui.fragments.tasks.TaskViewWebsiteRevampFragment;
import ui.fragments.tasks.TaskViewYouTubeFragment;
import ui.fragments.tasks.TaskYesNoFragment;
import ui.fragments.tasks.TasksViewVideosFragment;

import utils.Constants;

public class TasksListSwipeAdapter extends FragmentStatePagerAdapter {

    /**
     * The list pages are built from. It is null until setTasks runs, so setTasks must come before
     * the adapter is handed to a pager.
     */
    private ArrayList<Task> tasks;
    private ArrayList<Task> reversedTasks;
    /**
     * Copied into the arguments of each page as it is built. It starts empty, and pages already
     * built keep the value they were given.
     */
    private String userMissionId = "";
    private Context context;

    public TasksListSwipeAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        return getProperFragment(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes FragmentStatePagerAdapter drop and recreate every page on
        // notifyDataSetChanged. Pages then match the list and mission id last set, at the cost of
        // also rebuilding pages that did not change.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Counts the list as setTasks left it, which is the reversed copy when the language is
        // Arabic.
        return tasks.size();
    }

    private Fragment getProperFragment(int position) {

        Fragment fragment = null;
        // The task goes in as a Serializable under SelectedTask and the mission id under
        // UserMissionId, and the fragment chosen below receives this bundle as its arguments.
        Bundle fragmentExtras = new Bundle();
        // The pager only asks for positions below getCount, so this get stays in range.
        Task selectedTask = tasks.get(position);
        fragmentExtras.putSerializable("SelectedTask", selectedTask);
        fragmentExtras.putString("UserMissionId", userMissionId);
        if (fragment == null) {

            // Branches are tested top to bottom and the first match wins, so the type id must be
            // non-null. Product availability tasks always take the multiple choice page. Multiple
            // choice tasks split on the interstitial flag: non-interstitial ones land here, and
            // interstitial ones reach the next branch.
            if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY) || (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES) && !selectedTask.getDetails().isInterstitial())) {

                fragment = new TaskMultiChoicesFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY) || (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES) && selectedTask.getDetails().isInterstitial())) {
                // Reached only by interstitial multiple choice tasks, since product availability
                // is already taken by the branch above.
                fragment = new TaskSearchAndSelectFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_YES_NO)) {

                fragment = new TaskYesNoFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_SLIDER)) {

                fragment = new TaskSliderFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_TEXT)) {

                fragment = new TaskFreeTextFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_FORCED_RATING)) {

                fragment = new TaskForcedRankingFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_RATING)) {

                fragment = new TaskStarsRatingFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_NUMBER)) {

                fragment = new TaskNumericalQuestionFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_TIMER)) {

                fragment = new TaskTimerFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRICE)) {

                fragment = new TaskPricePointQuestionFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_DOCUMENT)) {

                fragment = new TaskUploadDocumentFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_AUDIO)) {

                fragment = new TaskRecordAudioFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_VIDEO)) {

                fragment = new TaskRecordVideoFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PHOTO)) {

                fragment = new TaskTakePhotoFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_LOCATION_CAPTURE)) {

                fragment = new TaskLocationCaptureFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_HAPPINESS_METER)) {

                fragment = new TaskHappinessMeterFragment();

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_DATE)) {

                fragment = new TaskDateFragment();

            } else if (selectedTask.getTypeId().equals("21")) {

                fragment = new TaskViewWebsiteRevampFragment();

            } else if (selectedTask.getTypeId().equals("20")) {

                fragment = new TaskBarcodeFragment();

            } else if (selectedTask.getTypeId().equals("22")) {

                fragment = new TaskProductPlacementFragment();

            }
            //view / share tasks (23, 24, 25) depend on details.type
            else if (selectedTask.getTypeId().equals("23") ||
                    selectedTask.getTypeId().equals("24") ||
                    selectedTask.getTypeId().equals("25")) {

                // View and share tasks pick their fragment from details.type. When no details type
                // matches, the page is shown as a yes/no task.
                fragment = getViewShareTaskFragment(selectedTask);
                if (fragment == null) {
                    fragment = new TaskYesNoFragment();
                }

            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_APP_DOWNLOAD)) {

                fragment = new TaskDownloadAppFragment();

            } else {

                // Any type id not matched above, including ones this adapter does not know, is
                // shown as a yes/no page.
                fragment = new TaskYesNoFragment();

            }

            // Every branch above assigns a fragment, so getItem does not return null.
            if (fragment != null) {
                fragment.setArguments(fragmentExtras);
            }
        } else {
            //reuse fragment by just changing arguments
            Bundle fragmentArgs = fragment.getArguments();
            fragmentArgs.putSerializable("SelectedTask", selectedTask);
            fragmentArgs.putString("UserMissionId", userMissionId);
        }
        return fragment;
    }

    /**
     * Picks the page for type ids 23, 24 and 25 from the details type, the details share-on value
     * and the details url. It tests the cases in order and returns null when none matches. Details
     * and its type must be non-null, because every one of the three ids reaches a
     * getDetails().getType() call.
     */
    private Fragment getViewShareTaskFragment(Task selectedTask) {

        Fragment fragment = null;

        if (selectedTask.getTypeId().equals("23") && selectedTask.getDetails().getType().equals("photo") ) {

            fragment = new TaskViewPhotosFragment();

        }  else if (selectedTask.getTypeId().equals("25")
                && selectedTask.getDetails().getShareOn() != null
                && selectedTask.getDetails().getShareOn().contains("instagram")) {

            // This test runs before the type 25 photo and video branches. A type 25 task whose
            // share-on value contains instagram therefore gets this page whatever its details type
            // is.
            fragment = new TaskTakeInstagramPhotoFragment();

        } else if (selectedTask.getTypeId().equals("23")  && selectedTask.getDetails().getType().equals("video") ) {

            fragment = new TasksViewVideosFragment();

        }/*Share Photo*/
        else if (selectedTask.getTypeId().equals("25")  && selectedTask.getDetails().getType().equals("photo") ) {

        fragment = new TaskTakePhotoAndShareOnSocialRevampFragment();

         }
        /*Share Video*/
        else if (selectedTask.getTypeId().equals("25")  && selectedTask.getDetails().getType().equals("video") ) {

            fragment = new TaskTakeVideoAndShareOnSocialRevampFragment();

         }
        /*Facebook post or tweet*/
        else if (selectedTask.getTypeId().equals("25") && selectedTask.getDetails().getType().equals("facebook_post")
                || selectedTask.getTypeId().equals("25") && selectedTask.getDetails().getType().equals("tweet")&&  selectedTask.getDetails() != null  && selectedTask.getDetails().getData()!= null) {

            // Because && binds tighter than || in the condition above, a type 25 facebook_post
            // matches on its type alone. A type 25 tweet also needs non-null details data.
            fragment = new TaskViewSocialShareFragment();

        }
   /*View Photo & view the Video*/
        else if (selectedTask.getTypeId().equals("24") && selectedTask.getDetails().getType().equals("photo") ) {

           // Type 24 maps photo and video to the same pages that type 23 uses above.
           fragment = new TaskViewPhotosFragment();

        } else if (selectedTask.getTypeId().equals("24") && selectedTask.getDetails().getType().equals("video") ) {

            fragment = new TasksViewVideosFragment();

        }
        /*Share Photo & Share Text*/
        else if (selectedTask.getDetails().getType().equals("facebook")
                || selectedTask.getDetails().getType().equals("twitter")
                || selectedTask.getTypeId().equals("25") && selectedTask.getDetails().getType().equals("text")
                || selectedTask.getTypeId().equals("25") && selectedTask.getDetails().getType().equals("share_photo")
                ) {

             // The facebook and twitter details types match here for any of the three type ids, as
             // do type 25 text and share_photo. The youtube and share_website checks below
             // likewise ignore the type id.
             fragment =new TaskViewShareSocialFragment();

       }
         /*view video with youtube link*/
        else if (selectedTask.getDetails().getType().equals("youtube")) {

            fragment = new TaskViewYouTubeFragment();
        }
        /*Navigate to a website*/
        else if (selectedTask.getDetails().getType().equals("share_website")) {

            fragment = new TaskViewWebsiteAndShareOnSocialFragment();
        }/*Share Video*/
       else if (selectedTask.getTypeId().equals("25") && selectedTask.getDetails().getType().equals("share_video")) {

            // A type 25 share_video gets the YouTube page when its url contains youtube, for
            // example a url on youtube.com, and the plain video page otherwise. The details url
            // must be non-null here.
            if (selectedTask.getDetails().getUrl().contains("youtube")) {
                fragment = new TaskViewYouTubeFragment();
            } else {
                fragment = new TasksViewVideosFragment();
            }
       }

        return fragment;

    }

    public void setUserMissionId(String userMissionId) {
        // Only pages built after this call see the new id. Calling notifyDataSetChanged rebuilds
        // the existing pages so they pick it up.
        this.userMissionId = userMissionId;
    }

    public ArrayList<Task> getTasks() {
        // When the language is Arabic, this returns the reversed clones rather than the list
        // passed to setTasks.
        return tasks;
    }

    public void setTasks(ArrayList<Task> tasks) {
        this.tasks = tasks;

        /**
         * if it's Arabic ..sort the tasks list reversed
         */
        if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {

            // The tasks are cloned into a new list, so the reverse below leaves the order of the
            // caller's list untouched.
            reversedTasks = new ArrayList<Task>();

            for (Task task : tasks) {

                try {
                    Task t = task.clone();

                    reversedTasks.add(t);

                } catch (CloneNotSupportedException e) {
                    // A task whose clone fails is left out of the reversed list, so each failure
                    // removes one page.
                    e.printStackTrace();
                }


            }

            // For tasks A, B, C the pages become C', B', A', so position 0 shows the last task.
            Collections.reverse(reversedTasks);

            // If the list was empty or every clone failed, tasks stays as the caller's list in its
            // original order.
            if (reversedTasks.size() > 0) {
                this.tasks = reversedTasks;
            }
        }
    }



}
