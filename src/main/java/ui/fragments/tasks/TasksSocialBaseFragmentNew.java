/*
 * Gives social-share task fragments protected fields for the task details and the share dialog,
 * with public accessors for each. The FACEBOOK and TWITTER integer constants are not read anywhere
 * in this class.
 */
package ui.fragments.tasks;

import models.TaskDetails;

import ui.dialogs.SocialShareDialog;
import ui.fragments.TasksBaseFragment;

public abstract class TasksSocialBaseFragmentNew extends TasksBaseFragment {
    public final static int FACEBOOK = 1;
    public final static int TWITTER = 2;

    protected TaskDetails taskDetails;
    protected SocialShareDialog socialShareDialog;

    public TaskDetails getTaskDetails() {
        return taskDetails;
    }

    public void setTaskDetails(TaskDetails taskDetails) {
        this.taskDetails = taskDetails;
    }

    public SocialShareDialog getSocialShareDialog() {
        return socialShareDialog;
    }

    public void setSocialShareDialog(SocialShareDialog socialShareDialog) {
        this.socialShareDialog = socialShareDialog;
    }
}
