/*
 * Serializable record of one linked social account, with setters for every field except image.
 */
package models;

import java.io.Serializable;

/**
 * A social account linked to the user. type is "1" Facebook, "2" Twitter, "3" Google, "4" Instagram.
 */
public class ConnectedAccount implements Serializable {
    /**
     * A string code, so compare it with "1" to "4" as strings, not numbers.
     */
    private String type;
    private String id;
    private String name;
    /**
     * Nothing in this class sets image, so it only comes from parsed data.
     */
    private String image;
    private String token;
    private String secret;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
