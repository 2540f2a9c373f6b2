/*
 * Holds one answer a user gave to a task within a user mission: the chosen option id or value, the
 * answered task, the next task id, text fields for the choices and visible tasks, and two int
 * flags. Each getter and setter reads or writes one field directly. clone builds a new instance
 * and copies every field to it through the setters.
 */
package models;

import java.io.Serializable;

public class UserTaskAnswer implements Serializable  {
    private String nextTaskId;
    private String optionsId;
    private String taskId;
    private String chooseFrom;
    private String userMissionId;
    private String visibleTasks;
    private int lastSelected;
    private int isViewed;

    public UserTaskAnswer() {
    }

    /**
     * Returns optionsId, whose setter is setOptionIdOrValue with no trailing s in Option.
     */
    public String getOptionsIdOrValue() {
        return optionsId;
    }

    public void setOptionIdOrValue(String optionIdOrValue) {
        this.optionsId = optionIdOrValue;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserMissionId() {
        return userMissionId;
    }

    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    public void setVisibleTasks(String visibleTasks) {
        this.visibleTasks = visibleTasks;
    }

    public String getVisibleTasks() {
        return visibleTasks;
    }

    /**
     * Returns the stored int despite the is prefix; no range is enforced, so callers decide what a
     * nonzero value means.
     */
    public int isLastSelected() {
        return lastSelected;
    }

    public String getNextTaskId() {
        return nextTaskId;
    }

    public void setNextTaskId(String nextTaskId) {
        this.nextTaskId = nextTaskId;
    }

    public void setLastSelected(int lastSelected) {
        this.lastSelected = lastSelected;
    }

    public void setIsViewed(int isViewed) {
        this.isViewed = isViewed;
    }

    public int getIsViewed() {
        return isViewed;
    }

    @Override
    protected UserTaskAnswer clone() throws CloneNotSupportedException {
        // Builds the copy with new rather than super.clone, so nothing here throws
        // CloneNotSupportedException; the String fields are immutable, so sharing their references
        // is enough.
        UserTaskAnswer clonedUserAnswer = new UserTaskAnswer();
        clonedUserAnswer.setIsViewed(this.isViewed);
        clonedUserAnswer.setLastSelected(this.lastSelected);
        clonedUserAnswer.setNextTaskId(this.nextTaskId);
        clonedUserAnswer.setOptionIdOrValue(this.optionsId);
        clonedUserAnswer.setTaskId(this.taskId);
        clonedUserAnswer.setUserMissionId(this.userMissionId);
        clonedUserAnswer.setVisibleTasks(this.visibleTasks);
        clonedUserAnswer.setChooseFrom(this.chooseFrom);
        return clonedUserAnswer;
    }

    public String getChooseFrom() {
        return chooseFrom;
    }

    public void setChooseFrom(String chooseFrom) {
        this.chooseFrom = chooseFrom;
    }
}
