/*
 * Gson-mapped timeline response that extends ErrorResponse and holds a list of stories plus live
 * and total mission counts.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimelineResponse extends ErrorResponse {

	/**
	 * Both counts arrive as strings, not integers, so callers must parse them. The story list is
	 * null when its key is absent.
	 */
	@SerializedName("live_missions")
	private String liveMissions;
	@SerializedName("timeline_stories")
	private ArrayList<TimelineStory> timelineStories;
	@SerializedName("total_missions")
	private String totalMissions;

	public String getTotalMissions() {
		return totalMissions;
	}

	public void setTotalMissions(String totalMissions) {
		this.totalMissions = totalMissions;
	}

	public String getLiveMissions() {
		return liveMissions;
	}

	public void setLiveMissions(String liveMissions) {
		this.liveMissions = liveMissions;
	}

	public ArrayList<TimelineStory> getTimelineStories() {
		return timelineStories;
	}

	public void setTimelineStories(ArrayList<TimelineStory> timelineStories) {
		this.timelineStories = timelineStories;
	}
}
