package models.facebbokdata;

/**
 * Facebook permissions the app asks for; getValue is the name the Facebook SDK uses.
 */
public enum Permission {
    EMAIL("email"),
    PUBLIC_PROFILE("public_profile"),
    USER_FRIENDS("user_friends"),
    USER_PHOTOS("user_photos"),
    PUBLISH_ACTION("publish_actions");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
