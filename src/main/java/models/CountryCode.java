package models;

/**
 * A country and its calling code, as "title +code".
 */
public class CountryCode {
    private String title;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The picker's label, e.g. "AE +971".
     */
    @Override
    public String toString() {
        return title + " +" + code;
    }
}
