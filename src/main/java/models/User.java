/*
 * A mutable holder with no logic: every setter just stores its argument and every getter returns
 * the stored field, so a new User has null strings, null userType and 0 for force and merge until
 * a caller fills them. Most fields have both accessors; socialImage and facebookAccessToken have
 * only setters, so once stored they cannot be read back through this class. No method checks or
 * copies another field, so keeping the field groups consistent is the caller's job.
 */
package models;

/**
 * The signed-in user (kept in SharedPreferences by UserController) or a social profile being
 * linked. userType tells how the user signs in; the social* fields hold that account's data and
 * the facebook/twitter/instagram fields hold the linked accounts. force and merge (0 or 1) are sent
 * with the sign-in after the server asks to force or merge the account.
 */
public class User {
    private String userId;
    /**
     * Null on a new User; a switch over getUserType() on a user whose type was never set throws
     * NullPointerException, so set it before branching on it.
     */
    private UserType userType;
    /**
     * userId and accessToken start null; this class holds no default, while RequestParams keeps
     * its own "0" default until setAccessToken is called on it.
     */
    private String accessToken;
    private String name;
    /**
     * name, firstName and lastName are independent: setting the parts does not build name, and
     * setting name does not split it.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String passwordCode;
    private String phoneNo;
    private String picture;
    private String birthday;
    private String gender;
    private String referralCode;
    /**
     * Both start at 0, so a first sign-in sends neither flag; the caller sets 1 only after the
     * server's request, and nothing here keeps the value to 0 or 1.
     */
    private int force;
    private int merge;
    /**
     * The social* group is separate from the per-network fields below; no setter copies between
     * them, so a social sign-in that should also count as a linked account needs both groups set.
     */
    private String socialId;
    private String socialUserName;
    private String socialAccessToken;
    /**
     * Kept as a String with no parsing, so its format is whatever the caller stores.
     */
    private String socialAccessTokenExpiry;
    /**
     * Setter only: there is no getSocialImage, so code outside this class cannot read the value
     * back.
     */
    private String socialImage;
    private String facebookId;
    private String facebookName;
    private String facebookProfileImage;
    /**
     * Setter only, unlike the other Facebook fields: there is no getter for this token.
     */
    private String facebookAccessToken;
    private String twitterScreenName;
    private String twitterEmail;
    private String twitterProfileImage;
    /**
     * Twitter keeps both a token and its secret, set by separate calls; setting one leaves the
     * other as it was.
     */
    private String twitterAccessToken;
    private String twitterAccessTokenSecret;
    private String instagramId;
    private String instagramName;
    private String instagramProfileImage;
    /**
     * The getter and setter for this field carry the same spelling, getInstagramkAccessToken and
     * setInstagramkAccessToken, so a search for the plain spelling will not find them.
     */
    private String instagramkAccessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordCode() {
        return passwordCode;
    }

    public void setPasswordCode(String passwordCode) {
        this.passwordCode = passwordCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getMerge() {
        return merge;
    }

    public void setMerge(int merge) {
        this.merge = merge;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialUserName() {
        return socialUserName;
    }

    public void setSocialUserName(String socialUserName) {
        this.socialUserName = socialUserName;
    }

    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }

    public String getSocialAccessTokenExpiry() {
        return socialAccessTokenExpiry;
    }

    public void setSocialAccessTokenExpiry(String socialAccessTokenExpiry) {
        this.socialAccessTokenExpiry = socialAccessTokenExpiry;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFacebookProfileImage() {
        return facebookProfileImage;
    }

    public void setFacebookProfileImage(String facebookProfileImage) {
        this.facebookProfileImage = facebookProfileImage;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getTwitterScreenName() {
        return twitterScreenName;
    }

    public void setTwitterScreenName(String twitterScreenName) {
        this.twitterScreenName = twitterScreenName;
    }

    public String getTwitterEmail() {
        return twitterEmail;
    }

    public void setTwitterEmail(String twitterEmail) {
        this.twitterEmail = twitterEmail;
    }

    public String getTwitterProfileImage() {
        return twitterProfileImage;
    }

    public void setTwitterProfileImage(String twitterProfileImage) {
        this.twitterProfileImage = twitterProfileImage;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public void setTwitterAccessToken(String twitterAccessToken) {
        this.twitterAccessToken = twitterAccessToken;
    }

    public String getTwitterAccessTokenSecret() {
        return twitterAccessTokenSecret;
    }

    public void setTwitterAccessTokenSecret(String twitterAccessTokenSecret) {
        this.twitterAccessTokenSecret = twitterAccessTokenSecret;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public void setInstagramName(String instagramName) {
        this.instagramName = instagramName;
    }

    public String getInstagramProfileImage() {
        return instagramProfileImage;
    }

    public void setInstagramProfileImage(String instagramProfileImage) {
        this.instagramProfileImage = instagramProfileImage;
    }

    public String getInstagramkAccessToken() {
        return instagramkAccessToken;
    }

    public void setInstagramkAccessToken(String instagramkAccessToken) {
        this.instagramkAccessToken = instagramkAccessToken;
    }

    /**
     * GOOGLE_PLUS has no matching linked-account fields in this class, unlike FACEBOOK, TWITTER
     * and INSTAGRAM, so its account data has no dedicated place beyond the social* and general
     * fields.
     */
    public enum UserType {
        EMAIL, FACEBOOK, TWITTER, GOOGLE_PLUS, INSTAGRAM
    }
}
