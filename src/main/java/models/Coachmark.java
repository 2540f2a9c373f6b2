/*
 * One coachmark read by Gson: a title, content, an image and a button label; a box given by x, y,
 * width and height; an arrow direction and position; a glow rectangle; and the id of the element
 * it refers to. Every field carries @Expose, so it is still read when Gson is built to include
 * only exposed fields. Snake_case JSON keys are mapped to the camelCase fields through
 * @SerializedName.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coachmark {

	@Expose
	private String id;

	@Expose
	private String title;

	@Expose
	private String content;

	@Expose
	@SerializedName("button_label")
	private String buttonLabel;

	/**
	 * Mapped from content_img and left null when the key is absent.
	 */
	@Expose
	@SerializedName("content_img")
	private String contentImage;

	/**
	 * Integer geometry defaults to 0 when the JSON omits it, so a missing box reads as 0, 0, 0, 0.
	 */
	@Expose
	private int x;

	@Expose
	private int y;

	@Expose
	private int width;

	@Expose
	private int height;

	/**
	 * Direction arrives as a String, and no set of allowed values is enforced here.
	 */
	@Expose
	@SerializedName("arrow_direction")
	private String arrowDirection;

    /**
     * Arrow position is a single int kept separate from the box coordinates.
     */
    @Expose
	@SerializedName("arrow_position")
	private int arrowPosition;

	/**
	 * The glow rectangle has its own size and offset, independent of x, y, width and height.
	 */
	@Expose
	@SerializedName("glow_width")
	private int glowWidth;

    @Expose
	@SerializedName("glow_height")
	private int glowHeight;

	@Expose
	@SerializedName("glow_x")
	private int glowX;

	@Expose
	@SerializedName("glow_y")
	private int glowY;

	/**
	 * Links this coachmark to a UI element through that element's id String.
	 */
	@Expose
	@SerializedName("element_id")
	private String elementId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getArrowDirection() {
		return arrowDirection;
	}

	public void setArrowDirection(String arrowDirection) {
		this.arrowDirection = arrowDirection;
	}

    public int getArrowPosition() {
        return arrowPosition;
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public int getGlowWidth() {
        return glowWidth;
    }

    public void setGlowWidth(int glowWidth) {
        this.glowWidth = glowWidth;
    }

    public int getGlowHeight() {
        return glowHeight;
    }

    public void setGlowHeight(int glowHeight) {
        this.glowHeight = glowHeight;
    }

    public int getGlowX() {
		return glowX;
	}

	public void setGlowX(int glowX) {
		this.glowX = glowX;
	}

	public int getGlowY() {
		return glowY;
	}

	public void setGlowY(int glowY) {
		this.glowY = glowY;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public String getContentImage() {
		return contentImage;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}
}
