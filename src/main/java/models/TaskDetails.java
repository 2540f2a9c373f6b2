/*
 * Gson-mapped, Serializable description of how one task is shown and answered: a URL or app to
 * open, slider bounds and labels, choice options, media and photo-validation settings, sharing
 * targets and hints. It extends ErrorResponse, so it also carries the error fields and access
 * token. clone produces a copy whose mutable lists are new objects, so edits to a copy's data,
 * options, share targets or grid do not reach the original.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskDetails extends ErrorResponse implements Serializable {
	/**
	 * Uppercase key: the JSON must spell it exactly "URL", because Gson matches SerializedName
	 * case-sensitively.
	 */
	@SerializedName("URL")
	private String url;
	private String hardwire;
	@SerializedName("share_on")
	private ArrayList<String> shareOn;
	/**
	 * Slider bounds and step arrive as strings, so callers must parse them, and each of the three
	 * is null when its key is absent.
	 */
	private String min;
	private String max;
	private String step;
	@SerializedName("thumbnail")
	private String thumbnail;
	@SerializedName("label_start")
	private String labelStart;
	@SerializedName("label_end")
	private String labelEnd;
	@SerializedName("title")
	private String title;
	/**
	 * Fields without SerializedName, such as type, script, options, data and placeholder, are
	 * matched by field name under Gson's default naming.
	 */
	private String type;
	private String script;
	private ArrayList<Option> options;
	private ArrayList<TaskData> data;
	private String placeholder;
	@SerializedName("is_360")
	private boolean is360;
	@SerializedName("is_vr")
	private boolean isVR;
	@SerializedName("app_url")
	private String appUrl;
	@SerializedName("app_icon")
	private String appIcon;
	@SerializedName("app_name")
	private String appName;
	@SerializedName("ref_image")
	private String refImage;
	@SerializedName("choose_from")
	private ArrayList<String> chooseFrom;
	@SerializedName("validate_photo")
	private boolean validatePhoto;
	@SerializedName("validate_photo_message")
	private String validatePhotoMessage;
	/**
	 * Read from the "grid" key as a list of integers. Nothing here fixes its length, so callers
	 * must check the size before indexing.
	 */
	@SerializedName("grid")
	private ArrayList<Integer> gridDimension;
	private String unit;
	private boolean crop;
	private String hint;
	/**
	 * Starts as the empty string, so when Gson builds this through the implicit no-arg constructor
	 * and the key is absent, getPublish returns "" rather than null.
	 */
	private String publish = "";
	private boolean interstitial;

	@SerializedName("interstitial_hint")
	private String interstitialHint;

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public ArrayList<TaskData> getData() {
		return data;
	}

	public void setData(ArrayList<TaskData> data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getRefImage() {
		return refImage;
	}

	public void setRefImage(String refImage) {
		this.refImage = refImage;
	}

	public String getLabelEnd() {
		return labelEnd;
	}

	public void setLabelEnd(String labelEnd) {
		this.labelEnd = labelEnd;
	}

	public String getLabelStart() {
		return labelStart;
	}

	public void setLabelStart(String labelStart) {
		this.labelStart = labelStart;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	/**
	 * Returns the held list itself, so adding or removing options through it changes this object;
	 * clone is the way to get an independent copy.
	 */
	public ArrayList<Option> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	public ArrayList<String> getShareOn() {
		return shareOn;
	}

	public void setShareOn(ArrayList<String> shareOn) {
		this.shareOn = shareOn;
	}

	public String getHardwire() {
		return hardwire;
	}

	public void setHardwire(String hardwire) {
		this.hardwire = hardwire;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	@Override
	public TaskDetails clone() throws CloneNotSupportedException {
		TaskDetails copy = new TaskDetails();
		copy.setErrorMessage(errorMessage);
		copy.setErrorCode(errorCode);
		copy.setAppIcon(appIcon);
		copy.setAppName(appName);
		copy.setAppUrl(appUrl);
		copy.setUrl(url);
		if(data != null){
			// Each TaskData is cloned in order, giving a list of the same size made of new
			// objects; a null list stays null.
			ArrayList<TaskData> taskDataArrayList = new ArrayList<TaskData>(); 
			for(TaskData taskData : data){
				taskDataArrayList.add(taskData.clone());
			}
			copy.setData(taskDataArrayList);
		}
		copy.setHardwire(hardwire);
		copy.setHint(hint);
		copy.setLabelEnd(labelEnd);
		copy.setLabelStart(labelStart);
		copy.setMax(max);
		copy.setMin(min);
		// Options are cloned one by one like the data list, so editing an option on the copy
		// leaves the original's options untouched.
		if (this.options != null) {
			ArrayList<Option> options = new ArrayList<Option>();
			for (Option option : this.options) {
				options.add(option.clone());
			}
			copy.setOptions(options);
		}
		copy.setPlaceholder(placeholder);
		copy.setPublish(publish);
		copy.setRefImage(refImage);
		copy.setScript(script);
		// Strings are immutable, so copying the references into a new list is enough to separate
		// the copy from the original.
		if (this.shareOn != null) {
			ArrayList<String> shareOn = new ArrayList<String>();
			for (String s : this.shareOn) {
				shareOn.add(s);
			}
			copy.setShareOn(shareOn);
		}
		copy.setStep(step);
		copy.setType(type);
		copy.setUnit(unit);
		copy.setAccessToken(accessToken);
		copy.setTitle(title);
		copy.setThumbnail(thumbnail);
		copy.setValidatePhoto(validatePhoto);
		copy.setValidatePhotoMessage(validatePhotoMessage);
		// The ArrayList copy constructor gives a new list holding the same boxed Integers, and
		// because Integer is immutable the result is a full copy.
		copy.setGridDimension(gridDimension == null ? null : new ArrayList<Integer>(gridDimension));
		copy.setIsVR(isVR);
		copy.setCrop(crop);
		copy.setInterstitial(interstitial);
		copy.setInterstitialHint(interstitialHint);
		return copy;
	}

	public ArrayList<String> getChooseFrom() {
		return chooseFrom;
	}

	public void setChooseFrom(ArrayList<String> chooseFrom) {
		this.chooseFrom = chooseFrom;
	}

	public boolean getIs360() {
		return is360;
	}

	public void setIs360(boolean is360) {
		this.is360 = is360;
	}

	public boolean getIsVR() {
		return isVR;
	}

	public void setIsVR(boolean isVR) {
		this.isVR = isVR;
	}

	public boolean isValidatePhoto() {
		return validatePhoto;
	}

	public void setValidatePhoto(boolean validatePhoto) {
		this.validatePhoto = validatePhoto;
	}

	public String getValidatePhotoMessage() {
		return validatePhotoMessage;
	}

	public void setValidatePhotoMessage(String validatePhotoMessage) {
		this.validatePhotoMessage = validatePhotoMessage;
	}

	public boolean getCrop() {
		return crop;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public ArrayList<Integer> getGridDimension() {
		return gridDimension;
	}

	public void setGridDimension(ArrayList<Integer> gridDimension) {
		this.gridDimension = gridDimension;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isInterstitial() {
		return interstitial;
	}

	public void setInterstitial(boolean interstitial) {
		this.interstitial = interstitial;
	}

	public String getInterstitialHint() {
		return interstitialHint;
	}

	public void setInterstitialHint(String interstitialHint) {
		this.interstitialHint = interstitialHint;
	}
}
