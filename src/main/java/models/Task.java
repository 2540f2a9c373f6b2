/*
 * Serializable, Gson-mapped task that extends ErrorResponse and carries a question, its
 * TaskDetails and the user's answers. Identity rests on the id string alone: equals, hashCode and
 * compareTo all read it. clone builds a new Task whose details and answer list are cloned rather
 * than shared.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Task extends ErrorResponse implements Serializable, Comparable {
	private String id;
	@SerializedName("type_name")
	private String type;
	@SerializedName("type_id")
	private String typeId;
	private String question;
	private TaskDetails details;
	private String skippable;
	private ArrayList<UserTaskAnswer> userTaskAnswer;
	/**
	 * Has no SerializedName, so under Gson's default naming it reads the key "isVisible", and an
	 * absent key means false.
	 */
	private boolean isVisible;
	private String icon;
	@SerializedName("bonus_points")
	private String bonusPoints;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public TaskDetails getDetails() {
		return details;
	}

	public void setDetails(TaskDetails details) {
		this.details = details;
	}

	public String getSkippable() {
		return skippable;
	}

	public void setSkippable(String skippable) {
		this.skippable = skippable;
	}

	public ArrayList<UserTaskAnswer> getUserTaskAnswer() {
		return userTaskAnswer;
	}

	public void setUserTaskAnswer(ArrayList<UserTaskAnswer> userTaskAnswer) {
		this.userTaskAnswer = userTaskAnswer;
	}

	@Override
	public boolean equals(Object o) {
		String id = "";
		if (o instanceof Task) {
			id = ((Task) o).id;
		} else if (o instanceof String) {
			id = (String) o;
		}
		return id.equals(this.id);
	}

	@Override
	public int hashCode() {
		// Uses only id, in step with equals, so tasks with the same id hash alike; a null id
		// hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public Task clone() throws CloneNotSupportedException {
		Task copy = new Task();
		copy.setSkippable(skippable);
		copy.setErrorCode(errorCode);
		copy.setErrorMessage(errorMessage);
		if (details != null) {
			copy.setDetails(details.clone());
		}
		copy.setIcon(icon);
		copy.setType(type);
		copy.setId(id);
		copy.setIsVisible(isVisible);
		copy.setQuestion(question);
		copy.setTypeId(typeId);
		copy.setBonusPoints(bonusPoints);
		if (this.userTaskAnswer != null) {
			ArrayList<UserTaskAnswer> answers = new ArrayList<UserTaskAnswer>();
			for (UserTaskAnswer userTaskAnswer : this.userTaskAnswer) {
				answers.add(userTaskAnswer.clone());
			}
			copy.setUserTaskAnswer(answers);
		}
		return copy;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBonusPoints() {
		return bonusPoints;
	}

	public void setBonusPoints(String bonusPoints) {
		this.bonusPoints = bonusPoints;
	}

	@Override
	public int compareTo(Object another) {
		return this.id.compareTo(((Task) another).getId());
	}
}
