// Stand-in for com.google.android.gms.plus.model.people.Person (Google+ API of Play services, shut
// down): a Google+ profile.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    String getDisplayName();

    /** 0 for male, 1 for female, 2 for other. */
    int getGender();

    String getBirthday();

    Image getImage();

    Name getName();

    interface Image {
        String getUrl();
    }

    interface Name {
        String getFormatted();
    }
}
