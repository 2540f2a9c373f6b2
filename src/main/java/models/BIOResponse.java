/*
 * Profile reply parsed by Gson on top of ErrorResponse. It has plain strings for the personal
 * fields and a Holder for each choice field, and only getters, so it is read as received.
 */
package models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile (bio) reply. Each choice field is a Holder: the options and the saved id(s).
 */
public class BIOResponse extends ErrorResponse {
    /**
     * Kept exactly as the server sends it; this class does not interpret it.
     */
    private String completed;
    private String why;
    /**
     * SerializedName maps the snake_case JSON keys; the other fields use their own names as keys.
     */
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    /**
     * A raw string; no date format is parsed or checked here.
     */
    @SerializedName("date_of_birth")
    private String dateOfBirth;
    private String gender;
    private String employer;
    private String picture;
    /**
     * Each Holder stays null when its key is absent from the reply.
     */
    private Holder country;
    private Holder nationality;
    private Holder education;
    private Holder occupation;
    private Holder income;
    private Holder languages;

    public String getCompleted() {
        return completed;
    }

    public String getWhy() {
        return why;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getEmployer() {
        return employer;
    }

    public String getPicture() {
        return picture;
    }

    public Holder getCountry() {
        return country;
    }

    public Holder getNationality() {
        return nationality;
    }

    public Holder getEducation() {
        return education;
    }

    public Holder getOccupation() {
        return occupation;
    }

    public Holder getIncome() {
        return income;
    }

    public Holder getLanguages() {
        return languages;
    }
}
