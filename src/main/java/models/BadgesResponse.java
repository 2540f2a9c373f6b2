/*
 * Badge summary reply: a badge count, points with their label, and the badge list. Gson maps the
 * JSON keys through the annotations, and the error fields come from ErrorResponse.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BadgesResponse extends ErrorResponse{

	/**
	 * Count and points arrive as Strings, so callers must parse them to get numbers.
	 */
	@SerializedName("badges_count")
	private String badgesCount;
	
	private String points;
	@SerializedName("points_label")
	private String pointsLabel;
	
	/**
	 * Stays null when the JSON has no badges key.
	 */
	private ArrayList<Badge> badges;

	public String getBadgesCount() {
		return badgesCount;
	}

	public void setBadgesCount(String badgesCount) {
		this.badgesCount = badgesCount;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPointsLabel() {
		return pointsLabel;
	}

	public void setPointsLabel(String pointsLabel) {
		this.pointsLabel = pointsLabel;
	}

	public ArrayList<Badge> getBadges() {
		return badges;
	}

	public void setBadges(ArrayList<Badge> badges) {
		this.badges = badges;
	}
	
	
	
}
