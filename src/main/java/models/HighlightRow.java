package models;

import java.io.Serializable;

public class HighlightRow implements Serializable {
    private String icon;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String name) {
        this.text = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A public copy made without super.clone. It shares the text and icon strings, which cannot
     * change.
     */
    @Override
    public HighlightRow clone() throws CloneNotSupportedException {
        HighlightRow jobHighlightRow = new HighlightRow();
        jobHighlightRow.text = text;
        jobHighlightRow.icon = icon;
        return jobHighlightRow;
    }
}
