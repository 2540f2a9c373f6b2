/*
 * Parameters for uploading media to a task: the media files, user mission id, task id and social
 * post id, all stored by plain setters with no checks.
 */
package models;

import java.util.ArrayList;

public class UploadMediaTaskParams {

	/**
	 * Stored as given rather than copied, so edits the caller makes to the list show here.
	 */
	private ArrayList<MediaFile> filesPaths;
	private String userMissionId;
	private String taskId;
	private String socialPostId;

	public ArrayList<MediaFile> getFilesPaths() {
		return filesPaths;
	}

	public void setFilesPaths(ArrayList<MediaFile> filesPaths) {
		this.filesPaths = filesPaths;
	}

	public String getUserMissionId() {
		return userMissionId;
	}

	public void setUserMissionId(String userMissionId) {
		this.userMissionId = userMissionId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSocialPostId() {
		return socialPostId;
	}

	public void setSocialPostId(String socialPostId) {
		this.socialPostId = socialPostId;
	}

}
