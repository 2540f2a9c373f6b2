/*
 * Describes one task as shown to the user: its id, the next and parent task ids, the question
 * text, the option the user selected and a visible tasks string. Plain getters and setters expose
 * each field with no checks or derived values.
 */
package models;

public class VisibleTask {
    private String taskId;
    private String nextTaskId;
    private String selectedOptionId;
    private String visibleTasks;
    private String questionText;
    private String parentTaskId;

    public VisibleTask() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getNextTaskId() {
        return nextTaskId;
    }

    public void setNextTaskId(String nextTaskId) {
        this.nextTaskId = nextTaskId;
    }

    /**
     * Returns selectedOptionId, which is written through setUserAnswer, so the names of this pair
     * differ from the field.
     */
    public String getUserAnswerValue() {
        return selectedOptionId;
    }

    public void setUserAnswer(String userAnswerValue) {
        this.selectedOptionId = userAnswerValue;
    }

    public void setVisibleTasks(String visibleTasks) {
        this.visibleTasks = visibleTasks;
    }

    public String getVisibleTasks() {
        return visibleTasks;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(String parentTaskId) {
        this.parentTaskId = parentTaskId;
    }
}
