/*
 * Holds three string values, a scratch id plus a social platform and post id, set and read through
 * plain accessors with no checks, so any of them may be null.
 */
package models;

public class SharedParams {
	private String scratchId;
	private String socialPlatform;
	private String socialPostId;

	public String getSocialPlatform() {
		return socialPlatform;
	}

	public void setSocialPlatform(String socialPlatform) {
		this.socialPlatform = socialPlatform;
	}

	public String getSocialPostId() {
		return socialPostId;
	}

	public void setSocialPostId(String socialPostId) {
		this.socialPostId = socialPostId;
	}

	public void setScratchId(String scratchId) {
		this.scratchId = scratchId;
	}

	public String getScratchId() {
		return this.scratchId;
	}
}
