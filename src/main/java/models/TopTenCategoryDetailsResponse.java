/*
 * Gson-mapped response for one category's top-ten board, extending ErrorResponse. It holds the
 * category id, name and icon, the current user's rank, the listed users, a highlight colour and a
 * country name.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopTenCategoryDetailsResponse extends ErrorResponse {

	/**
	 * id, name and icon have no SerializedName, so they match their field names under Gson's
	 * default naming.
	 */
	private String id;
	private String name;
	private String icon;
	/**
	 * Rank comes as a string, not a number, and is null when absent.
	 */
	@SerializedName("user_rank")
	private String userRank;
	/**
	 * Read from "top10_users"; nothing here caps the list's size at ten.
	 */
	@SerializedName("top10_users")
	private ArrayList<TopTenUser> topTenUsers;
	@SerializedName("highlight_color")
	private String highlightColor;
	@SerializedName("country_name")
	private String countryName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserRank() {
		return userRank;
	}

	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	public ArrayList<TopTenUser> getTopTenUsers() {
		return topTenUsers;
	}

	public void setTopTenUsers(ArrayList<TopTenUser> topTenUsers) {
		this.topTenUsers = topTenUsers;
	}

	public String getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(String highlightColor) {
		this.highlightColor = highlightColor;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

}
