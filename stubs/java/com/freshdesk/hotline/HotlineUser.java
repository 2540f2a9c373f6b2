// Stand-in for com.freshdesk.hotline.HotlineUser (Freshdesk Hotline SDK, retired): the user shown
// to support agents.
package com.freshdesk.hotline;

public class HotlineUser {

    private String name;
    private String email;
    private String externalId;
    private String phoneCountryCode;
    private String phone;

    public HotlineUser setName(String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public HotlineUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public HotlineUser setExternalId(String externalId) {
        this.externalId = externalId;
        return this;
    }

    public HotlineUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }
}
