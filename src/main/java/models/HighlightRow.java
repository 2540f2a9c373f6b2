/*
 * One highlight line holding an icon String and a text String; it is Serializable and can be
 * copied.
 */
package models;

import java.io.Serializable;

public class HighlightRow implements Serializable {
    private String icon;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A public copy made field by field rather than through super.clone(), so it throws nothing;
     * both Strings are shared references.
     */
    @Override
    public HighlightRow clone() throws CloneNotSupportedException {
        HighlightRow copy = new HighlightRow();
        copy.text = text;
        copy.icon = icon;
        return copy;
    }
}
