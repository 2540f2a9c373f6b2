package models;

/**
 * The texts explaining why the app asks for each Android permission.
 */
public class PermissionsMessages {
    private String location;
    private String camera;
    private String storage;
    private String mic;
    private String contacts;

    public String getLocation() {
        return location;
    }

    public String getCamera() {
        return camera;
    }

    public String getStorage() {
        return storage;
    }

    public String getMic() {
        return mic;
    }

    public String getContacts() {
        return contacts;
    }
}
