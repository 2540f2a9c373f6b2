/*
 * Request parameters for a user profile: names, email, birth date, gender, picture and employer,
 * plus ids for country, nationality, education, occupation, income level and language. Every value
 * is a String with a plain getter and setter, and RequestParams supplies whatever the base adds.
 * Nothing here validates or converts a value, and each stays null until set.
 */
package models;

public class BIOParams extends RequestParams {
	/**
	 * Date of birth is kept as an unparsed String; no format is checked here.
	 */
	private String dateOfBirth;
	private String email;
	private String firstName;
	private String lastName;
	private String employer;
	/**
	 * Lookup values are held as String ids rather than objects and are stored as given.
	 */
	private String countryId;
	private String nationalityId;
	private String educationId;
	private String occupationId;
	private String incomeLevelId;
	private String languageId;
	/**
	 * Gender is a free String; this class imposes no allowed values.
	 */
	private String gender;
	/**
	 * Picture is a String reference only; nothing here loads or checks it.
	 */
	private String picture;

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setEducationId(String educationId) {
		this.educationId = educationId;
	}

	public void setIncomeLevelId(String incomeLevelId) {
		this.incomeLevelId = incomeLevelId;
	}

	public void setNationalityId(String nationalityId) {
		this.nationalityId = nationalityId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public void setOccupationId(String occupationId) {
		this.occupationId = occupationId;
	}

	public String getOccupationId() {
		return occupationId;
	}

	public String getIncomeLevelId() {
		return incomeLevelId;
	}

	public String getEmployer() {
		return employer;
	}

	public String getEmail() {
		return email;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getEducationId() {
		return educationId;
	}

	public String getNationalityId() {
		return nationalityId;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

    public String getGender() {
        return gender;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
